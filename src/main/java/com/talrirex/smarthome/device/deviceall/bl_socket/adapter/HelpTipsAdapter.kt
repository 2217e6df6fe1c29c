/*
 * Binds a list of help tips to RecyclerView rows, each showing a numbered title and its content
 * text. The RecyclerView callbacks delegate to createItemViewHolder and bindItemViewHolder. The
 * view holder forwards row taps to an optional listener along with the row position.
 */
package com.talrirex.smarthome.device.deviceall.bl_socket.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talrirex.smarthome.R
import com.talrirex.smarthome.device.deviceall.bl_socket.model.HelpTipsModel

class HelpTipsAdapter(private val tips: MutableList<HelpTipsModel>): RecyclerView.Adapter<HelpTipsAdapter.HelpTipViewHolder>() {

    /**
     * Optional; taps are ignored until setOnItemClickListener is called.
     */
    private var listener: OnItemClickListener? = null
    interface OnItemClickListener{
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): HelpTipViewHolder{
        return HelpTipViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_help_tips_itemview,parent,false))
    }

    fun bindItemViewHolder(holder: HelpTipViewHolder, position: Int){
        holder.bind(tips[position],position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpTipViewHolder {
        return this.createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: HelpTipViewHolder, position: Int) {
        bindItemViewHolder(holder,position)
    }

    override fun getItemCount(): Int {
        return tips.size
    }

    /**
     * Inner, so bind can reach the adapter's listener.
     */
    inner class HelpTipViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private val titleText = itemView.findViewById<TextView>(R.id.tv_title)
        private val contentText = itemView.findViewById<TextView>(R.id.tv_content)

        fun bind(item: HelpTipsModel,position: Int){
            // Numbering is one-based: position 0 with title T shows "1.T".
            titleText?.text = "${position+1}.${item.title}"
            contentText?.text = item.content
            // A new listener is set on every bind so the reported position matches the item just
            // bound; it passes itemView, not the clicked view argument.
            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    listener?.onItemClick(itemView,position)
                }
            })
        }
    }

}

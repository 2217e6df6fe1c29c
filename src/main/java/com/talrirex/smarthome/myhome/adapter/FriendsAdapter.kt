/*
 * Shows a list of FriendInfo entries in a RecyclerView, one row per friend inflated from
 * my_friends_item_view. The inner FriendViewHolder does all binding: it loads the first
 * comma-separated icon entry with Glide, fills the name and ID texts, and adds a generated
 * shared-device label into the row's scene layout. Because the holder is inner, it reads the
 * adapter's context, createLabel and listener directly. Row clicks go to the optional listener,
 * with the position that was passed to bind.
 */
package com.talrirex.smarthome.myhome.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevio.elink.type.FriendInfo
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil

class FriendsAdapter(val context: Context, private val friends: List<FriendInfo>):RecyclerView.Adapter<FriendsAdapter.FriendViewHolder>(){

    /**
     * Stays null until setOnItemClickListener is called; the safe call in bind means clicks are
     * silently ignored until then.
     */
    private var listener:OnItemClickListener? = null

    /**
     * Builds a grey 14sp label; with topM null the view keeps default layout params, otherwise a
     * wrap-content LinearLayout param gets a top margin converted from dp by DensityUtil.
     */
    fun createLabel(string:String,topM:Float?):TextView{
        val labelTv = TextView(context)
        labelTv.setTextColor(Color.parseColor("#999999"))
        labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        labelTv.text = string
        if (topM !=null){
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            params.topMargin = DensityUtil.dpToPx(context,topM)

            labelTv.layoutParams = params
        }

        return labelTv
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    inner class FriendViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private val icon = itemView.findViewById(R.id.friends_icon)as ImageView
        private val nameText = itemView.findViewById(R.id.tv_friends_name)as TextView?
        private val idText = itemView.findViewById(R.id.tv_friends_id)as TextView?
        private val sceneLayout = itemView.findViewById(R.id.ly_scene_device) as LinearLayout
        /**
         * Remembers the label this holder added last, so a recycled holder removes it before
         * adding the new one; without this every rebind would stack another label in sceneLayout.
         */
        private var introduceLabel: TextView? = null
        fun bind(item:FriendInfo,position: Int){
            // Only the first entry of the comma-separated icon string is loaded; a value without
            // commas is used whole.
            Glide.with(context).load(item.icon.split(",")[0]).into(icon)
            nameText?.text = item.nickName
            idText?.text = "ID: "+item.friendUid
            // Text is built from shareDeviceCount, so a count of 3 gives "共享3台设备"; null means no
            // top margin is applied.
            var introduce = createLabel("共享"+item.shareDeviceCount+"台设备",null)
            introduceLabel?.let { sceneLayout.removeView(it) }
            introduceLabel = introduce
            sceneLayout.addView(introduce)
            // The listener is read when the click happens, so a listener set after binding still
            // receives it, but the position is the one captured at bind time.
            itemView.setOnClickListener{listener?.onItemClick(itemView,position)}
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.my_friends_item_view,parent,false)
        return FriendViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FriendViewHolder, position: Int) {
        holder.bind(friends[position],position)
    }

    override fun getItemCount(): Int {
       return friends.size
    }

    interface OnItemClickListener{
        fun onItemClick(view: View,position: Int)
    }
}

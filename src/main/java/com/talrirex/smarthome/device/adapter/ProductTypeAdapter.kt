/*
 * Lists Device2 items by name and reports which row was tapped. onCreateViewHolder inflates
 * product_type_item into a ProductTypeViewHolder. onBindViewHolder passes the item at that
 * position to bindItem, which sets the name and a click handler. The handler forwards to the
 * ProductClickListener set through setListener. Because the listener is read at tap time,
 * setListener may be called after rows are bound.
 */
package com.talrirex.smarthome.device.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.raltevio.elink.type.Device2
import com.talrirex.smarthome.R

class ProductTypeAdapter(private val context: Context, private val items: List<Device2>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: ProductClickListener? = null

     interface ProductClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class ProductTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * findViewById returns null if the layout has no tv_product_type view, and in that case
         * the name is simply not shown.
         */
        private val nameView: TextView?;

        init {
            nameView = itemView.findViewById(R.id.tv_product_type)
        }

        fun bindItem(item: Device2, position: Int) {
            nameView?.setText(item.name)

            // A new listener is installed on every bind. It reports the position from that bind,
            // not adapterPosition, so it is correct only while the list keeps the order it had at
            // bind time.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    listener?.onItemClick(itemView, position)
                }
            })
        }
    }

    fun createProductViewHolder(parent: ViewGroup, viewType: Int): ProductTypeViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.product_type_item, parent, false)
        return ProductTypeViewHolder(itemView)
    }

    fun setListener( listener: ProductClickListener) {
        this.listener = listener
    }

    fun bindViewHolder( holder: ProductTypeViewHolder, position: Int) {
        holder.bindItem(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates a ProductTypeViewHolder.
        bindViewHolder(holder as ProductTypeViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createProductViewHolder(parent, viewType)
    }
}

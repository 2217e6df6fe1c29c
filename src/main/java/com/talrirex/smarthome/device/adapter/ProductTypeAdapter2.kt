/*
 * Lists ProductCategory entries in a RecyclerView, one product_type_item row each showing the
 * category name, and forwards row clicks with the row's index to a listener. Each bind sets the
 * row's text and click handler again from mData at that position, so a recycled row never keeps a
 * previous item's handler.
 */
package com.talrirex.smarthome.device.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltevio.elink.type.ProductCategory
import com.talrirex.smarthome.R

class ProductTypeAdapter2(
    private val mContext: Context,
    private val mData: List<ProductCategory>
) : RecyclerView.Adapter<ProductTypeAdapter2.ProductTypeViewHolder>() {
    /**
     * Stays null until setListener is called, and clicks before then are ignored. The handler
     * reads this field at click time.
     */
    private var listener: ProductTypeClickListener? = null

    fun setListener(listener: ProductTypeClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductTypeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.product_type_item, parent, false)
        return ProductTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductTypeViewHolder, position: Int) {
        holder.bind(mData[position], position)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * 自定义viewHolder
     */
    inner class ProductTypeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView?

        init {
            this.nameView = itemView.findViewById(R.id.tv_product_type)
        }

        fun bind(item: ProductCategory, position: Int) {
            // If the layout has no tv_product_type view, nameView is null and the text is skipped.
            if (nameView != null) {
                nameView.text = item.name
            }
            itemView.setOnClickListener {
                listener?.onItemClick(itemView, position)
            }
        }
    }

    interface ProductTypeClickListener {
        fun onItemClick(view: View, position: Int)
    }

}

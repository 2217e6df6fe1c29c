/*
 * Shows a full-width dialog pinned to the bottom of the screen that lists the strings passed in
 * the fragment arguments and reports the user's choice to an OnSelectListener. onCreate reads the
 * "data" list and the "type" mode into items. In ACTION_MODE it also appends the localized cancel
 * label. onCreateDialog inflates the layout, and bindViews wraps each string in a SimpleModel for
 * ItemAdapter. In ACTION_MODE a tap sends the tapped title straight to onConfirm; in SELECT_MODE a
 * tap only marks the row, and the bottom buttons dismiss and report onCancel or
 * onConfirm(selectedItem).
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil

/**
 * 从底部弹出的列表式弹窗
 * 提供两种模式 ActionMode 和 SelectMode
 * 在ActionMode下，点击列表某一项，触发onConfirm回调，不在显示底部的取消和确认按钮
 * 在SelectMode下，点击列表某一项，被选中的一项变为选中颜色，显示底部的取消和确认按钮。
 * 点击取消，触发onCancel回调；点击删除，触发onConfirm回调
 */
class BottomListViewDialog : DialogFragment() {

    //显示数据
    private val items = mutableListOf<String>()

    //被选中且确认的某一项
    private var selectedItem = ""

    /**
     * Every callback goes through a safe call, so while this is null, taps and button clicks
     * report nothing.
     */
    private var listener: OnSelectListener? = null

    private var viewCache: HashMap<Int, View>? = null

    /**
     * 模式类型，ACTION_MODE表示点击列表某一项，触发onConfirm
     * SELECT_MODE表示点击列表某一项，会变换选中颜色，点击删除，触发onConfirm
     * 只有在SELECT_MODE下，才会显示取消和确认按钮
     */
    private var mode = SELECT_MODE

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold a "data" string list, because a null value fails the cast below.
        val data = arguments?.getStringArrayList("data")
        // getInt yields 0 for a missing key, which equals ACTION_MODE; only when arguments itself
        // is null does type stay null and mode keep SELECT_MODE.
        val type = arguments?.getInt("type")
        type?.let {
            mode = it
        }
        items.clear()
        items.addAll(data as MutableList<String>)
        if (mode == ACTION_MODE) {
            // The cancel label becomes the last row, and tapping it goes through onConfirm with
            // that label as the item, so the listener has to compare against it.
            items.add(context!!.getString(R.string.cancel))
        }
    }

    /**
     * Builds a title-less dialog whose window spans the full screen width and sits at the bottom
     * edge.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.ActionSheetDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = activity!!.layoutInflater.inflate(R.layout.bottom_listview_dialog, null)
        bindViews(contentView)
        // Color 0 is fully transparent, so only the layout's own background shows.
        dialog.window.setBackgroundDrawable(ColorDrawable(0))
        dialog.setContentView(contentView)
        val dialogWindow = dialog.window
        val lp = dialogWindow.attributes
        lp.width = resources.displayMetrics.widthPixels
        lp.gravity = Gravity.BOTTOM
        return dialog
    }


    /**
     * Wires the list and the bottom buttons; mode must already be set by onCreate.
     */
    private fun bindViews(dialogView: View) {
        val cancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
        val confirm = dialogView.findViewById<TextView>(R.id.btn_confirm)
        val buttonRoot = dialogView.findViewById<RelativeLayout>(R.id.rl_button)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recyclerView)

        // No button bar is needed here because a single tap already delivers the result.
        if (mode == ACTION_MODE) {
            buttonRoot.visibility = View.GONE
        }

        val cxt = context
        val layoutManager = LinearLayoutManager(cxt)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        // Every row starts unselected; the click handler and the adapter share this list, so
        // selection flags set here show up on redraw.
        val simpleItems = mutableListOf<SimpleModel>()
        items.forEach { item ->
            simpleItems.add(SimpleModel(item, false))
        }
        val adapter = ItemAdapter(mode, simpleItems)
        adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(index: Int) {
                // adapterPosition can be -1 when a holder is detached, so out-of-range indexes are
                // logged and ignored.
                if (index >= 0 && index < simpleItems.size) {
                    val item = simpleItems[index]

                    if (mode == ACTION_MODE) {
                        //触发onConfirm事件
                        listener?.onConfirm(item.title)
                        return
                    }

                    selectedItem = item.title

                    //变换选中Item背景颜色
                    simpleItems.forEach {
                        // Selection matches by title, so duplicate titles light up together: with
                        // ["A","B","A"], tapping index 0 marks rows 0 and 2.
                        it.selected = it.title == item.title
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    LogUtil.warn("===java.lang.ArrayIndexOutOfBoundsException: length=${simpleItems.size}; index=$index===")
                }
            }
        })
        recyclerView.adapter = adapter

        // Both buttons dismiss first and then report the result.
        cancel.setOnClickListener {
            dismiss()
            listener?.onCancel()
        }

        confirm.setOnClickListener {
            dismiss()
            // Reports whatever selectedItem holds, which is its initial value if no row was
            // tapped.
            listener?.onConfirm(selectedItem)
        }
    }

    fun setListener(listener: OnSelectListener) {
        this.listener = listener
    }

    /**
     * The mode chooses the row layout; items is the list shared with the click handler in
     * bindViews.
     */
    inner class ItemAdapter(
            private val mode: Int,
            private val items: MutableList<SimpleModel>
    ) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

        private var listener: OnItemClickListener? = null

        fun setListener(listener: OnItemClickListener) {
            this.listener = listener
        }

        inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            private val titleView = itemView.findViewById<TextView>(R.id.title_view)

            fun bind(item: SimpleModel) {
                titleView.text = item.title
                titleView.isSelected = item.selected
                // Any row whose text equals the cancel label gets the accent color, whichever mode
                // is active.
                if (item.title == context!!.getString(R.string.cancel)) {
                    titleView.setTextColor(ContextCompat.getColor(context!!, R.color.webview_progressbar))
                }

                // The position is read at click time, not bind time, so it matches the row's
                // current place in the list.
                itemView.setOnClickListener {
                    listener?.onItemClick(adapterPosition)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // ACTION_MODE swaps in the centered row layout.
            var view = LayoutInflater.from(context).inflate(R.layout.simple_item_view, parent, false)
            if (mode == ACTION_MODE) {
                view = LayoutInflater.from(context).inflate(R.layout.simple_item_center_view, parent, false)
            }
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * selected is mutable so the click handler can move the highlight between rows.
     */
    inner class SimpleModel constructor(title: String, selected: Boolean) {
        val title = title
        var selected = selected
    }

    interface OnSelectListener {
        fun onCancel()
        fun onConfirm(item: String)
    }

    interface OnItemClickListener {
        fun onItemClick(index: Int)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }


    companion object {

        /**
         * These values are what the "type" argument is compared against.
         */
        val ACTION_MODE = 0
        val SELECT_MODE = 1
    }
}

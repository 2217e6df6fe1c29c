/*
 * Feeds a RecyclerView with a flat list of message rows, each MsgInfo being either a date group
 * header or a single child message, followed by one footer row after the last message. The host
 * supplies the list through setData and a MessageAdapterCallback, and toggles edit mode and
 * select-all; none of these setters notify RecyclerView, so the host must trigger the refresh
 * itself. onBindViewHolder writes check state back into the MsgInfo objects and reports check,
 * expand and collapse events to the callback.
 */
package com.talrirex.smarthome.msg.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.msg.model.MsgCenterInfo
import com.talrirex.smarthome.msg.model.MsgCenterInfo.MsgInfo

/**
 * Message center adapter
 */
class MessageAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val tag = "MessageAdapter"

    /**
     * Held by reference, not copied; while it is null the adapter reports zero rows, not even the
     * footer.
     */
    private var msgList : List<MsgCenterInfo.MsgInfo>? = null
    private val idList = ArrayList<String>()
    /**
     * Read only while binding, so changing it shows or hides checkboxes only on rows bound
     * afterwards.
     */
    private var editMode = false
    private var allChecked = false
    private var callback : MessageAdapterCallback? = null

    fun setCallback(callback: MessageAdapterCallback){
        this.callback = callback
    }

    fun setData(list: List<MsgInfo>){
        LogUtil.debug(tag, "setData:$list")
        msgList = list
    }

    fun setEditMode(b: Boolean){
        editMode = b
    }

    fun isEditMode(): Boolean = editMode

    /**
     * Sets isChecked on every top-level row, group or child, but not on the entries inside a
     * group's childrenData, and fires no callback.
     */
    fun setAllChecked(b: Boolean){
        allChecked = b
        msgList?.map {
            it.isChecked = b
        }
    }

    fun isAllChecked(): Boolean = allChecked

    override fun getItemCount(): Int {
        LogUtil.debug(tag, "getItemCount")

        // One extra row for the footer: with 3 messages the count is 4 and position 3 is the
        // footer.
        return when(msgList) {
            null -> 0
            else -> msgList!!.size + 1
        }
    }

    /**
     * The id is simply the position, so a message's id shifts whenever rows are inserted or
     * removed before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * Message rows use their msgType as the view type (childType 1 or groupType 2); the position
     * just past the last message gets FOOTER_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        LogUtil.debug(tag, "getItemViewType")
        return if (position < msgList!!.size) {
            msgList!![position].msgType
        } else {
            FOOTER_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        LogUtil.debug(tag, "onBindViewHolder()")
        // A position equal to the list size is the footer row, which has nothing to bind.
        when(position) {
            msgList!!.size -> {
                val footerViewHolder = holder as FooterViewHolder
            }
            else -> {
                val msg = msgList!![position]
                // Tags the row view with the message id so code holding only the view can find its
                // message.
                holder.itemView.tag = msg.msgId
                if (MsgCenterInfo.childType == msg.msgType) {
                    val childViewHolder  = holder as ChildViewHolder
                    childViewHolder.text.text = msg.msgStr
                    childViewHolder.checkBox.visibility = if (editMode) View.VISIBLE else View.GONE
                    // The listener is replaced before the box's state is set, so a recycled
                    // holder's old listener, bound to another message, cannot fire; the new one
                    // can fire onChildChecked during binding if the recycled box's state differs
                    // from msg.isChecked.
                    childViewHolder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            msg.isChecked = isChecked
                            callback?.onChildChecked(isChecked, msg.msgId)
                        }
                    })
                    childViewHolder.checkBox.isChecked = msg.isChecked
                } else if (MsgCenterInfo.groupType == msg.msgType){
                    val groupViewHolder  = holder as GroupViewHolder
                    groupViewHolder.groupDate.text = msg.msgDate
                    // Expanded groups show the down arrow, collapsed groups the up arrow.
                    groupViewHolder.arrowIcon.setImageResource(
                            if (msg.isExpanded) R.drawable.ic_subpage_arrow_down else R.drawable.ic_subpage_arrow_up)
                    LogUtil.debug(tag, "===on button checked changed" + msg.msgTimeStamp)

                    groupViewHolder.checkBox.visibility = if (editMode) View.VISIBLE else View.GONE
                    // Same ordering as for child rows: the new listener is attached first, then
                    // the box's state is set from msg.isChecked.
                    groupViewHolder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            run {
                                LogUtil.debug(tag, "===on button checked changed$isChecked${msg.msgTimeStamp}")
                                msg.isChecked = isChecked
                                // Checking a group cascades to its childrenData only when
                                // hasChildren is set; without that flag only the group's own state
                                // changes and no callback is made.
                                if(msg.hasChildren) {
                                    msg.childrenData?.map {
                                        it.isChecked = isChecked
                                    }
                                    // position is the value captured at bind time, so it no longer
                                    // matches the row if rows moved without a rebind.
                                    callback?.onGroupChecked(isChecked, msg.childrenData, msg.childrenData!!.size, position)
                                }
                            }
                        }
                    })
                    groupViewHolder.checkBox.isChecked = msg.isChecked
                    // The click does not flip msg.isExpanded itself; it only swaps the arrow and
                    // asks the callback to expand or collapse the group at the bind-time position.
                    groupViewHolder.edge.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            run {
                                when(msg.isExpanded) {
                                    true -> {
                                        callback?.onCollapse(position)
                                        groupViewHolder.arrowIcon.setImageResource(R.drawable.ic_subpage_arrow_up)
                                    }
                                    false -> {
                                        callback?.onExpand(position)
                                        groupViewHolder.arrowIcon.setImageResource(R.drawable.ic_subpage_arrow_down)
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        LogUtil.debug(tag, "onCreateViewHolder()")
        // Any view type other than child or group, FOOTER_TYPE included, inflates the footer
        // layout.
        when (viewType) {
            MsgCenterInfo.childType -> {
                var view = LayoutInflater.from(parent.context).inflate(R.layout.msg_center_child_item, parent, false)
                return ChildViewHolder(view)
            }
            MsgCenterInfo.groupType -> {
                var view = LayoutInflater.from(parent.context).inflate(R.layout.msg_center_group_item, parent, false)
                return GroupViewHolder(view)
            }
            else -> {
                var view = LayoutInflater.from(parent.context).inflate(R.layout.msg_add_more, parent, false)
                return FooterViewHolder(view)
            }
        }
    }

    companion object {
        /**
         * Kept distinct from MsgCenterInfo.childType and groupType so the footer never shares a
         * view type with a message row.
         */
        const val FOOTER_TYPE = 3
    }

    inner class ChildViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val text : TextView = itemView.findViewById(R.id.msg_center_child_str) as TextView
        val checkBox : CheckBox = itemView.findViewById(R.id.cb_select) as CheckBox
    }

    /**
     * edge is the clickable area that triggers expand and collapse; checkBox selects the whole
     * group in edit mode.
     */
    inner class GroupViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val groupItem = itemView.findViewById(R.id.group_item) as LinearLayout
        val edge = itemView.findViewById(R.id.edge) as LinearLayout
        val arrowIcon = itemView.findViewById(R.id.arrow_icon) as ImageView
        val groupDate = itemView.findViewById(R.id.group_date) as TextView
        val checkBox : CheckBox = itemView.findViewById(R.id.cb_select) as CheckBox
    }

    inner class FooterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Implemented by the host; onGroupChecked receives the group's children, their count and the
     * group's bind-time position, while onChildChecked receives the child's msgId.
     */
    interface MessageAdapterCallback{
        fun onGroupChecked(isChecked: Boolean, msgList: List<MsgInfo>?, size: Int, position: Int)
        fun onChildChecked(isChecked: Boolean, strings: String)
        fun onExpand(position: Int)
        fun onCollapse(position: Int)
    }
}

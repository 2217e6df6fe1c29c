/*
 * Shows the current house's messages as a grouped, expandable list, with an edit mode for
 * multi-select deletion and a filter for a single day. Each successful load through
 * MessageManager.instance stores the raw ElinkMessage list. buildMessageList then turns it into
 * sorted, grouped MsgInfo rows that replace displayList, the list MessageAdapter renders. Adapter
 * callbacks expand or collapse group rows by splicing children into displayList, and they record
 * checked message ids in selectedIds. The delete button sends selectedIds to MessageManager; on
 * success it removes the matching rows and any group left with no children.
 */
package com.talrirex.smarthome.msg

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.raltevio.elink.InfoCallback
import com.raltevio.elink.StatusCallback
import com.raltevio.elink.type.ElinkMessage
import com.raltevio.elink.type.PageMessage
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.msg.adapter.MessageAdapter
import com.talrirex.smarthome.msg.model.MsgCenterInfo
import com.talrirex.smarthome.widget.dialog.BottomDateWheeDialog

class MessageActivity : AppCompatActivity(), View.OnClickListener {

    companion object {

        val instance: MessageManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MessageManager()
        }
    }


    private val TAG = "MessageActivity"
    private var adapter: MessageAdapter? = null

    private val typeMessage = 1

    /**
     * Mode value passed to createChildMessage for every converted message.
     */
    private val messageMode = 2
    /**
     * Raw messages from the last successful load. It is null until a load succeeds and stays
     * unchanged when a load fails.
     */
    private var messageList: List<ElinkMessage>? = null
    /**
     * Rows handed to the adapter: group rows, each followed by its child rows when expanded. Every
     * change here is followed by an adapter notify call.
     */
    private val displayList: MutableList<MsgCenterInfo.MsgInfo> = mutableListOf()
    /**
     * Rows whose ids were deleted on the server, collected one post before they are removed from
     * displayList and from group children.
     */
    private val deletingList: MutableList<MsgCenterInfo.MsgInfo> = mutableListOf()

    /**
     * Message ids checked in edit mode; the child and group callbacks add only ids not already
     * present.
     */
    private val selectedIds: ArrayList<String> = arrayListOf()


    private var currentPage = 1
    /**
     * Holds the total reported by the last successful load.
     */
    private var lastPosition = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initView()
    }

    /**
     * 初始化View
     */
    private fun initView() {
        findViewById<CustomizedActionBar>(R.id.ab_message).getLeftArrow()?.setOnClickListener(this)
        (findViewById<CustomizedActionBar>(R.id.ab_message).getRightMenu() as TextView).text = resources.getString(R.string.text_edit)
        findViewById<CustomizedActionBar>(R.id.ab_message).getRightMenu()?.visibility = View.VISIBLE
        findViewById<CustomizedActionBar>(R.id.ab_message).getRightMenu()?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.time_select)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_select_all)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_message_today).setOnClickListener(this)



        // A new adapter is built on each call, so calling initView again replaces the one attached
        // to the RecyclerView.
        adapter = MessageAdapter()
        // Stable ids let RecyclerView match rows by id across the full notifyDataSetChanged
        // refreshes used below.
        adapter!!.setHasStableIds(true)

        adapter!!.setData(displayList)
        adapter?.setCallback(object : MessageAdapter.MessageAdapterCallback {
            override fun onCollapse(position: Int) {
                runOnUiThread {
                    collapseItem(position)
                }
            }

            // Unchecking an id that is not selected, or checking one already selected, leaves
            // selectedIds unchanged.
            override fun onChildChecked(checked: Boolean, msgId: String) {
                LogUtil.debug(TAG, "===checked:${checked}:: msgId:${msgId}=====")
                if (checked) {
                    if (!selectedIds.contains(msgId)) {
                        selectedIds.add(msgId)
                    }
                } else {
                    if (selectedIds.contains(msgId)) {
                        selectedIds.remove(msgId)
                    }
                }

            }

            // position is the group row and count the number of its child rows, which sit directly
            // after it while expanded.
            override fun onGroupChecked(checked: Boolean, msgs: List<MsgCenterInfo.MsgInfo>?, count: Int, position: Int) {

                // Posting defers the child refresh and the selection update until after the
                // adapter's callback returns.
                Handler().post {
                    adapter!!.notifyItemRangeChanged(position + 1, count)

                    // Only ids whose state actually changes are collected: checking a group of a,
                    // b, c while a is already selected adds just b and c.
                    val newIds: ArrayList<String> = arrayListOf()
                    msgs?.forEach {
                        when (checked) {
                            true -> {
                                if (!selectedIds.contains(it.msgId)) {
                                    newIds.add(it.msgId)
                                }
                            }
                            false -> {
                                if (selectedIds.contains(it.msgId)) {
                                    newIds.add(it.msgId)
                                }
                            }
                        }
                    }

                    when (checked) {
                        true -> {
                            selectedIds.addAll(newIds)
                        }
                        false -> {
                            selectedIds.removeAll(newIds)
                        }
                    }
                }


            }

            override fun onExpand(position: Int) {
                runOnUiThread {
                    expandItem(position)
                }
            }
        })


        val layoutHouseManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_message).layoutManager = layoutHouseManager
        findViewById<RecyclerView>(R.id.recycler_message).adapter = adapter

        // The first load is unfiltered; buildMessageList runs from its success callback.
        loadMessages()

    }

    /**
     * Rebuilds displayList from messageList: each message becomes a child MsgInfo, the rows are
     * sorted and grouped, and the adapter is fully refreshed.
     */
    private fun buildMessageList() {
        val result = mutableListOf<MsgCenterInfo.MsgInfo>()

        LogUtil.debug(TAG, "mMessageList=${messageList}")

        // The edit menu is re-enabled first, so a non-empty load after an empty one makes it
        // clickable again.
        findViewById<CustomizedActionBar>(R.id.ab_message).getRightMenu()?.isClickable = true

        // With no messages, only the empty view shows and the edit menu is disabled; displayList
        // keeps its previous rows.
        if (messageList == null || messageList!!.size == 0) {
            findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_message_view).visibility = View.GONE
            findViewById<CustomizedActionBar>(R.id.ab_message).getRightMenu()?.isClickable = false
            return
        }
        findViewById<LinearLayout>(R.id.ll_message_view).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
        try {
            // Messages are converted from last to first; an exception stops the loop but keeps the
            // rows converted so far.
            var i = messageList!!.size - 1
            while (i >= 0) {
                result.add(MessageManager.instance.createChildMessage(messageList!![i], messageMode))
                i--
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.debug(TAG, "create message list error")
        }
        val msgCenterInfo = MsgCenterInfo()
        try {
            synchronized(this@MessageActivity) {
                // sort() needs MsgInfo to be Comparable; that ordering is applied to the rows
                // before grouping.
                result.sort()

                msgCenterInfo.addMsgs(result)
                // The list is sorted again after being added to msgCenterInfo, before groupMessages
                // produces the rows that replace displayList.
                msgCenterInfo.msgs.sort()

                // A null result from groupMessages throws at info!!, and the catch below then
                // empties the list.
                val info = MessageManager.instance.groupMessages(msgCenterInfo)
                displayList.clear()
                displayList.addAll(info!!.msgs)

                adapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            displayList.clear()
            adapter!!.notifyDataSetChanged()
        }


    }

    override fun onClick(view: View?) {
        when (view) {
            // Branches compare the clicked view with each looked-up view by equality, so a view
            // not listed here does nothing.
            findViewById<CustomizedActionBar>(R.id.ab_message).getLeftArrow() -> {
                finish()
            }
            findViewById<CustomizedActionBar>(R.id.ab_message).getRightMenu() -> {
                // Toggling edit mode switches the menu label between edit and finished and shows
                // or hides the bottom edit bar.
                if (adapter!!.isEditMode()) {
                    adapter?.setEditMode(false)
                    adapter?.notifyDataSetChanged()
                    (findViewById<CustomizedActionBar>(R.id.ab_message).getRightMenu() as TextView).text = resources.getString(R.string.text_edit)
                    findViewById<LinearLayout>(R.id.ll_edit_message).visibility = View.GONE
                } else {
                    adapter?.setEditMode(true)
                    (findViewById<CustomizedActionBar>(R.id.ab_message).getRightMenu() as TextView).text = resources.getString(R.string.button_finished)
                    findViewById<LinearLayout>(R.id.ll_edit_message).visibility = View.VISIBLE
                    adapter?.notifyDataSetChanged()
                }
            }
            findViewById<TextView>(R.id.tv_delete) -> {
                // With nothing selected, a toast asks the user to pick entries and no request is
                // sent.
                if (selectedIds.size <= 0) {
                    Toast.makeText(this, "请选择要删除的日志", Toast.LENGTH_SHORT).show()
                    return
                }
                LogUtil.debug(TAG, "删除:${selectedIds.size} \n ${selectedIds.toString()}")
                MessageManager.instance.deleteMessages(selectedIds, object : StatusCallback {
                    override fun onSuccess(data: String) {
                        try {
                            // The first post collects the rows matching each selected id. The 100
                            // ms delayed post, queued after it, then removes them, so collection
                            // always precedes removal.
                            Handler().post {
                                selectedIds.forEach { selectedId ->
                                    displayList.forEach {
                                        if (it.msgId == selectedId) {
                                            deletingList.add(it)
                                        }
                                    }
                                }
                            }

                            Handler().postDelayed(Runnable {
                                selectedIds.clear()
                                displayList.removeAll(deletingList)
                                val removeDateList = arrayListOf<MsgCenterInfo.MsgInfo>()

                                // Deleted children are also removed inside each group; a group
                                // whose child list becomes empty is dropped. For example, a group
                                // with children x and y where both are deleted loses both children
                                // and the group row.
                                displayList.forEach { info ->
                                    if (info.hasChildren) {
                                        info.childrenData?.removeAll(deletingList)
                                        if (info.childrenData != null && info.childrenData!!.size <= 0) {
                                            removeDateList.add(info)
                                        }
                                    }
                                }

                                displayList.removeAll(removeDateList)
                                adapter?.notifyDataSetChanged()
                            }, 100)
                        } catch (e: Exception) {
                        }

                    }

                    override fun onError(code: Int) {
                        Toast.makeText(this@MessageActivity, "删除失败:$code", Toast.LENGTH_SHORT).show()
                    }
                })
            }

            findViewById<TextView>(R.id.tv_select_all) -> {
                // The state is read before toggling. If everything was checked, all rows are
                // unchecked, the label reads "select all" again and selectedIds is cleared;
                // otherwise the label becomes "cancel select all".
                val isAllChecked = adapter!!.isAllChecked()
                adapter!!.setAllChecked(!isAllChecked)

                val content: String = if (isAllChecked) {
                    "全选"
                } else {
                    "取消全选"
                }

                findViewById<TextView>(R.id.tv_select_all).text = content

                if (isAllChecked) {
                    selectedIds.clear()
                }
                adapter!!.notifyDataSetChanged()
            }
            findViewById<ImageView>(R.id.time_select) -> {

                val dialog = BottomDateWheeDialog()

                val args = Bundle()
                // The dialog starts from the date currently shown in tv_select_start.
                args.putString("time", findViewById<TextView>(R.id.tv_select_start)?.text.toString())
                dialog.arguments = args

                dialog.setOnDateSelectedListener(object : BottomDateWheeDialog.OnDateSelectedListener {
                    override fun onDateSelected(year: String, month: String, day: String) {
                        findViewById<TextView>(R.id.tv_message_title).text = "记录结果:$year" + "-" + month + "-" + day
                        findViewById<TextView>(R.id.tv_message_today).visibility = View.VISIBLE
                        // The chosen day is bounded from 00:00:00 to 23:59:59. Both parsed values
                        // are divided by 1000 and passed as decimal strings.
                        val startTime = MessageManager.instance.parseTime("${year}-${month}-${day} 00:00:00", "yyyy-MM-dd HH:mm:ss")
                        val endTime = MessageManager.instance.parseTime("${year}-${month}-${day} 23:59:59", "yyyy-MM-dd HH:mm:ss")
                        loadByTimeRange((startTime / 1000).toString(), (endTime / 1000).toString())
                    }
                })

                dialog.show(supportFragmentManager, "date")
                return
            }
            findViewById<TextView>(R.id.tv_message_today) -> {
                // Resets the title and hides this button. initView then builds a fresh adapter
                // over the same displayList and reloads the unfiltered messages.
                findViewById<TextView>(R.id.tv_message_title).text = "记录结果"
                findViewById<TextView>(R.id.tv_message_today).visibility = View.GONE
                initView()
                adapter!!.notifyDataSetChanged()
            }
        }
    }


    private fun loadByTimeRange(startTime: String, endTime: String) {
        // Loads the current house's messages within the given bounds; on success it replaces
        // messageList and rebuilds the rows.
        MessageManager.instance.loadHouseMessagesByTime(HouseManager.instance.getCurrentHouseId(), "1", startTime, endTime, object : InfoCallback {
            override fun onSuccess(data: PageMessage) {
                lastPosition = data.total
                messageList = data.list
                buildMessageList()
            }

            // A failed load leaves the list and messageList as they were.
            override fun onError(code: Int) {
            }
        })
    }

    private fun loadMessages() {
        MessageManager.instance.loadHouseMessages(HouseManager.instance.getCurrentHouseId(), "1", object : InfoCallback {
            override fun onSuccess(data: PageMessage) {
                lastPosition = data.total
                messageList = data.list
                buildMessageList()
            }

            override fun onError(code: Int) {
            }
        })
    }

    private fun expandItem(position: Int) {
        // Only a collapsed group row with children expands; a position outside displayList throws.
        val item: MsgCenterInfo.MsgInfo? = displayList[position]
        if (item != null && item.msgType == MsgCenterInfo.groupType && !item.isExpanded) {
            if (item.hasChildren) {
                val children = item.childrenData!!
                item.isExpanded = true
                // Children are inserted right after the group. With the group at 3 with 2 children
                // and 10 rows, the children land at 4 and 5, and rows from 4 to the new end of 12
                // are rebound.
                displayList.addAll(position + 1, children)
                if (null != adapter) {
                    adapter!!.notifyItemRangeInserted(position + 1, children.size)
                    adapter!!.notifyItemRangeChanged(position + 1, displayList.size - (position + 1))
                }

            }
        }
    }


    private fun collapseItem(position: Int) {
        runOnUiThread {
            // Mirrors expandItem for an expanded group row.
            val item: MsgCenterInfo.MsgInfo? = displayList[position]


            if (item != null && item.msgType == MsgCenterInfo.groupType && item.isExpanded) {
                // The size is captured before removal, so the changed range is measured against
                // the expanded list.
                val size = displayList.size
                if (item.hasChildren) {

                    val children: List<MsgCenterInfo.MsgInfo> = item.childrenData!!
                    item.isExpanded = false
                    // removeAll removes by equality, so any row in displayList equal to one of the
                    // children is removed, wherever it sits.
                    displayList.removeAll(children)

                    if (null != adapter) {
                        adapter!!.notifyItemRangeRemoved(position + 1, children.size)
                        adapter!!.notifyItemRangeChanged(position + 1, size - (position + 1))
                    }
                }
            }
        }
    }
}

/*
 * Holds the message-center rows, each MsgInfo being either a date group header (groupType) or a
 * single message (childType), and a group can carry its own child list. MsgInfo sorts newest
 * first, with a group ahead of a child at the same timestamp, and carries the check and expand
 * state that the adapter writes back while binding.
 */
package com.talrirex.smarthome.msg.model

/**
 * Message center info
 */
class MsgCenterInfo {

    /**
     * Never reassigned, so code holding this list sees later setMsgs and addMsgs changes.
     */
    val msgs : ArrayList<MsgInfo>
    init {
        msgs = ArrayList()
    }

    /**
     * Clears first and then copies the elements in, so later changes to the argument list do not
     * reach msgs.
     */
    fun setMsgs(msgs: ArrayList<MsgInfo>){
        this.msgs.clear()
        this.msgs.addAll(msgs)
    }

    /**
     * Appends without removing duplicates.
     */
    fun addMsgs(msgs: List<MsgInfo>){
        this.msgs.addAll(msgs)
    }

    override fun toString(): String {
        return "MsgCenterInfo(mMsgs=$msgs)"
    }

    companion object {
        val childType = 1
        val groupType = 2
    }


    class MsgInfo : Comparable<MsgInfo>{

        var msgType = 0
        var msgTimeStamp = 0L
        var isChecked = false
        var msgCategory = 0
        var msgId = ""
        var msgTime : String? = null
        var msgStr : String? = null
        var msgDate : String? = null
        var isExpanded = true
        private var withChildren = false
        /**
         * A separate flag, not derived from childrenData; addChild does not set it, so callers
         * must set it for the adapter to cascade group checks.
         */
        var hasChildren: Boolean
            get() = withChildren
            set(value) { withChildren = value}
        var childrenData : MutableList<MsgInfo>? = ArrayList()

        /**
         * Descending by timestamp, then by type: at equal timestamps a child (1) compared with a
         * group (2) gives 2 - 1 = 1, so the child sorts after the group.
         */
        fun compareWith(anotherMsg: MsgInfo): Int{
            if (anotherMsg.msgTimeStamp > msgTimeStamp) {
                return 1
            } else if (anotherMsg.msgTimeStamp < msgTimeStamp) {
                return -1
            } else {
                return anotherMsg.msgType - msgType
            }
        }

        fun addChild(childrenData: MsgInfo){
            // Recreates the list if it was set to null, so adding a child always succeeds.
            if(this.childrenData == null) {
                this.childrenData = ArrayList()
            }
            this.childrenData!!.add(childrenData)
        }

        override fun compareTo(other: MsgInfo): Int {
            return  compareWith(other)
        }

        /**
         * Two messages count as equal on text, date, time, type and timestamp alone, ignoring
         * msgId, msgCategory, check and expand state and children.
         */
        override fun equals(other: Any?): Boolean {
            if(this === other) return true
            return when(other) {
                is MsgInfo -> other.msgTime == msgTime && other.msgStr == msgStr
                        && other.msgDate == msgDate && other.msgType == msgType
                        && other.msgTimeStamp == msgTimeStamp
                else -> false
            }
        }

        override fun toString(): String {
            return "Msg(msgId=$msgId, msgType=$msgType, msgTimeStamp=$msgTimeStamp, msgCategory=$msgCategory,"+
                    " msgTime=$msgTime, msgStr=$msgStr, msgDate=$msgDate, isExpand=$isExpanded,"+
                    " hasChildren=$hasChildren, childrenData=$childrenData)"
        }
    }
}

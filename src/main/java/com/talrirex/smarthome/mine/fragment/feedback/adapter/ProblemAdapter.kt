/*
 * Shows a fixed list of question/answer pairs, one row per item. onCreateViewHolder inflates
 * layout_problem and ProblemViewHolder looks up its three views once. onBindViewHolder then
 * refills those views for whichever item the holder is showing. The adapter only reads the list it
 * is given, so the caller's list decides the row count and content.
 */
package com.talrirex.smarthome.mine.fragment.feedback.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.MockProQaUtils
import com.talrirex.smarthome.widget.LabelView

/**
 * 反馈界面问题列表的适配器,
 * 该adapter中定义了一个内部类 :ProblemViewHolder
 */
class ProblemAdapter(
    private val mContext: Context,
    private val mProLists: List<MockProQaUtils.Qa>
) : RecyclerView.Adapter<ProblemAdapter.ProblemViewHolder>() {

    private val TAG = "ProblemAdapter"


    /**
     * 创建item View,绑定成员变量
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProblemViewHolder {
        val inflater = LayoutInflater.from(mContext)
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to RecyclerView.
        val itemView = inflater.inflate(R.layout.layout_problem, parent, false)
        return ProblemViewHolder(itemView)
    }

    /**
     * item数据填充
     */
    override fun onBindViewHolder(holder: ProblemViewHolder, position: Int) {
        // The adapter position is passed as well, because the row's number label comes from it
        // rather than from the item.
        holder.bind(mProLists[position], position)
    }

    /**
     * 返回列表条目数
     */
    override fun getItemCount(): Int {
        return mProLists.size
    }

    /**
     * 自定义ViewHolder,内部类不用自己初始化数据,直接使用外部类的引用
     */
    inner class ProblemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val tvAnswer: TextView = itemView.findViewById(R.id.tv_a)
        private val tvQuestion: TextView = itemView.findViewById(R.id.tv_q)
        private val tvCircle: LabelView = itemView.findViewById(R.id.tv_circle)

        fun bind(mProQa: MockProQaUtils.Qa, position: Int) {
            // Numbering is one-based: position 0 shows "1" and position 4 shows "5".
            tvCircle.setText((position + 1).toString())
            tvAnswer.text = mProQa.a
            tvQuestion.text = mProQa.q
        }
    }
}

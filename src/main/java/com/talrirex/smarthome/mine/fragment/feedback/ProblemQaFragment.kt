package com.talrirex.smarthome.mine.fragment.feedback

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.MockProQaUtils
import com.talrirex.smarthome.mine.fragment.feedback.adapter.ProblemAdapter
import com.talrirex.smarthome.myhome.MyHomeActivity
import kotlinx.android.synthetic.main.fragment_problem_qa.*

/**
 * 常见问题列表: the questions and answers of one category. HelpFragment passes the category's
 * title under "title"; it names the channel of MockProQaUtils' items.
 */
class ProblemQaFragment : BaseFragment(R.layout.fragment_problem_qa) {

    private var title = ""

    override fun initView2() {
        title = arguments?.getString("title", "") ?: ""
        ab_problem_qa.setTitle(title)
        ab_problem_qa.getLeftArrow()?.setOnClickListener(this)
        recycler_problem_qa.layoutManager = LinearLayoutManager(context)
    }

    override fun initData2() {
        recycler_problem_qa.adapter = ProblemAdapter(context!!, MockProQaUtils.instance.getItemsByChannel(title))
    }

    override fun onClick(view: View?) {
        if (view == ab_problem_qa.getLeftArrow()) {
            (activity as MyHomeActivity).onBackPressed()
        }
    }
}

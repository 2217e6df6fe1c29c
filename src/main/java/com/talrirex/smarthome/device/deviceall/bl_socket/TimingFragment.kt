/*
 * Shows a socket's list of timing entries and opens an editor to add or change one. onCreate reads
 * an icon resource from the arguments, and initData2 fills the timings list. initView2 builds the
 * action bar's add button, sets the icon and attaches a RecyclerView whose adapter holds that same
 * list. Row taps and the add button both go through showTimingEditor, which pushes the editor onto
 * DeviceActivity.
 */
package com.talrirex.smarthome.device.deviceall.bl_socket

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.deviceall.bl_socket.adapter.SocketTimingAdapter
import com.talrirex.smarthome.device.deviceall.bl_socket.model.SocketTimingModel

class TimingFragment : BaseFragment(R.layout.fragment_bl_socket_timing), View.OnClickListener {

    /**
     * Created in code inside initView2 rather than inflated, and onClick matches it by identity.
     */
    private var addButton: ImageView? = null
    private var adapter:SocketTimingAdapter? = null
    /**
     * The same list instance is handed to SocketTimingAdapter, so entries added here are what the
     * rows show and what row clicks index into.
     */
    private val timings = mutableListOf<SocketTimingModel>()
    /**
     * Set in onCreate from the "icon" argument; initView2 dereferences it with !!, so the fragment
     * must be created with arguments.
     */
    private var iconResId:Int? = null

    /**
     * A null model opens the editor with no arguments, for adding; a non-null model goes under
     * "data" as a Serializable, for editing. The host must be a DeviceActivity or the cast throws.
     */
    fun showTimingEditor(model: SocketTimingModel?){
        val addOrEdit = AddOrEditTimingFragment()
        if(model != null){
            val bundle = Bundle().apply {
                putSerializable("data", model)
            }
            addOrEdit.arguments = bundle
        }
        (activity as DeviceActivity).pushContentFragment(addOrEdit)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView2() {
        view!!.findViewById<CustomizedActionBar>(R.id.ab_bl_socket_timing).apply {
            getLeftArrow()?.setOnClickListener(this@TimingFragment)
        }

        // The add button is inserted at the action bar's right edge, vertically centred, 11dp from
        // the edge; -1 is RelativeLayout's TRUE value for these rules.
        addButton = ImageView(context)
        val addLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1)
            addRule(RelativeLayout.CENTER_VERTICAL,-1)
            rightMargin = DensityUtil.dpToPx(context!!,11f)
        }

        addButton!!.setImageResource(R.drawable.ic_add_black_24dp)

        view!!.findViewById<CustomizedActionBar>(R.id.ab_bl_socket_timing).addBarChild(addButton!!,addLp)

        view!!.findViewById<ImageView>(R.id.img_bl_socket).apply {
            setImageResource(iconResId!!)
        }
        addButton!!.setOnClickListener(this)

        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // The adapter wraps timings itself, not a copy.
        adapter = SocketTimingAdapter(timings)
        val dividerItemDecoration = DividerItemDecoration( context,DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.drawable_devicestate_devider)!!)

        view!!.findViewById<RecyclerView>(R.id.recycler_timing).apply {
            addItemDecoration(dividerItemDecoration)
            adapter = this@TimingFragment.adapter
            this.layoutManager = layoutManager
        }

        // Positions come from the adapter's bind, so timings[position] is the tapped row's model.
        adapter?.setOnItemClickListener(object :SocketTimingAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                val selectTiming = timings[position]
                showTimingEditor(selectTiming)
            }
        })
    }

    override fun initData2() {
        // Two fixed sample entries, each giving open time, close time, enabled flag and repeat
        // days.
        timings.add(SocketTimingModel("10:00","15:00",true, mutableListOf("周一","周二","周三")))
        timings.add(SocketTimingModel("12:00","16:00",false, mutableListOf("周五","周日")))
    }

    /**
     * Only the action bar's back arrow and the add button are handled. The arrow is looked up
     * again here because no field keeps it, and any other view falls through.
     */
    override fun onClick(v: View?) {
        when(v){
            view!!.findViewById<CustomizedActionBar>(R.id.ab_bl_socket_timing).getLeftArrow() -> (activity as DeviceActivity).onBackPressed()
            addButton -> showTimingEditor(null)
        }
    }

    /**
     * Bundle.getInt returns 0 when "icon" is absent; with no arguments at all, iconResId stays
     * null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            iconResId = getInt("icon")
        }
    }
}

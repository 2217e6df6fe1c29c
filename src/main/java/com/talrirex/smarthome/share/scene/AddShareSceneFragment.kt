/*
 * Lists the current house's scenes as checkable rows and lets the user pick some to share.
 * initData2 fills allDevices from SceneManager, and initView2 adds a select-all checkbox and label
 * to the title bar and binds AddShareAdapter to that same list. Row taps, select-all and
 * deselect-all keep each item's isSelected flag and the selectedDevices list in step, then call
 * updateShareButton. The share button passes selectedDevices to ShareSelectFriendsFragment with
 * the scene share type. The right menu opens ReceiveShareSceneFragment.
 */
package com.talrirex.smarthome.share.scene

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.adapter.AddShareAdapter
import com.talrirex.smarthome.share.device.ShareSelectFriendsFragment
import com.talrirex.smarthome.share.model.ShareDeviceModel

class AddShareSceneFragment : BaseFragment(R.layout.fragment_add_share){
    /**
     * Every scene row shown by the adapter; this exact list instance is handed to AddShareAdapter,
     * so edits here show after a notify call.
     */
    private val allDevices = ArrayList<ShareDeviceModel>()
    /**
     * The same objects as in allDevices, with no duplicates kept by the contains checks; this is
     * what gets shared.
     */
    private val selectedDevices = ArrayList<ShareDeviceModel>()

    private val TAG = "AddShareSceneFragment"

    private var selectAllView: TextView? = null

    override fun initView2() {
        val titleBar = requireView().findViewById<CustomizedActionBar>(R.id.ab_add_share_device)
        // The share-scene title is set only when the bar still has a left arrow; the arrow is
        // removed again below either way.
        if(titleBar.getLeftArrow() != null) {
            titleBar.removeLeftArrow()
            titleBar.setTitle(R.string.title_share_scene)
        }
        titleBar.removeLeftArrow()

        var checkBox = CheckBox(context)
        // A transparent drawable hides the default check mark, so only the background drawable
        // shows the checked state.
        checkBox.setButtonDrawable(ColorDrawable(0))
        checkBox.setBackgroundResource(R.drawable.drawable_ratio)

        var lp = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE)
        lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE)
        // 16dp is converted to pixels so the margin scales with screen density.
        lp.leftMargin = DensityUtil.dpToPx(context,16f)
        titleBar.addBarView(checkBox,lp)

        // Checking selects every row and unchecking clears them all.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                selectAll()
            }else{
                deselectAll()
            }
        }

        val selectAllView = TextView(context)
        selectAllView.setTextColor(Color.parseColor("#999999"))
        selectAllView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        var lp1 = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE)
        // The 43dp left margin puts the label to the right of the checkbox, which starts at 16dp.
        lp1.leftMargin = DensityUtil.dpToPx(context,43f)
        selectAllView.setText(R.string.text_all_selected)

        titleBar.addBarView(selectAllView,lp1)

        LogUtil.debug(TAG,"initView()")
        titleBar.getRightMenu()?.visibility = View.VISIBLE
        (titleBar.getRightMenu() as TextView).setText(R.string.title_receive_share)
        titleBar.getRightMenu()?.setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.btn_share).setOnClickListener(this)

        var linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        adapter = AddShareAdapter(context!!,allDevices,true)
        val mRecyclerList = requireView().findViewById<RecyclerView>(R.id.recycler_add_share_device)
        mRecyclerList.adapter = adapter
        mRecyclerList.layoutManager = linearLayoutManager

        // Checking a row adds its item if it is absent; unchecking removes it and redraws only
        // that row. For example, with rows A and B, checking A gives [A] and enables share;
        // unchecking A gives [] and disables it.
        adapter?.setListener(object : AddShareAdapter.AddShareClickListener{
            override fun onShareItemClick(view: View?, position: Int, isChecked: Boolean) {
                if(isChecked){
                    allDevices.get(position).isSelected = true
                    var data = allDevices.get(position)
                    if(!selectedDevices.contains(data)){
                        selectedDevices.add(data)
                    }
                }else{
                    allDevices.get(position).isSelected = false
                    var data = allDevices.get(position)
                    if(selectedDevices.contains(data)){
                        selectedDevices.remove(data)
                    }
                    adapter?.notifyItemChanged(position)
                }
                updateShareButton()
            }

        })
    }

    override fun initData2() {
        // The current house's scenes, each as a handle in the device form the list and the share
        // screens read (elinkId = sceneId, aliasName = sceneName, imgUrl = sceneIcon).
        allDevices.clear()
        SceneManager.instance.sceneList.forEach { scene ->
            allDevices.add(ShareDeviceModel.ofScene(scene.sceneId, scene.sceneName, scene.sceneIcon))
        }
        // The adapter is null if initView2 has not run yet; it is then built later from the
        // already filled list.
        adapter?.notifyDataSetChanged()
    }

    private var adapter: AddShareAdapter? = null

    /**
     * Clearing first keeps re-runs from duplicating: with 3 scenes and 1 already selected, the
     * result is 3 entries, not 4.
     */
    fun selectAll(){
        selectedDevices.clear()
        val size = allDevices.size
        for (i in 0 until size){
            allDevices.get(i).isSelected = true
            selectedDevices.add(allDevices.get(i))
        }
        adapter?.notifyDataSetChanged()
        updateShareButton()
    }
    /**
     * Every flag is reset and the selection emptied, so the share button becomes disabled.
     */
    fun deselectAll(){
        selectedDevices.clear()
        val size = allDevices.size
        for(i in 0 until size){
            allDevices.get(i).isSelected = false
        }
        adapter?.notifyDataSetChanged()
        updateShareButton()
    }

    override fun onClick(p0: View?) {
        val titleBar = requireView().findViewById<CustomizedActionBar>(R.id.ab_add_share_device)
        // The clicked view is matched by identity against each known view, and the first match
        // wins.
        if (p0 == titleBar.getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        } else if (p0 == titleBar.getRightMenu()) {
            val toSharedFragment = ReceiveShareSceneFragment()
            (activity as ShareDeviceActivity).pushContentFragment(toSharedFragment)
        } else if (p0 == selectAllView) {
            selectAll()
        } else if(p0 == requireView().findViewById<TextView>(R.id.btn_share)){
            LogUtil.debug(TAG,"selectData:${selectedDevices}")
            // An empty selection does nothing, even if the button were enabled.
            if(selectedDevices.size>0){
                var shareFragment = ShareSelectFriendsFragment()
                var bundle = Bundle()
                // The ArrayList is Serializable, so the selection is put into the arguments as it
                // is, under the "devices" key that ShareSelectFriendsFragment reads.
                bundle.putSerializable("devices",selectedDevices)
                // The share type tells the next screen that the items are scenes rather than
                // devices.
                bundle.putInt("shareType",ShareDeviceActivity.sceneShareType)
                shareFragment.arguments = bundle
                (activity as ShareDeviceActivity).pushContentFragment(shareFragment)
            }

        }
    }

    /**
     * Keeps the button enabled exactly when at least one item is selected, writing isEnabled only
     * when it has to change.
     */
    fun updateShareButton(){
        var btnShear = requireView().findViewById<TextView>(R.id.btn_share)
        var isEnable = btnShear.isEnabled
        if(selectedDevices.size>0&&!isEnable){
            btnShear.isEnabled = true
        }

        if(selectedDevices.size<=0&&isEnable){
            btnShear.isEnabled = false
        }
    }

}

/*
 * Shows the manual scenes in a draggable list so the user can reorder them, then saves the new
 * order. initView2 sets up the tip text, the action bar and a drag-enabled RecyclerView. initData2
 * fills sceneList from SceneManager, sorts it by descending position and keeps a copy in
 * originalSceneList. On confirm, saveSortOrder compares sceneList with that copy and either sends
 * a sceneId-to-position map to SceneManager or just goes back. A successful scene event of type 4
 * then closes the screen.
 */
package com.talrirex.smarthome.scene.scenesort

import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.manager.event.SceneEvent
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.scene.managerscene.adapter.ManualSceneAdapter
import com.talrirex.smarthome.widget.drag.DragRecyclerView
import com.talrirex.smarthome.widget.drag.DragSortHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SceneSortFragment : BaseFragment(R.layout.fragment_scene_sort) {
    /**
     * Opting in to the event bus lets onSceneEvent receive scene events.
     */
    override fun isEventBusEnabled() = true

    /**
     * The working order that saveSortOrder reads; it is handed to the adapter in initView2.
     */
    private val sceneList = mutableListOf<Scene>()
    /**
     * Snapshot taken right after sorting in initData2. It is the baseline for detecting a changed
     * order and supplies the position values being reassigned.
     */
    private val originalSceneList = mutableListOf<Scene>()
    private lateinit var mManualSceneAdapter: ManualSceneAdapter
    private lateinit var mSpaceItemDecoration: SpaceItemDecoration
    private val TAG = "SceneSortFragment"

    override fun initView2() {
        val actionBar = requireView().findViewById<CustomizedActionBar>(R.id.ab_scene_sort)
        actionBar.getLeftArrow()?.setOnClickListener(this)
        (actionBar.getRightMenu() as TextView).text = requireContext().getText(R.string.button_confirm)
        (actionBar.getRightMenu() as TextView).visibility = View.VISIBLE
        actionBar.getRightMenu()?.setOnClickListener(this)

        var text = requireContext().getText(R.string.text_sort_tips)
        var stringBuilder = SpannableString(text)
        val colorSpan =
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.room_unselected_color))
        // Greys the text from the first "(" to its end.
        val createFromResource = text.indexOf("(")
        stringBuilder.setSpan(
            colorSpan,
            createFromResource,
            text.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tv_tips).text = stringBuilder
        mManualSceneAdapter = ManualSceneAdapter(requireContext(), sceneList, false)

        val manager: LinearLayoutManager
        manager = LinearLayoutManager(requireContext());
        manager.orientation = LinearLayoutManager.VERTICAL
        val manualSceneRecycler = requireView().findViewById<DragRecyclerView>(R.id.manualSceneRecycler)
        manualSceneRecycler.setAdapter(mManualSceneAdapter)
        // The decoration outlives the view, so a recreated RecyclerView reuses the same 10dp
        // spacing instance instead of building another.
        if (!this::mSpaceItemDecoration.isInitialized) {
            mSpaceItemDecoration =
                SpaceItemDecoration(DensityUtil.dpToPx(context, 10f))}
        manualSceneRecycler.addItemDecoration(mSpaceItemDecoration)
        manualSceneRecycler.layoutManager = manager
        manualSceneRecycler?.setDragEnabled(true)?.setSwipeEnabled(true)?.setDragAdapter(mManualSceneAdapter)
            ?.setDragCallback(dragCallback)
    }

    override fun initData2() {
        // Clearing both lists first keeps a repeated call from duplicating entries.
        sceneList.clear()
        originalSceneList.clear()
        sceneList.addAll(SceneManager.instance.manualScenes!!.toMutableList())

        if (sceneList.size >1) {
            sceneList.sortWith(SceneIdComparator())
        }
        // Copied after sorting, so index i in both lists refers to the same scene until the user
        // drags.
        originalSceneList.addAll(sceneList)
        mManualSceneAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v) {
            // Clicks are matched by view identity against the action bar's left arrow and right
            // menu.
            view?.findViewById<CustomizedActionBar>(R.id.ab_scene_sort)?.getLeftArrow() ->
                (activity as SceneActivity).onBackPressed()
            view?.findViewById<CustomizedActionBar>(R.id.ab_scene_sort)?.getRightMenu() ->
                saveSortOrder()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSceneEvent(event: SceneEvent) {
        LogUtil.debug(TAG, "onSceneEvent()" + event.type + "---" + event.errorCode)
        // Only errorCode 0 with type 4 closes the screen; any other event is only logged.
        if (event.errorCode == 0) {
            when(event.type) {
                4 ->
                    (activity as SceneActivity).onBackPressed()
            }
        }
    }

    class SceneIdComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            // The arguments are swapped, so larger positions sort first: positions "1","3","2" end
            // up as "3","2","1". Positions are strings parsed as Long.
            return compareValues((o1 as Scene).position.toLong(), (o as Scene).position.toLong())
        }
    }

    private fun saveSortOrder() {
        // Example: original [A(3), B(2), C(1)] reordered to [C, A, B] gives C→"3", A→"2", B→"1".
        // Each slot keeps its old position value and only the scene in it changes.
        val sortMap =  mutableMapOf<String, String>()
        val positions =  mutableListOf<String>()
        originalSceneList.forEach {
            positions.add(it.position)
        }
        // Stays false when every scene is still at its original index; then nothing is sent and
        // the screen just closes.
        var sortFlag = false
        sceneList.forEachIndexed { index, it ->
            val i = originalSceneList.indexOf(it)// 查找新列表的内容在原列表中的序号
            if (i != -1 && i != index) {// originalSceneList 必然包含所有的scene
                sortFlag = true
            }
            sortMap[it.sceneId] = positions[index]// 将新的排列表示为 sceneId-->原列表中的scene.position
        }
        if (sortFlag) {
            sortMap.forEach {
                LogUtil.debug(TAG, it.key + "--" + it.value)
            }
            SceneManager.instance.sortScenes(sortMap)
        } else {
            (activity as SceneActivity).onBackPressed()
        }
    }

    private var dragCallback: DragSortHelper.DragCallback = object : DragSortHelper.DragCallback() {
        override fun onDragStart(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // Instruct the recyclerView to start the drag if the current item is movable.
            if ((recyclerView.adapter as ManualSceneAdapter).canSwipeItem(position)) {
                (recyclerView as DragRecyclerView).startDrag(viewHolder)
            }
        }
    }

    inner class SpaceItemDecoration(private val space: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Add top margin to every item except the first
            //加顶边间距
            if (parent.getChildAdapterPosition(view) != 0)
                // space is in pixels, converted from 10dp when initView2 creates the decoration.
                outRect.top = space
        }
    }

}

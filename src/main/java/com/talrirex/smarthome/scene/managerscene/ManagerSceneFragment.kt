/*
 * Shows the house's scenes in a RecyclerView split into a manual section and an automatic section,
 * each led by a title row, and routes taps to editing, preview, sorting, running or enabling a
 * scene. initView2 wires the action bar, the adapter, the divider decoration and the add popup,
 * and initData2 then fills sceneLists from SceneManager. Each SceneEvent with errorCode 0 rebuilds
 * the list. sceneLists is one list shared by the adapter, the decoration and the listener
 * callbacks, so an adapter position indexes it directly.
 */
package com.talrirex.smarthome.scene.managerscene

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.manager.StringCallback
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.manager.event.SceneEvent
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.scene.editscene.EditSceneFragment
import com.talrirex.smarthome.scene.managerscene.adapter.SceneAdapter
import com.talrirex.smarthome.scene.managerscene.model.SceneModel
import com.talrirex.smarthome.scene.preview.ScenePreviewFragment
import com.talrirex.smarthome.scene.scenesort.SceneSortFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description:场景管理卡片
 */
class ManagerSceneFragment : BaseFragment(R.layout.fragment_manager_scene) {
    private val TAG = "ManagerSceneFragment"
    private var addButton: View? = null
    private var sceneAdapter: SceneAdapter? = null
    private var itemDecoration: SceneItemDecoration? = null
    /**
     * Holds title rows (no scene, with a title) and scene rows (a scene, no title); the adapter
     * gets this same instance, so it is cleared and refilled in place rather than replaced.
     */
    private val sceneLists: MutableList<SceneModel> = mutableListOf()
    /**
     * Scratch buckets, refilled on each rebuild before being copied into sceneLists.
     */
    private val manualScenes: MutableList<SceneModel> = mutableListOf()
    private val autoScenes: MutableList<SceneModel> = mutableListOf()
    private lateinit var popupWindow: PopupWindow
    private lateinit var popupView: View

    /**
     * description:更多菜单
     */
    private fun initPopupWindow(){
        // lateinit popup is only built here, so onClick must not reach the add branch before
        // initView2 has run; size is fixed at 130dp by 105dp.
        popupWindow = PopupWindow(context)
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_manager_scene,null)
        popupWindow.contentView = popupView
        val width = DensityUtil.dpToPx(context,130F)
        val height = DensityUtil.dpToPx(context,105F)
        popupWindow.width = width
        popupWindow.height = height

        popupWindow.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.drawable_pw_manager_scene))
        // The assignment at the end of this method sets the flag to true, and that later value is
        // the one that holds.
        popupWindow.isOutsideTouchable = false
        //1.1.添加手动场景
        popupView.findViewById<TextView>(R.id.tv_add_manual_scene).setOnClickListener {
            popupWindow.dismiss()
            // The add-manual-scene entry passes a null id to the edit screen.
            openEditScene(null)
        }
        //1.2.添加自动场景
        popupView.findViewById<TextView>(R.id.tv_add_auto_scene).setOnClickListener {
            // Unlike openScenePreview, no sceneId argument is set; the temp scene was already
            // cleared when the menu was opened in onClick.
            popupWindow.dismiss()
            (activity as SceneActivity).pushContentFragment(ScenePreviewFragment())
        }
        popupWindow.isOutsideTouchable = true
    }
    /**
     * description:查询场景列表
     */
    private fun initSceneList2(s: String? = null) {
        LogUtil.debug(TAG, "initSceneList()")
        // All three lists are emptied first so that repeated rebuilds from events don't duplicate
        // rows.
        manualScenes.clear()
        sceneLists.clear()
        autoScenes.clear()
        val sceneList: MutableList<Scene> = SceneManager.instance.sceneList
        // Orders by position, highest first, through SceneIdComparator; lists of zero or one scene
        // skip the sort.
        if (sceneList.size > 1){
            sceneList.sortWith(SceneIdComparator())
        }
        for (scene in sceneList){
            val triggerType = scene.triggerType
            // Scenes whose trigger type is neither manual nor auto are left out of the list.
            when(triggerType){
                Scene.TriggerType.TRIGGER_TYPE_MANUAL->{
                    manualScenes.add(SceneModel(scene,null))
                }
                Scene.TriggerType.TRIGGER_TYPE_AUTO->{
                    autoScenes.add(SceneModel(scene,null))
                }
                else->{}
            }
        }
        // Both titles are always added, even for an empty section; for manual A, B and auto C the
        // result is [title, A, B, title, C] at positions 0 to 4.
        sceneLists.add(SceneModel(null,"手动场景"))
        sceneLists.addAll(manualScenes)
        sceneLists.add(SceneModel(null,"自动场景"))
        sceneLists.addAll(autoScenes)
        LogUtil.debug(TAG,"mSceneLists="+sceneLists)
        // Safe call: if the adapter is not built yet the list is still filled, and the adapter
        // later receives the same instance.
        sceneAdapter?.notifyDataSetChanged()
    }

    /**
     * description:启用EventBus事件订阅
     */
    override fun isEventBusEnabled(): Boolean {
        return true
    }

    /**
     * description:打开编辑场景
     */
    fun openEditScene(sceneId: String?) {
        val fragment = EditSceneFragment()
        val bundle = Bundle()
        // The id goes under the key "sceneId"; null is stored as is.
        bundle.putString("sceneId", sceneId)
        fragment.arguments = bundle
        (activity as SceneActivity).showFragment(android.R.id.content, fragment)
    }

    /**
     * description:打开场景预览
     */
    fun openScenePreview(sceneId: String?) {
        // The temp scene is cleared before the preview opens.
        SceneManager.instance.clearTmpScene()
        val fragment = ScenePreviewFragment()
        val bundle = Bundle()
        bundle.putString("sceneId", sceneId)
        fragment.arguments = bundle
        (activity as SceneActivity).showFragment(android.R.id.content, fragment)
    }

    /**
     * description:初始化view
     */
    override fun initView2() {
        //1.头部标题
        requireView().findViewById<CustomizedActionBar>(R.id.ab_manager_scene_normal).getLeftArrow()?.setOnClickListener(this)
        //1.1.添加按钮
        addButton = requireView().findViewById<CustomizedActionBar>(R.id.ab_manager_scene_normal)
            ?.addRightIcon(R.mipmap.img_action_bar_right_add)
        // This fragment is the listener for both header controls; onClick tells them apart.
        addButton?.setOnClickListener(this)
        //2.初始化列表
        sceneAdapter = SceneAdapter(context!!,sceneLists)
        val layoutManager = LinearLayoutManager(context!!)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        // The decoration is created and added only once; after that the non-null field stops a
        // second copy from being added.
        if (itemDecoration == null) {
            itemDecoration = this.SceneItemDecoration()
            requireView().findViewById<RecyclerView>(R.id.scene_recyclerview).addItemDecoration(itemDecoration!!)
        }
        requireView().findViewById<RecyclerView>(R.id.scene_recyclerview).adapter = sceneAdapter
        requireView().findViewById<RecyclerView>(R.id.scene_recyclerview).layoutManager = layoutManager
        sceneAdapter?.setListener(object : SceneAdapter.SceneActionListener{
            /**
             * description:跳转到场景排序
             */
            override fun onHeaderClick() {
                (activity as SceneActivity).pushContentFragment(SceneSortFragment())
            }

            /**
             * description:进入场景预览
             */
            override fun onAutoItemClick(view: View, position: Int) {
                // The position indexes sceneLists, and the !! throws if it points at a title row.
                val scene = sceneLists[position].scene!!
                openScenePreview(scene.sceneId)
            }

            /**
             * description:自动场景开关事件
             */
            override fun onSwitchChanged(isOpen: Boolean, position: Int) {
                val scene = sceneLists[position].scene!!
                // The switch is applied before the server answers; onError restores oldEnable and
                // refreshes just that row.
                val oldEnable = scene.enable
                scene.enable = !oldEnable
                val sceneManager = ElinkSdk.sceneManager
                sceneManager.modifyScene(scene, object : StringCallback{
                    override fun onError(errorCode: Int) {
                        // Callbacks are moved to the UI thread; if the fragment has no activity by
                        // then, nothing runs, including the revert.
                        activity?.runOnUiThread {
                            scene.enable = oldEnable
                            sceneAdapter?.notifyItemChanged(position)
                            val toastStr = if (scene.enable) "开启" else "关闭"
                            Toast.makeText(context, "场景：" + scene.sceneName + " " + toastStr + "失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onSuccess(data: String) {
                        activity?.runOnUiThread {
                            // Hands the change to SceneManager together with the current house id
                            // and scene id.
                            SceneManager.instance.postSceneEvent(3,0,HouseManager.instance.getCurrentHouseId(),scene.sceneId)
                            val toastStr = if (scene.enable) "开启" else "关闭"
                            Toast.makeText(context, "场景：" + scene.sceneName + " " + toastStr + "成功", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }

            /**
             * description:打开编辑场景
             */
            override fun onItemClick(view: View, position: Int) {
                val scene = sceneLists[position].scene!!
                openEditScene(scene.sceneId)
            }
            /**
             * description:执行场景
             */
            override fun onExecuteClick(view: View, position: Int) {
                val scene = sceneLists[position].scene!!
                // Runs the scene in the current house; the result is only shown as a toast and the
                // list is not rebuilt.
                SceneManager.instance.runScene(HouseManager.instance.getCurrentHouseId(), scene.sceneId, object : StringCallback{
                            override fun onError(errorCode: Int) {
                                activity?.runOnUiThread {
                                    showToast("未成功执行")
                                }
                            }
                            override fun onSuccess(data: String) {
                                activity?.runOnUiThread {
                                    showToast("执行成功")
                                }
                            }
                        })
            }
        })
        //初始化popupWindow
        initPopupWindow()
    }

    /**
     * description:加载场景列表
     */
    override fun initData2() {
        initSceneList2()
    }

    /**
     * description:标题栏点击事件
     */
    override fun onClick(v: View?) {
        // The left arrow finishes the whole activity rather than popping this fragment.
        if (v == requireView().findViewById<CustomizedActionBar>(R.id.ab_manager_scene_normal).getLeftArrow()) {
            activity?.finish()
        }else if(v == addButton){
            // Drops the menu below the action bar, right-aligned and shifted 16dp left and 2dp
            // down.
            popupWindow.showAsDropDown(requireView().findViewById<CustomizedActionBar>(R.id.ab_manager_scene_normal),-DensityUtil.dpToPx(context,16F),DensityUtil.dpToPx(context,2F),Gravity.RIGHT)
            // Clears the temp scene each time the menu opens, so either add path starts from an
            // empty temp scene.
            SceneManager.instance.clearTmpScene()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * description:场景变更成功后刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSceneEvent(event: SceneEvent) {
        LogUtil.debug(TAG,"onSceneEvent()"+event.type+"---"+event.errorCode)
        // Only events with errorCode 0 rebuild; ThreadMode.MAIN keeps the adapter notification on
        // the UI thread.
        if (event.errorCode == 0){
            initSceneList2()
        }
    }

    /**
     * description:recyclerview的分割线
     */
    inner class SceneItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * No offsets are added, so the drawn line overlaps the top edge of the row below it.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)
            // A new Paint is made on every draw pass.
            val paint = Paint()
            paint.color = ContextCompat.getColor(context!!, R.color.colorLineBg)
            // Inset applied to both ends of each line.
            val paddingLeft = DensityUtil.dpToPx(context,16F)
            val count = parent.childCount
            for (i in 0..count) {
                val view = parent.getChildAt(i)
                var position = parent.getChildAdapterPosition(view)
                // 只在相邻两个场景项之间画线，标题项前后不画
                if (position > 0 && sceneLists[position].title.isNullOrEmpty()) {
                    // With [title0, A1, B2, title3, C4], the child at 2 looks back to 1, a scene
                    // row, so a line is drawn above B; children at 1 and 4 follow titles and get
                    // no line.
                    position--
                    if (position >= 0 && sceneLists[position].title.isNullOrEmpty()) {
                        if (view!=null){
                            // The rectangle is 1dp tall and ends at the child's top edge, from its
                            // paddingLeft plus 16dp to the parent's width minus paddingRight minus
                            // 16dp.
                            val bottom = view.top - DensityUtil.dpToPx(context!!,1F)
                            val childLeft = view.paddingLeft
                            val childRight = parent.width - parent.paddingRight
                            c.drawRect(
                                (childLeft + paddingLeft).toFloat(),
                                bottom.toFloat(),
                                (childRight - paddingLeft).toFloat(), view.top.toFloat(), paint
                            )
                        }
                    }

                }
            }
        }
    }

    class SceneIdComparator: Comparator<Scene> {
        override fun compare(o1: Scene, o2: Scene): Int {
            // The arguments are reversed to sort in descending order; positions 1, 5, 3 sort to 5,
            // 3, 1.
            return compareValues(o2.position.toLong(), o1.position.toLong())
        }
    }
}

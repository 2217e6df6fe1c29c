/*
 * Builds the screen for adding or editing a manual scene, working on a temporary copy of the scene
 * rather than the stored one. onCreate picks the scene by the passed sceneId and gets that copy
 * from SceneManager. initView2 and initData2 then fill the icon, the name and one row per device
 * action. Clicks push further fragments onto SceneActivity or save through SceneManager. Results
 * come back as EventBus events on the main thread, and the screen closes itself only after a
 * successful one.
 */
package com.talrirex.smarthome.scene.editscene

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.SceneIconItemView
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.IconManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.manager.event.RefreshEvent
import com.talrirex.smarthome.manager.event.SceneEvent
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.scene.addaction.AddActionFragment
import com.talrirex.smarthome.scene.addautoscene.AddAutoSceneFragment
import com.talrirex.smarthome.scene.editSceneItem.EditSceneItemFragment
import com.talrirex.smarthome.scene.selecticon.SelectIconFragment
import com.talrirex.smarthome.widget.dialog.AlertDialog

import kotlinx.android.synthetic.main.fragment_edit_scene.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//
// ----- 编辑手动场景-----------
//
class EditSceneFragment : BaseFragment(R.layout.fragment_edit_scene) , EditSceneContract.EditSceneView {

    /**
     * Assigned in initView2, so any use before that throws.
     */
    private lateinit var presenter: EditScenePresenter;
    /**
     * A null or empty value means a new scene is being added. It picks the title, whether the
     * delete button shows, and which save call is used.
     */
    private var sceneId: String? = null //传过来的sceneId
    /**
     * The working copy from prepareTmpScene. All edits go here until a save call sends them on.
     */
    private var scene:Scene? = null //当前场景
    private val tag11 =  "EditSceneFragment";

    /**
     * Cleared and refilled on every initData2, so the rows always match the copy's current
     * deviceControl list.
     */
    private val eventList = mutableListOf<Scene.DeviceControlItem>()


     override fun isEventBusEnabled(): Boolean {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshEvent(event: RefreshEvent) {

        // Throws if the scene or its actions are null. initData2 prunes the same list again before
        // it redraws.
        SceneManager.instance.removeUnknownItems(scene?.actions?.deviceControl!!)
        initData2()
    }

    //--------------------------------------------------------
    // delete query dialog
    //--------------------------------------------------------
    fun showDeleteDialog() {
        val dialog = AlertDialog()
        val bundle = Bundle()
        bundle.putString("title", resources.getString(R.string.text_delete_scene_warnning))
        bundle.putString("leftButton", resources.getString(R.string.text_cancel))
        bundle.putString("rightButton", resources?.getString(R.string.text_delete))
        bundle.putString("rightButtonColor", "#00D3FF")
        dialog.arguments = bundle;
        dialog.show(fragmentManager, "alert")
        // The listener is set after show(), which still works because clicks can only come later.
        dialog.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onRightClick() {
                dialog.dismiss();

                // A new scene has no id yet, so there is nothing to delete. The result comes back
                // as SceneEvent type 2.
                if(!TextUtils.isEmpty(sceneId)) {
                    SceneManager.instance.deleteScene(sceneId!!)
                }
            }

            override fun onLeftClick() {
                dialog.dismiss();
            }

        })
    }


    override fun initView2() {
        presenter = EditScenePresenter(this)

        ab_edit_scene.getLeftArrow()?.setOnClickListener(this)


        // Throws when scene is null. A null icon means none has been chosen, so a prompt is shown
        // instead of an image.
        var icon = IconManager.instance.findIcon(scene!!.sceneIcon)
        if (icon == null){
            img_scene_icon.setItemDetail(resources.getString(R.string.scene_set_icon));
        }

        if (icon != null){
            img_scene_icon.setDetailIcom(icon.icon)
        }

        (ab_edit_scene.getRightMenu() as TextView).setText(R.string.button_finished)
        ab_edit_scene.setRightMenuVisiable(View.VISIBLE);
        ab_edit_scene.getRightMenu()?.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        fy_add_action.setOnClickListener(this);
        img_scene_icon.setOnClickListener {
            (activity as SceneActivity).pushContentFragment(SelectIconFragment());
        };

        // Adding a scene sets the title and hides the delete button. Editing fills in the existing
        // name instead.
        if(TextUtils.isEmpty(sceneId)){
            ab_edit_scene?.setTitle("添加手动场景")

            btn_delete.visibility = View.GONE

        }else {
            editText.setText(scene!!.sceneName)
        }


        initData2()
    }



     override fun initData2() {
         // Removes unknown items from the copy's action list before the rows are built from it.
         SceneManager.instance.removeUnknownItems(scene?.actions?.deviceControl!!)
        val list = scene?.actions?.deviceControl;

         eventList.clear()
         if(list != null) {eventList.addAll(list.toMutableList())}
          // Removing the old rows first keeps repeat calls from stacking duplicate rows.
          ll_event.removeAllViews();

         eventList.forEach { item->
             val view = createEventView(item);
             ll_event.addView(view);
          }

         if(sceneId != null){
             (ab_edit_scene.getRightMenu() as TextView).setText("保存")
         }
    }


    /**
     * Picks the branch by comparing the clicked view with each known view.
     */
    override fun onClick(v: View?) {
        if (v == ab_edit_scene.getLeftArrow()) {
            (activity as SceneActivity).onBackPressed();
        } else if (v == fy_add_action){  //跳转添加动作页面

            val addActionFragment = AddActionFragment()
            val bundle = Bundle()
            bundle.putInt("actionType", AddAutoSceneFragment.actionType);
            // This is null when adding, so the next screen gets no scene id.
            bundle.putString("sceneId",sceneId)
            addActionFragment.arguments = bundle;
            (activity as SceneActivity).pushContentFragment(addActionFragment);

        }else if (v == ab_edit_scene.getRightMenu()) { // 保存场景配置

            // The name and the manual trigger type are written to the copy before validation, so
            // they stay even if validation fails.
            scene?.sceneName = editText.text;
            scene?.triggerType = Scene.TriggerType.TRIGGER_TYPE_MANUAL
            // The name is checked before the icon. For example, a typed name with an empty
            // sceneIcon shows the choose-icon toast and saves nothing.
            if (TextUtils.isEmpty(scene?.sceneName)){
                showToast("请输入场景名称");
            }else if (!TextUtils.isEmpty(scene?.sceneIcon)){

                scene?.enable = true

                // A new scene is saved under the temporary copy's own id, and an existing one is
                // updated by the passed id. The outcome comes back as SceneEvent type 1 or 3.
                if(TextUtils.isEmpty(sceneId)){
                    SceneManager.instance.saveTmpScene(scene!!.sceneId)
                }else{
                    SceneManager.instance.updateScene2(sceneId!!)
                }

            }else {

                showToast("请选择icon");
            }

        }else if (v == btn_delete) {
            showDeleteDialog()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sceneId = arguments?.getString("sceneId")

        // The old temporary scene is cleared before a new copy is prepared. With a null or unknown
        // id, findScene's result goes to prepareTmpScene for a fresh scene.
        SceneManager.instance.clearTmpScene()
        val tmp = SceneManager.instance.findScene(sceneId)
        scene = SceneManager.instance.prepareTmpScene(tmp)
    }


    override fun onDestroyView() {

        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIconEvent(event: IconManager.IconModel) {
        img_scene_icon.setDetailIcom(event.icon)
        if (editText.text.length == 0) {
            editText.setText(event.iconName)
        }

        scene?.sceneIcon = event.iconId
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onSceneEvent(event: SceneEvent) {
        LogUtil.debug(tag11, "event=$event")

        // Events for any house other than the current one are ignored.
        if(event.houseId != HouseManager.instance.getCurrentHouseId()){return;}

        when(event.type){
            1->{ // scene added

                if(event.errorCode != 0){
                    showToast("增加场景异常,errorCode:${event.errorCode}")
                    return;
                }

                // Clicking the left arrow goes through onClick, which goes back.
                ab_edit_scene?.getLeftArrow()?.performClick()
            }
            2->{ // scene deleted

                if(event.errorCode != 0){
                    showToast("删除失败,errorCode:${event.errorCode}")
                    return;
                }
                (activity as SceneActivity).onBackPressed()
            }
            3->{ // scene updated

                LogUtil.debug(tag11,"返回---${scene?.sceneId}")
                // An update also counts as failed when its sceneId differs from the copy's. In
                // that case the toast shows error code 0.
                if(event.errorCode != 0 || event.sceneId != scene?.sceneId){
                    showToast("更新场景异常,errorCode:${event.errorCode}")
                    return;
                }

                ab_edit_scene?.getLeftArrow()?.performClick()
            }
        }
    }


    private fun createEventView(item: Scene.DeviceControlItem): View{

        // Throws if the fragment is no longer attached to an activity.
        var view = SceneIconItemView(activity!!);

        // getDimension returns pixels as a float, and toInt cuts off any fraction.
        var height = resources.getDimension(R.dimen.scene_item_height).toInt()
        var layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        val device = DeviceManager.instance.findFullDevice(item.deviceId)
        // For an unknown device, the row is still returned and clickable, but it keeps its default
        // size and content.
        if (device != null){

            view.setLayoutParams(layoutParams)

            Glide.with(context!!).apply {
                load(device!!.imgUrl).into(view!!.getMIcon()!!)
                view!!.getMIcon()!!.setVisibility(View.VISIBLE);
            }

            view!!.setItemTitle(device!!.aliasName);

            // The two parts are joined with no separator, so a pair of "Power" and "On" shows as
            // "PowerOn".
            val detailTile = Device.toDisplayPair(device.profile!!, item.statusKey, item.statusValue)
            view?.setItemDetail(detailTile!!.first + detailTile.second)
            view?.setDetailTitleColor(resources.getColor(R.color.scene_action_view_text_color))
        }



        // Each row opens the item editor for this scene, passing the device id and status key from
        // that row.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val item1 = EditSceneItemFragment();
                val args = Bundle();
                args.putInt( "actionType", AddAutoSceneFragment.actionType);
                args.putString("sceneId",scene!!.sceneId)
                args.putString("deviceId", item.deviceId);
                args.putString("selectedKey", item.statusKey);
                item1.setArguments(args)
                (activity as SceneActivity).pushContentFragment(item1);
            }
        })

        return view
    }

}

/*
 * Shows and edits one automatic scene: its name, repeat days, time window, enable switch, device
 * conditions and device actions. onCreate takes a temporary copy of the scene from
 * SceneManager.prepareTmpScene, and every later edit is written into that copy. initView2 wires
 * clicks and hides the switch and delete button for a new scene. initData2 fills the labels and
 * rebuilds the condition and action rows, and it runs again on every RefreshEvent. The right menu
 * submits the copy through updateScene2 or saveTmpScene, and the resulting SceneEvent for the
 * current house either navigates away or shows a toast.
 */
package com.talrirex.smarthome.scene.preview

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBarNew
import com.talrirex.smarthome.baseui.widget.SceneIconItemView
import com.talrirex.smarthome.common.utils.ExpressionParser
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.manager.event.RefreshEvent
import com.talrirex.smarthome.manager.event.SceneEvent
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.scene.addaction.AddActionFragment
import com.talrirex.smarthome.scene.addautoscene.AddAutoSceneFragment
import com.talrirex.smarthome.scene.editSceneItem.EditSceneItemFragment
import com.talrirex.smarthome.scene.effecttime.SelectTimeFragment
import com.talrirex.smarthome.scene.managerscene.ManagerSceneFragment
import com.talrirex.smarthome.widget.IconEditText
import com.talrirex.smarthome.widget.SwitchButton
import com.talrirex.smarthome.widget.dialog.AlertDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScenePreviewFragment : BaseFragment( R.layout.fragment_preview_scene){
    /**
     * The temporary copy returned by prepareTmpScene; the time picker, the switch and the submit
     * step all write into it, and its sceneId is what SceneManager receives for update, save,
     * delete and item editing.
     */
    private  var scene:Scene? = null
    /**
     * Taken from the arguments; null or empty marks a new scene, which hides the switch and delete
     * button, seeds the time limit in initData2, and is submitted with saveTmpScene instead of
     * updateScene2.
     */
    private var sceneId: String? = null
    override fun isEventBusEnabled(): Boolean {  return  true; }
    private val TAG = "ScenePreviewFragment"
    /**
     * Holds the picked days as chineseDays labels, not as stored names; toEnglishDays converts
     * them when they are written into scene.timeLimit.repeat.
     */
    private  var selectedDays = mutableListOf<String>()
    /**
     * Entry i here and entry i in englishDays name the same weekday; both conversions look up by
     * index, so the two lists must keep the same order and length.
     */
    private  val chineseDays = arrayListOf("每周一","每周二","每周三","每周四","每周五","每周六","每周日")
    private  val englishDays = arrayListOf("Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday")
    /**
     * Both start and end equal to this value means a whole-day window, both in the labels and in
     * saveTimeRange.
     */
    private  val defaultTime = "00:00"
    private  var startTime =  defaultTime
    private  var endTime =  defaultTime
    /**
     * Replaced with scene.actions.deviceControl on each initData2 run, after unknown items are
     * removed.
     */
    private var actions: List<Scene.DeviceControlItem> = mutableListOf<Scene.DeviceControlItem>()

    /**
     * Deletes only on the right button, passing the temporary scene's id; the outcome arrives
     * later as a DELETE_SCENE SceneEvent, which pops back on success. scene must be non-null by
     * then.
     */
    fun showDeleteConfirm(){
        val dialog = AlertDialog()
        val bundle1 = Bundle()
        bundle1.putString("title", (resources.getString(R.string.text_delete_scene_warnning)))
        bundle1.putString("leftButton", (resources.getString(R.string.text_cancel)))
        bundle1.putString("rightButton", (resources.getString(R.string.text_delete)))
        bundle1.putString("rightButtonColor", "#00D3FF")
        dialog.arguments = bundle1
        dialog.show(fragmentManager, "alert")
        dialog.setListener(object: AlertDialog.OnDialogButtonClickListener{
            override fun onLeftClick() {
                dialog.dismiss()
            }

            override fun onRightClick() {
                dialog.dismiss()
                SceneManager.instance.deleteScene(scene!!.sceneId)
            }
        })
    }

    override fun onClick(v: View?){
        // Each branch compares v with a view looked up again from the layout; the action bar arrow
        // and menu, the time row, the delete button and the two add tips are the only views that
        // route here, through initView2.
        if(v == requireView().findViewById<CustomizedActionBarNew>(R.id.ab_scene_preview).getLeftArrow()){
            (activity as SceneActivity).onBackPressed()
        }else if(v == requireView().findViewById<RelativeLayout>(R.id.rl_select_time)){
            // The picker gets the current startTime, endTime and selectedDays through the bundle
            // built below, and reports the new choice back through this listener.
            val fragment = SelectTimeFragment()
            fragment.setOnRangeSelectedListener(object : SelectTimeFragment.OnTimeRangeSelectedListener{
                override fun onSelected(
                    days: List<String>,
                    startTime: String,
                    endTime: String
                ) {
                    // Example: 00:00 and 00:00 shows the full-day text, while 08:00 and 18:00
                    // shows "08:00--18:00"; the fields are stored either way.
                    if (startTime.equals(defaultTime) && endTime.equals(defaultTime)) {
                        requireView().findViewById<TextView>(R.id.tv_repeat_time).setText(context!!.getText(
                            R.string.text_full_day
                        ))
                        this@ScenePreviewFragment.startTime = startTime
                        this@ScenePreviewFragment.endTime = endTime
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_repeat_time).setText(startTime + "--" + endTime)
                        this@ScenePreviewFragment.startTime = startTime
                        this@ScenePreviewFragment.endTime = endTime
                    }

                    LogUtil.debug(TAG, "days=" + days)
                    if (days.isNotEmpty()) {
                        // Seven or more picked days show the every-day text; fewer are joined with
                        // single spaces.
                        if (days.size >= 7) {
                            requireView().findViewById<TextView>(R.id.tv_repeat_week).setText(context!!.getText(R.string.text_every_day))
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_repeat_week).setText(days.joinToString(" "))
                        }
                        // The field now refers to the list the picker passed in, which must be
                        // mutable for the cast to succeed.
                        this@ScenePreviewFragment.selectedDays = days as MutableList<String>
                    } else {
                        // No days picked is shown as every day, and saveRepeatDays below stores
                        // all seven names for it, because toEnglishDays turns an empty list into
                        // englishDays.
                        selectedDays.clear()
                        requireView().findViewById<TextView>(R.id.tv_repeat_week).setText(context!!.getText(R.string.text_every_day))
                    }

                    // Writing the choice into scene.timeLimit right away means submit needs no
                    // further step for the time settings.
                    saveRepeatDays(days)
                    saveTimeRange(this@ScenePreviewFragment.startTime, this@ScenePreviewFragment.endTime)
                }

            })
            val bundle = Bundle()
            bundle.putString("startTime", startTime)
            bundle.putString("endTime", endTime)
            LogUtil.debug(TAG,"填充days=" + selectedDays)
            // The picker reads its starting days from this list; the cast needs selectedDays to be
            // an ArrayList at runtime.
            bundle.putStringArrayList("days", selectedDays as java.util.ArrayList<String>?)
            fragment.setArguments(bundle)
            (activity as SceneActivity).pushContentFragment(fragment)
        }else if(v == requireView().findViewById<CustomizedActionBarNew>(R.id.ab_scene_preview).getRightMenu()){
           var tips:String;
            // Submit: an empty name stops here with a toast and leaves the scene unchanged.
            val sceneName: String = requireView().findViewById<IconEditText>(R.id.editText1).text
            if (TextUtils.isEmpty(sceneName)) {
                 tips = "请输入场景名称"
                showToast(tips)
                return
            }
            // Name, icon and trigger type are set only when a temporary scene exists; the submit
            // calls below still dereference scene with !!.
            if (scene != null) {
                scene!!.sceneName = sceneName
            }
            if (scene != null) {
                scene!!.sceneIcon = "hehe"
            }
            if (scene != null) {
                scene!!.triggerType = Scene.TriggerType.TRIGGER_TYPE_AUTO
            }

            LogUtil.debug(TAG,"即将上传的信息：" + scene)
            // An existing scene is updated in place; a new one is saved only when its name is not
            // already taken. Both calls report back later through onSceneEvent as UPDATE_SCENE or
            // ADD_TMP_SCENE.
            if (!TextUtils.isEmpty(sceneId)) {

                SceneManager.instance.updateScene2(scene!!.sceneId)
            } else {
                if(SceneManager.instance.isNameAvailable(sceneName)){
                    SceneManager.instance.saveTmpScene(scene!!.sceneId)
                }else{
                    tips = "$sceneName 名称已存在"
                    showToast(tips)
                    return
                }
            }

        }else if(v == requireView().findViewById<TextView>(R.id.btn_delete1)){
            showDeleteConfirm()
        }else if(v == requireView().findViewById<SceneIconItemView>(R.id.tv_add_action_tips) ||
            v ==  requireView().findViewById<SceneIconItemView>(R.id.tv_add_condition_tips)){
            // The flag is true only when the condition tip was tapped, which opens the add screen
            // in condition mode.
            openAddAction(v ==  requireView().findViewById<SceneIconItemView>(R.id.tv_add_condition_tips))
        }
    }

    /**
     * The chosen type is one of the two AddAutoSceneFragment constants; sceneId is passed as held,
     * so it is null or empty for a new scene.
     */
    private fun openAddAction(isCondition:Boolean){
        val fragment = AddActionFragment();
        var actionType = AddAutoSceneFragment.actionType
        if(isCondition){
            actionType = AddAutoSceneFragment.conditionType
        }
        val bundle = Bundle()
        bundle.putInt("actionType", actionType)
        bundle.putString("sceneId", sceneId)
        fragment.setArguments(bundle)
        (activity as SceneActivity).pushContentFragment(fragment)
    }

    /**
     * Must run before initView2 and initData2, which read this.scene; findScene is given sceneId
     * even when it is null, and prepareTmpScene receives whatever it returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        sceneId = args?.getString("sceneId")
        val scene = SceneManager.instance.findScene(sceneId)
        //tmp scene
        this.scene = SceneManager.instance.prepareTmpScene(scene)
    }

    override fun initData2() {
        val isEmptySceneId = TextUtils.isEmpty(sceneId);
        // A new scene gets the current choice written into its time limit: the selected days,
        // where an empty list becomes all seven days in toEnglishDays, and the current start and
        // end, "00:00" unless already changed. This runs again on every RefreshEvent.
        if(isEmptySceneId){
            saveRepeatDays(selectedDays)
            saveTimeRange(startTime,endTime)
        }

        if (!isEmptySceneId) {
            // Rebuilds selectedDays from the stored English names by index; for example a stored
            // ["Monday", "Sunday"] yields the chineseDays entries at indexes 0 and 6. Every stored
            // name has to appear in englishDays, since indexOf gives -1 otherwise and get throws.
            selectedDays.clear()
            val timeLimit = scene?.timeLimit
            val repeatDay: MutableList<String>? = timeLimit?.repeat
            if (repeatDay != null) {
                for (item in repeatDay) {
                    selectedDays.add(chineseDays.get(englishDays.indexOf(item)))
                }
            }
            LogUtil.debug(TAG,"repeatDay=" + repeatDay + "----mSelectDays=" + selectedDays)
            requireView().findViewById<TextView>(R.id.btn_delete1).visibility = View.VISIBLE
            val dayStr: CharSequence = if (selectedDays.size >= 7) {
                context!!.getText(R.string.text_every_day)
            } else {
                selectedDays.joinToString(" ")
            }
            requireView().findViewById<TextView>(R.id.tv_repeat_week).setText(dayStr)
            // An existing scene must already carry a time section with both times set; the !!
            // makes a missing one throw here.
            startTime = scene?.timeLimit?.timeSection?.startTime!!
            endTime = scene?.timeLimit?.timeSection?.endTime!!
            if (startTime == defaultTime && endTime == defaultTime) {
                requireView().findViewById<TextView>(R.id.tv_repeat_time).setText(context!!.getText(
                    R.string.text_full_day
                ))
            } else {
                requireView().findViewById<TextView>(R.id.tv_repeat_time).setText("$startTime--$endTime")
            }
        }

        if (!isEmptySceneId) {
            // The switch starts from scene.enable, which must be non-null; toggling only changes
            // the temporary scene, so it takes effect on submit.
            requireView().findViewById<SwitchButton>(R.id.switchButton)
                .setState(if (scene?.enable!!) SwitchButton.State.OPEN else SwitchButton.State.CLOSE)
            requireView().findViewById<SwitchButton>(R.id.switchButton)
                .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                        scene?.enable = isChecked
                    }

                    override fun onToggled(on: Boolean) {
                    }

                })
        }

        // Creating an empty condition holder lets the !! chains below pass; its deviceStatus list
        // must still be non-null.
        if(scene!!.conditions.deviceCondition == null){
            scene!!.conditions.deviceCondition = Scene.DeviceCondition()
        }

        SceneManager.instance.removeUnknownItems(scene!!.conditions.deviceCondition!!.deviceStatus!!)
        LogUtil.debug(TAG,"condition:" + scene?.conditions?.deviceCondition?.deviceStatus)

        // Rows are removed first because RefreshEvent repeats this method, and appending again
        // would duplicate every condition.
        requireView().findViewById<LinearLayout>(R.id.ll_conditions).removeAllViews()
        val conditionSize = scene?.conditions?.deviceCondition?.deviceStatus?.size!!
        if(conditionSize > 0){
            for (item in scene!!.conditions.deviceCondition!!.deviceStatus!!) {
                val it = createConditionItemView(item)
                requireView().findViewById<LinearLayout>(R.id.ll_conditions).addView(it)
            }
        }

        // Unknown items are removed before rendering, so the action rows and the actions field
        // match the cleaned list.
        SceneManager.instance.removeUnknownItems(scene!!.actions.deviceControl)
        actions = scene!!.actions.deviceControl
        LogUtil.debug(TAG,"actions:" + actions)
        // Cleared for the same reason as the condition rows: each refresh rebuilds the list from
        // scratch.
        requireView().findViewById<LinearLayout>(R.id.ll_actions).removeAllViews()
        for (item in actions) {
            val `it` = createActionItemView(item)
            requireView().findViewById<LinearLayout>(R.id.ll_actions).addView(`it`)
        }

    }

    /**
     * Registers this fragment as the click listener for every interactive view, so all taps go
     * through onClick; the arrow and menu are optional and skipped when null.
     */
    override fun initView2() {
        val ab = requireView().findViewById<CustomizedActionBarNew>(R.id.ab_scene_preview)
        ab.getLeftArrow()?.setOnClickListener(this)
        ab.getRightMenu()?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_select_time).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_delete1).setOnClickListener(this)
        requireView().findViewById<SceneIconItemView>(R.id.tv_add_action_tips).setOnClickListener(this)
        requireView().findViewById<SceneIconItemView>(R.id.tv_add_condition_tips).setOnClickListener(this)

        if(scene != null ){
            val nav_titlebar_title = requireView().findViewById<IconEditText>(R.id.editText1)
            nav_titlebar_title.setText(scene!!.sceneName);
        }
        val isEmptySceneId = TextUtils.isEmpty(sceneId)
        if (isEmptySceneId) {
            requireView().findViewById<RelativeLayout>(R.id.rl_scene_switch).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btn_delete1).visibility = View.GONE
        }
    }

    /**
     * Replaces the stored repeat days with the converted list; example: a list holding
     * chineseDays[2] stores ["Wednesday"]. When timeLimit or its repeat list is null, nothing is
     * written.
     */
    private fun saveRepeatDays(selectDays: List<String>){
        val daysNew = toEnglishDays(selectDays)
        if (scene?.timeLimit != null && scene?.timeLimit!!.repeat != null) {
            scene?.timeLimit!!.repeat!!.clear()
        }
        if (scene?.timeLimit != null && scene?.timeLimit!!.repeat != null) {
            scene?.timeLimit!!.repeat!!.addAll(daysNew)
        }
    }

    /**
     * wholeDay is stored as the string "true" or "false", and a TimeSection is created when
     * missing. timeLimit itself must be non-null, because the !! on the section throws otherwise;
     * null times are stored as empty strings.
     */
    private fun saveTimeRange(startTime: String?, endTime: String?) {
        if (startTime == defaultTime && endTime == defaultTime) {
            scene?.timeLimit?.wholeDay  = "true"
            if (scene?.timeLimit?.timeSection == null) {
                scene?.timeLimit?.timeSection = Scene.TimeSection()
            }
            scene?.timeLimit?.timeSection!!.startTime = defaultTime
            scene?.timeLimit?.timeSection!!.endTime = defaultTime
        } else {
            scene?.timeLimit?.wholeDay  = "false"
            if (scene?.timeLimit?.timeSection == null) {
                scene?.timeLimit?.timeSection = Scene.TimeSection()
            }
            scene?.timeLimit?.timeSection!!.startTime = startTime ?: ""
            scene?.timeLimit?.timeSection!!.endTime = endTime ?: ""
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshEvent(event: RefreshEvent){
        initData2()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSceneEvent(event: SceneEvent){
        var tips: String
        if (event.houseId == HouseManager.instance.getCurrentHouseId()) {
            when (event.type) {
                SceneEvent.SceneEventType.ADD_TMP_SCENE -> {
                    if (event.errorCode != 0) {
                        tips = "增加场景异常,errorCode:" + event.errorCode
                    } else {
                        (activity as SceneActivity).replaceContentFragment(ManagerSceneFragment())
                        return
                    }
                }
                SceneEvent.SceneEventType.UPDATE_SCENE -> {
                    if (event.errorCode != 0) {
                        tips = "更新场景异常,errorCode:" + event.errorCode
                    } else {
                        // Back is pressed only for an existing scene while this fragment is
                        // visible, so an update event reaching a hidden instance changes nothing.
                        if (sceneId != null && isVisible) {
                            (activity as SceneActivity).onBackPressed()
                        }
                        return
                    }
                }
                SceneEvent.SceneEventType.DELETE_SCENE -> {
                    if (event.errorCode != 0) {
                        tips = "删除失败..."
                    } else {
                        (activity as SceneActivity).onBackPressed()
                        return
                    }
                }
                else -> return
            }
            showToast(tips)
        }
    }

    /**
     * Builds one row for an action. When DeviceManager has no full device for the id, the row
     * keeps no layout params, icon or text but still opens the editor. Otherwise the detail is the
     * two halves of toDisplayPair joined, and the device profile must be non-null.
     */
    private fun createActionItemView(deviceItem: Scene.DeviceControlItem): View {
        val item1 = SceneIconItemView(activity!!)
        val height = resources.getDimension(R.dimen.scene_item_height).toInt()
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        val devFromCache =
            DeviceManager.instance.findFullDevice(deviceItem.deviceId)
        devFromCache?.let {
            item1.layoutParams = params
            Glide.with(context!!).load(it.imgUrl).into(item1.getMIcon()!!)
            item1.getMIcon()!!.visibility = View.VISIBLE
            item1.setItemTitle(devFromCache.aliasName)
            val value: String = deviceItem.statusValue
            val pair = Device.toDisplayPair(
                devFromCache.profile!!,
                deviceItem.statusKey,
                value
            )
            item1.setItemDetail(pair.first + pair.second)
            item1.setDetailTitleColor(resources.getColor(R.color.scene_action_view_text_color))
        }

        item1.setOnClickListener {
            openEditSceneItem(deviceItem, true)
        }
        return item1
    }

    /**
     * Builds one condition row. The status value is parsed as an expression: two or more
     * sub-expressions show a range, one shows a single formatted value, and a failed parse leaves
     * the detail empty. An unknown device leaves the row blank but clickable.
     */
    private fun createConditionItemView(deviceItem: Scene.DeviceControlItem): View {
        val item1 = SceneIconItemView(activity!!)
        val height = resources.getDimension(R.dimen.scene_item_height).toInt()
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        val devFromCache =
            DeviceManager.instance.findFullDevice(deviceItem.deviceId)
        devFromCache?.let {
            item1.layoutParams = params
            Glide.with(context!!).load(it.imgUrl).into(item1.getMIcon()!!)
            item1.getMIcon()!!.visibility = View.VISIBLE
            item1.setItemTitle(devFromCache.aliasName)
            val value: String = deviceItem.statusValue
            val detail = Device.toDisplayPair(devFromCache.profile!!, deviceItem.statusKey, value)
            var statusDetail = ""
            var timeUnit = ""
            val profile :Device.StatusProfile?  = devFromCache.profile?.get(deviceItem.statusKey)

            profile?.let {
                val u = it.unit
                if (u != null) {
                    // The unit is reduced to its part after a "|", so "a | b" contributes "b" to
                    // the range text.
                    timeUnit = extractTimePart(u)
                }
            }

            val parse = ExpressionParser.parse(value)
            if(parse != null){
                parse.operator
                val subExpressions = parse!!.subExpressions
                if(subExpressions!!.size >= 2){
                    // Example: a label "Temp", sub-expression values 10 and 20 and unit "C" give
                    // "Temp10C-20C"; the unit follows both bounds.
                    statusDetail += detail.first + subExpressions[0].value + timeUnit + "-" + subExpressions[1].value + timeUnit

                }else{
                    // A single bound is formatted through toDisplayPair with its own value, so
                    // only the label half of the whole-value pair is reused.
                    val pair = Device.toDisplayPair(devFromCache.profile!!, deviceItem.statusKey, subExpressions!![0].value.toString())
                    statusDetail += detail.first + pair.second
                }

            }

            item1.setItemDetail(statusDetail)
            item1.setDetailTitleColor(resources.getColor(R.color.scene_action_view_text_color))
        }

        item1.setOnClickListener {
            openEditSceneItem(deviceItem, false)
        }
        return item1
    }

    /**
     * Removes all spaces, then splits on "|": "a | b" returns "b", while "sec" has no separator
     * and returns "sec". Only the second piece is kept when there are more.
     */
    private fun extractTimePart(s:String): String {
        val s1 = s.replace(" ","")
        val split = s1.split("|")
        return if(split.size >= 2) split[1] else s1
    }

    /**
     * Opens the editor for one row, passing the temporary scene's id, the device id and the status
     * key, with the type constant telling it whether the row is an action or a condition.
     */
    private fun openEditSceneItem(deviceItem: Scene.DeviceControlItem, isAction: Boolean) {
        var action = 0
        action =
            if (isAction) AddAutoSceneFragment.actionType else AddAutoSceneFragment.conditionType
        val fragment = EditSceneItemFragment()
        val bundle = Bundle()
        bundle.putInt("actionType", action)
        bundle.putString("sceneId", scene!!.sceneId)
        bundle.putString("deviceId", deviceItem.deviceId)
        bundle.putString("selectedKey", deviceItem.statusKey)
        fragment.setArguments(bundle)
        (activity as SceneActivity).pushContentFragment(fragment)
    }

    /**
     * An empty input returns the englishDays field itself, meaning all seven days. Otherwise each
     * label is mapped by its index in chineseDays, and a label that is not in the list gives index
     * -1 and fails.
     */
    private fun toEnglishDays(chineseDays: List<String>):List<String>{
        LogUtil.logError(TAG,"chineseDays=" + chineseDays)
        if(chineseDays.isEmpty()){
            return  englishDays;
        }
        // This local list shadows the field, which is why the loop reaches the fields through
        // this.
        val englishDays= mutableListOf<String>()
        for(item in chineseDays){
            val index =  this.chineseDays.indexOf(item)
            englishDays.add(this.englishDays[index])
        }
        return englishDays
    }

}

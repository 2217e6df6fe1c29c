/*
 * Lets the user set the value one device property should have in a scene. That value is either a
 * device action or, when actionType equals the condition type, a device condition stored as an
 * expression. onCreate loads the scene through SceneManager and copies its items into a working
 * list. initData2 turns the selected property's profile into one row, which is an enum or bool
 * group or an int range, and wires the adapter callbacks. Expanding a group inserts a detail row
 * after it, and choosing a value clears selections elsewhere and replaces the working item for
 * that property. Save writes the working list back to the scene and navigates back with a refresh
 * event, while delete first removes this property's item.
 */
package com.talrirex.smarthome.scene.editSceneItem

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBarNew
import com.talrirex.smarthome.common.utils.ConstantExpression
import com.talrirex.smarthome.common.utils.ExpressionParser
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.manager.event.RefreshEvent
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.scene.addautoscene.AddAutoSceneFragment
import com.talrirex.smarthome.scene.devicestateselect.adapter.DeviceStateAdapter
import com.talrirex.smarthome.scene.devicestateselect.decoration.DividerDecoration
import com.talrirex.smarthome.scene.devicestateselect.model.DeviceStateBase
import com.talrirex.smarthome.scene.devicestateselect.model.DeviceStateList
import com.talrirex.smarthome.scene.devicestateselect.model.EnumDeviceState
import com.talrirex.smarthome.scene.devicestateselect.model.RangeChildDeviceState
import com.talrirex.smarthome.scene.devicestateselect.model.RangeDeviceState
import com.talrirex.smarthome.util.DeviceProfileUtil
import com.talrirex.smarthome.widget.HorizontalSeekBar
import com.talrirex.smarthome.widget.dialog.AlertDialog
import org.greenrobot.eventbus.EventBus

class EditSceneItemFragment : BaseFragment(R.layout.fragment_device_editscene_item) {

    /**
     * Scene returned by SceneManager.prepareTmpScene in onCreate; every access is null-safe, so a
     * missing scene makes loading return an empty list and saving write nothing.
     */
    private var scene: Scene? = null
    private var device: Device? = null
    /**
     * Set in onCreate only when the deviceId argument is present; showDeleteDialog reads it, so a
     * fragment created without that argument fails there with an uninitialized-property error.
     */
    private lateinit var deviceId: String
    /**
     * Compared with AddAutoSceneFragment.conditionType throughout. On a match, items live in the
     * scene's device conditions and values are written as expressions such as v==1; otherwise they
     * live in the device-control actions as plain values. getInt leaves it 0 when the argument is
     * absent.
     */
    private var actionType: Int = 0
    /**
     * Profile key of the single property being edited; initData2 builds rows only for it, and
     * delete removes the item for deviceId plus this key.
     */
    private lateinit var selectedKey: String
    private lateinit var sceneId: String
    private lateinit var deviceStateAdapter: DeviceStateAdapter
    private lateinit var divider: DividerDecoration
    private val logTag = "EditSceneItemFragment"
    /**
     * Working copy of the scene's items; edits land here and reach the scene only through
     * saveSceneItems. addDeviceSceneItem keeps at most one item per device id and status key pair.
     */
    private var sceneDeviceItems: MutableList<Scene.DeviceControlItem> = ArrayList()
    /**
     * Rows behind the adapter: the one parent group built in initData2 plus, while it is expanded,
     * one detail row right after it. Adapter positions are used directly as indices here, so every
     * insert or removal is followed by the matching notify call.
     */
    private val deviceStateItems: MutableList<DeviceStateBase> =
        ArrayList()

    /**
     * Routes back, save and delete clicks to onClick; requireView means this runs only once a view
     * exists, after onCreate has looked up device, so the title is set only when that lookup found
     * one.
     */
    override fun initView2() {
        requireView().findViewById<CustomizedActionBarNew>(R.id.ab_edit_sceneitem).getLeftArrow()?.setOnClickListener(this)
        requireView().findViewById<CustomizedActionBarNew>(R.id.ab_edit_sceneitem).getRightMenu()?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        device?.run {
            requireView().findViewById<CustomizedActionBarNew>(R.id.ab_edit_sceneitem).setTitle(this.aliasName)
        }
    }

    /**
     * Builds the row for the selected property from its profile type, marks what the working items
     * already hold, then wires the adapter. A profile type other than enum, bool or int, or no
     * matching profile, leaves the list empty.
     */
    override fun initData2() {
        val profileModel = getProfileModel(selectedKey)
        if (profileModel != null) {
            when (profileModel.profileType) {
                "enum", "bool" ->
                    run {
                        val xx = EnumDeviceState()
                        xx.label = (profileModel.profileName)
                        xx.key = (profileModel.deviceId)
                        xx.value = (profileModel.profileKey)
                        // Enum groups use TYPE_ONE and bool groups TYPE_THREE; only TYPE_ONE
                        // groups can be expanded by doEnumExpandGroup, while findParentGroup and
                        // resetAllToUnchecked treat both kinds as parents.
                        xx.position = DeviceStateBase.TYPE_ONE
                        if (profileModel.profileType == "bool") {
                            xx.position = DeviceStateBase.TYPE_THREE
                        }
                        xx.expanded = (false)
                        val children: MutableList<EnumDeviceState> = ArrayList()
                        //根据profileModels和sceneItems来判断xx的actionValue和哪项checked
                        //遍历子项
                        val item = findSceneItem(xx.key, xx.value)
                        // The stored item was looked up once before the loop, because every child
                        // shares the group's device id and property key.
                        for (entry in profileModel.profileValue.entries.iterator()) {
                            var value: EnumDeviceState
                            // 如果sceneItem为空就使用默认数据
                            if (item == null) {
                                value = EnumDeviceState(
                                    xx.key, DeviceStateBase.TYPE_TWO, xx.value,
                                    xx.label, entry.value, entry.key, false, false, null
                                )
                            } else {
                                // 先把scenevalue处理成真正的值（数字）
                                var dValue = item.statusValue
                                // Conditions store an expression rather than a bare value, so the
                                // first sub-expression's constant, as text, is what gets compared
                                // with each entry key. The parse result is asserted non-null and
                                // its first part must be a ConstantExpression, otherwise this
                                // throws.
                                if (actionType == AddAutoSceneFragment.conditionType) {
                                    val exp = ExpressionParser.parse(item.statusValue)!!
                                    dValue = (exp.subExpressions[0] as ConstantExpression).value.toString()
                                }
                                // A child is checked only when the stored item is for this
                                // property and its value equals the entry key; the matching
                                // entry's value also becomes the group's actionValue. With no
                                // match, every child stays unchecked and actionValue stays unset.
                                value = if (xx.value == item.statusKey && entry.key == dValue
                                ) {
                                    xx.actionValue = (entry.value)
                                    EnumDeviceState(
                                        xx.key, DeviceStateBase.TYPE_TWO, xx.value,
                                        xx.label, entry.value, entry.key, false, true, null
                                    )
                                } else {
                                    EnumDeviceState(
                                        xx.key, DeviceStateBase.TYPE_TWO, xx.value,
                                        xx.label, entry.value, entry.key, false, false, null
                                    )
                                }
                            }
                            children.add(value)
                        }
                        xx.children = children
                        deviceStateItems.add(xx)
                    }

                "int" ->
                    run {
                        val xx = RangeDeviceState()
                        xx.label = (profileModel.profileName)
                        xx.key = (profileModel.deviceId)
                        xx.value = (profileModel.profileKey)
                        xx.position = DeviceStateBase.TYPE_FOUR
                        // Both min and max must exist in the profile values as integer text, or
                        // the assertion or toInt throws; these bounds later convert stored values
                        // into slider percentages.
                        xx.minNumber = (profileModel.profileValue["min"]!!.toInt())
                        xx.maxNumber = (profileModel.profileValue["max"]!!.toInt())
                        xx.unit = (profileModel.profileUnit)
                        xx.enabled = (false)
                        val item = findSceneItem(xx.key, xx.value)
                        // The stored value is kept verbatim, an expression for conditions or a
                        // plain number for actions, and doRangeExpandGroup parses it when the
                        // slider row opens. With no stored item, stateValue stays empty and
                        // expanding fills in defaults.
                        if (item != null) {
                            //若有，取其值显示进度条位置（根据actionType来判断同，如果是condition就有两个选点，使用一个Expression来解析出来）
                            xx.stateValue = (item.statusValue)
                            //若无，就显示为0，这里要首先检查sceneItem里边是否有（在弹出对话框前已经做了缺省设置）
                        }
                        deviceStateItems.add(xx)
                    }
            }
        }
        // The adapter is given deviceStateItems and actionType; from here on, list changes are
        // signalled with notify calls that use the same indices.
        val adapter = DeviceStateAdapter(requireContext(), deviceStateItems, actionType)
        deviceStateAdapter = adapter
        adapter.attachRecyclerView(requireView().findViewById(R.id.recycler_edit_scene_item))
        //将范围选择的数据填充
        adapter.setOnDeviceStateActionListener(object: DeviceStateAdapter.OnDeviceStateActionListener {
            override fun onItemSelected(item: EnumDeviceState) {
                onEnumChildChecked(item)
            }

            override fun onDeviceStateChanged(item: EnumDeviceState) {
                // The cast assumes the item belongs to a TYPE_ONE or TYPE_THREE group;
                // findParentGroup returns null otherwise, and the cast then throws.
                val parent = findParentGroup(item) as EnumDeviceState
                if (item.checked) {
                    // Checking writes the item, prefixed with v== for conditions, while unchecking
                    // deletes the property's item outright, so an unchecked property has no
                    // working item at all.
                    parent.actionValue = if (actionType == AddAutoSceneFragment.conditionType) "v==" + item.actionValue else item.actionValue
                    addDeviceSceneItem(parent.key, parent.value, parent.actionValue!!)
                } else {
                    removeSceneItem(parent.key, parent.value)
                }
                val parentPos = deviceStateItems.indexOf(parent)
                LogUtil.debug(logTag, "是boolean," + parentPos + "---更新这个")
                deviceStateAdapter.notifyItemChanged(parentPos)
            }

            override fun onItemClick(position: Int) {
                doRangeExpandGroup(position)
            }

            override fun onGroupClick(position: Int) {
                doRangeCollapseGroup(position)
            }

            override fun onChildClick(position: Int) {
                doEnumCollapseGroup(position)
            }

            override fun onPositionChanged(position: Int) {
                doEnumExpandGroup(position)
            }

            override fun onSwitchChanged(checked: EnumDeviceState) {
                onBooleanGroupChecked(checked)
            }

            override fun onRangeValuesChanged(item: RangeChildDeviceState, minValue: Int, maxValue: Int) {
                // Clears selections in every other group before recording the new range; a
                // returned index other than -1 is a row whose display must refresh.
                val lastPos = resetAllToUnchecked(item)
                LogUtil.debug("SEEKBAR1", "setMessageListener:$minValue---$maxValue")
                val parent = item.parent
                if (parent != null) {
                    val parentPos = deviceStateItems.indexOf(parent)
                    //根据actionType，要注意范围的区别，这里因为有最大和最小值可以设置
                    if (actionType == AddAutoSceneFragment.conditionType) {
                        // For a condition, thumbs at 20 and 25 give v>=20&&v<=25, and both thumbs
                        // at 22 give v==22; an action stores only the lower value, 20 or 22.
                        parent.stateValue = if (minValue == maxValue) "v==$minValue" else "v>=$minValue&&v<=$maxValue"
                    } else {
                        parent.stateValue = minValue.toString()
                    }
                    deviceStateAdapter.notifyItemChanged(parentPos)
                    if (lastPos != -1) {
                        deviceStateAdapter.notifyItemChanged(lastPos)
                    }
                    addDeviceSceneItem(
                        parent.key,
                        parent.value,
                        parent.stateValue!!
                    )
                }
            }
        })
        // Guarded so that running initData2 again does not add a second divider to the same
        // RecyclerView.
        if (!::divider.isInitialized) {
            divider = DividerDecoration(requireContext())
            requireView().findViewById<RecyclerView>(R.id.recycler_edit_scene_item).addItemDecoration(divider)
        }
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_edit_scene_item).layoutManager = (linearLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.recycler_edit_scene_item).adapter = (deviceStateAdapter)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Back posts RefreshEvent(1) before leaving. Save writes the working items into the scene and
     * then clicks the back arrow, so saving also posts the refresh and navigates back.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<CustomizedActionBarNew>(R.id.ab_edit_sceneitem).getLeftArrow()) {
            EventBus.getDefault().post(RefreshEvent(1))
            (activity as SceneActivity).onBackPressed()
        } else if (v == requireView().findViewById<CustomizedActionBarNew>(R.id.ab_edit_sceneitem).getRightMenu()) {
            LogUtil.debug(logTag, "mSceneDeviceItems=$sceneDeviceItems")
            saveSceneItems(sceneDeviceItems)
            requireView().findViewById<CustomizedActionBarNew>(R.id.ab_edit_sceneitem).getLeftArrow()?.performClick()
        } else if (v == requireView().findViewById<TextView>(R.id.tv_delete)) {
            showDeleteDialog()
        }
    }

    /**
     * Copies the scene's current items into a new list, taken from conditions or actions according
     * to actionType, so edits stay off the scene until saveSceneItems. For conditions a missing
     * DeviceCondition is created first; a null scene or null conditions give an empty result.
     */
    private fun loadSceneDeviceItems(): MutableList<Scene.DeviceControlItem> {
        val result: MutableList<Scene.DeviceControlItem> = ArrayList()
        if (actionType == AddAutoSceneFragment.conditionType) {
            if (scene?.conditions?.deviceCondition == null) {
                scene?.conditions?.deviceCondition = Scene.DeviceCondition()
            }
            scene?.conditions?.deviceCondition?.deviceStatus?.let { result.addAll(it) }
        } else {
            scene?.actions?.deviceControl?.let { result.addAll(it) }
        }
        return result
    }

    /**
     * Returns the first working item with this device id and status key, or null;
     * addDeviceSceneItem keeps such pairs unique.
     */
    fun findSceneItem(deviceId: String, profileKey: String): Scene.DeviceControlItem?{
        return sceneDeviceItems.find { it.deviceId == deviceId && it.statusKey == profileKey }
    }

    /**
     * Replaces any existing item for the same device and property, so repeated choices leave a
     * single entry, appended at the end of the list. It also enables the right menu of an action
     * bar with id ab_device_state_select when that view is found.
     */
    private fun addDeviceSceneItem(deviceId: String, propName: String, propValue: String) {
        LogUtil.debug(logTag, "addDeviceSceneItem,deiviceId=$deviceId")
        view?.findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select)?.run {
            this.getRightMenu()?.isEnabled = (true)
        }

        LogUtil.debug(logTag, "添加之前:$sceneDeviceItems")
        val item = findSceneItem(deviceId, propName)
        if (item != null) {
            removeSceneItem(deviceId, propName)
        }
        sceneDeviceItems.add(
            Scene.DeviceControlItem(deviceId, propName, propValue)
        )
        LogUtil.debug(logTag, "添加之后:$sceneDeviceItems")
    }

    /**
     * Removes only the first match and does nothing when no item exists.
     */
    private fun removeSceneItem(deviceId: String, propName: String) {
        val item = findSceneItem(deviceId, propName)
        if (item != null) {
            sceneDeviceItems.remove(item)
        }
    }

    /**
     * Checks only parent groups of type TYPE_ONE or TYPE_THREE, testing membership through the
     * children list's contains, so detail rows and range groups are never returned. Returns null
     * when no group holds the child.
     */
    private fun findParentGroup(child: EnumDeviceState): DeviceStateBase? {
        var ds: DeviceStateBase?
        for (i in deviceStateItems.indices) {
            ds = deviceStateItems[i]
            if (ds is EnumDeviceState) {
                if (ds.position == DeviceStateBase.TYPE_ONE || ds.position == DeviceStateBase.TYPE_THREE) {
                    if (ds.children!!.contains(child)) {
                        return ds
                    }
                }
            }
        }
        return null
    }

    /**
     * Keeps one active selection at a time. Each enum group not containing exceptFor has all
     * children unchecked, and if one had been checked, its working item is removed and actionValue
     * cleared. Each other range group with a stored value is emptied and its item removed. Returns
     * the index of the last row changed, or -1, for the caller to notify.
     */
    fun resetAllToUnchecked(exceptFor: DeviceStateBase): Int {
        LogUtil.debug(logTag, "resetAllToUnchecked()")
        var ds: DeviceStateBase
        var lastPos = -1
        for (i in deviceStateItems.indices) {
            ds = deviceStateItems[i]

            if ((ds is EnumDeviceState && (ds.position == DeviceStateBase.TYPE_ONE || ds.position == DeviceStateBase.TYPE_THREE))) {
                // The group owning exceptFor is skipped, because the caller sets its children
                // itself.
                if (ds.children!!.contains(exceptFor)) continue
                var found: EnumDeviceState? = null
                var anySceneFound = false
                for (j in ds.children!!.indices) {
                    if (ds.children!![j].checked) {
                        // When several children are checked, the last one found supplies the key
                        // and value of the item that is removed.
                        found = ds.children!![j]
                        anySceneFound = true
                    }
                    ds.children!![j].checked = false
                }
                if (anySceneFound) {
                    lastPos = i
                    LogUtil.debug(logTag, "找到了选中的item=$found")
                    removeSceneItem(found!!.key, found.value)
                    ds.actionValue = null
                }
            } else if ((ds is RangeDeviceState && ds.value != exceptFor.value
                        && !TextUtils.isEmpty(ds.stateValue))
            ) {
                lastPos = i
                ds.stateValue = null
                LogUtil.debug(logTag, "需要清空")
                removeSceneItem(ds.key, ds.value)
            }
        }
        LogUtil.debug(logTag, "resetAllToUnchecked,position:$lastPos")
        return lastPos
    }

    /**
     * Opens the slider row under a range group and ignores groups that are not TYPE_FOUR or are
     * already enabled. Thumb positions are percentages from 0 to 100 of the group's min-to-max
     * span, derived from the stored value or from defaults.
     */
    fun doRangeExpandGroup(groupIndex: Int) {
        val group = deviceStateItems[groupIndex] as RangeDeviceState
        if (group.position != DeviceStateBase.TYPE_FOUR || group.enabled) return
        group.enabled = true
        val saved = group.stateValue
        LogUtil.debug(logTag, "doRangeExpandGroup:stateValue=$saved")
        //先disable所有其他项，然后显示这个范围值（根据actionType来判断，可能有一个值，或者两个）
        val lastPos = resetAllToUnchecked(group)
        val minPosition: Float
        val maxPosition: Float
        // With no stored value, the full span becomes the condition and the minimum becomes the
        // action value. It is saved at once, so an open slider always has a working item.
        if (TextUtils.isEmpty(saved)) {
            //范围值并不存在，就用最大最小值
            group.stateValue = if (actionType == AddAutoSceneFragment.conditionType) ("v>=" + group.minNumber
                    + "&&v<=" + group.maxNumber) else group.minNumber.toString()
            minPosition = 0F
            maxPosition = 100F
            addDeviceSceneItem(group.key, group.value, group.stateValue!!)
            if (lastPos != -1) {
                deviceStateAdapter.notifyItemChanged(lastPos)
            }
        } else if (actionType == AddAutoSceneFragment.conditionType) {
            //显示两个选项
            //如果是condition
            //根据格式解析value1-value2&&value3-value4
            var min = 0f
            var max = 0f
            val expression = ExpressionParser.parse(saved!!)
            if (expression != null) {
                // Two or more sub-expressions are read as lower then upper bound, while a single
                // one, as in v==22, puts both thumbs on the same value. If parsing yields null,
                // both stay 0 before conversion.
                if (expression.subExpressions.size >= 2) {
                    //这是&&形式
                    min = (expression.subExpressions[0] as ConstantExpression).value!!.toFloat()
                    max = (expression.subExpressions[1] as ConstantExpression).value!!.toFloat()
                } else {
                    //只有一个大于号或者小于号
                    max = (expression.subExpressions[0] as ConstantExpression).value!!.toFloat()
                    min = max
                }
            }

            // Example: with bounds 16 to 30, v>=20&&v<=25 gives (20-16)*100/14 ≈ 28.6 and
            // (25-16)*100/14 ≈ 64.3.
            minPosition = (min - group.minNumber) * 100f / (group.maxNumber - group.minNumber)
            maxPosition = (max - group.minNumber) * 100f / (group.maxNumber - group.minNumber)
            LogUtil.debug(
                "SEEKBAR",
                "min=$min,max=$max,progress1=$minPosition,progress2=$maxPosition"
            )
        } else {
            LogUtil.debug(logTag, "stateValue=$saved")
            // Actions hold one number: with bounds 16 to 30 and a stored 23, (23-16)*100/14 = 50,
            // and the second position is fixed at 100.
            minPosition =
                (saved!!.toFloat() - group.minNumber) * 100f / (group.maxNumber - group.minNumber)
            maxPosition = 100f
        }
        //我们需要在本范围项的下边，插入一个遍历项
        val childState = RangeChildDeviceState(
            group.minNumber, group.maxNumber,
            if (actionType == AddAutoSceneFragment.conditionType) HorizontalSeekBar.MODE_RANGE else HorizontalSeekBar.MODE_SINGLE,
            minPosition, maxPosition, group
        )
        childState.position = DeviceStateBase.TYPE_FIVE
        // The detail row goes directly after its group, which is the position doRangeCollapseGroup
        // removes by index.
        deviceStateItems.add(groupIndex + 1, childState)
        if (::deviceStateAdapter.isInitialized) {
            // Only notifies once initData2 has created the adapter; both the new row and the group
            // row refresh so the group shows as enabled.
            deviceStateAdapter.notifyItemRangeInserted(groupIndex + 1, 1)
            deviceStateAdapter.notifyItemRangeChanged(groupIndex, 2)
        }
    }

    /**
     * Closes the slider row by removing whatever row follows the group. The stored stateValue and
     * working item are kept, so collapsing does not undo the chosen range.
     */
    private fun doRangeCollapseGroup(groupIndex: Int) {
        val group = deviceStateItems[groupIndex] as RangeDeviceState
        group.enabled = false
        //我们需要将其下一个项进行删除
        if (deviceStateItems.size > groupIndex + 1) {
            deviceStateItems.removeAt(groupIndex + 1)
            if (::deviceStateAdapter.isInitialized) {
                deviceStateAdapter.notifyItemChanged(groupIndex)
                deviceStateAdapter.notifyItemRangeRemoved(groupIndex + 1, 1)
            }
        }
    }

    /**
     * Opens the choice list under an enum group, only for an unexpanded TYPE_ONE group with
     * children. If nothing was chosen yet, the first child is selected, other groups cleared and
     * its value saved, so an open list always has a working item.
     */
    private fun doEnumExpandGroup(groupIndex: Int) {
        LogUtil.debug(logTag, "doEnumExpandGroup:$groupIndex")
        val group = deviceStateItems[groupIndex] as EnumDeviceState
        if (group.position != DeviceStateBase.TYPE_ONE || group.expanded) return
        if (group.children != null && group.children!!.size > 0) {
            //1、已有个数根据actionValue来定
            var lastPos = -1
            if (TextUtils.isEmpty(group.actionValue)) {
                //使第一个成为选择项并未来保存
                lastPos = resetAllToUnchecked(group.children!!.first())
                group.children!!.first().checked = true
                group.actionValue = group.children!!.first().actionKey
                val first = group.children!!.first()
                addDeviceSceneItem(first.key, first.value, enumSceneValue(first))
            }
            group.expanded = true
            //2、生成一个新项（type=GROUP）
            val newItem = DeviceStateList()
            newItem.label = (group.label)
            newItem.key = (group.key)
            newItem.value = (group.value)
            newItem.position = DeviceStateBase.TYPE_TWO
            newItem.mStates = (group.children!!)
            deviceStateItems.add(groupIndex + 1, newItem)
            if (::deviceStateAdapter.isInitialized) {
                if (lastPos != -1) {
                    deviceStateAdapter.notifyItemChanged(lastPos)
                }
                deviceStateAdapter.notifyItemRangeInserted(groupIndex + 1, 1)
                deviceStateAdapter.notifyItemRangeChanged(groupIndex, 2)
            }
        }
    }

    /**
     * Posted to the UI thread and skipped when the fragment has no activity. Only an expanded
     * TYPE_ONE group with children collapses, by removing the row after it; its selection and
     * working item remain.
     */
    private fun doEnumCollapseGroup(groupIndex: Int) {
        activity?.run {
            this.runOnUiThread(Runnable {
                LogUtil.debug(logTag, "doEnumCollapseGroup")
                val group = deviceStateItems[groupIndex] as EnumDeviceState
                if (group.position != DeviceStateBase.TYPE_ONE || !group.expanded) return@Runnable
                if (group.children == null || group.children!!.size <= 0) return@Runnable
                group.expanded = false
                if (deviceStateItems.size > groupIndex + 1) {
                    deviceStateItems.removeAt(groupIndex + 1)
                    if (::deviceStateAdapter.isInitialized) {
                        deviceStateAdapter.notifyItemChanged(groupIndex)
                        deviceStateAdapter.notifyItemRangeRemoved(groupIndex + 1, 1)
                    }
                }
            })
        }
    }

    /**
     * Builds the stored value for an enum choice: actionValue 1 gives v==1, or plain 1 when
     * actionType equals AddAutoSceneFragment.actionType. The toInt conversion runs first in every
     * mode, so actionValue must be non-null integer text.
     */
    private fun enumSceneValue(item: EnumDeviceState): String {
        var actionValue = "v==" + item.actionValue!!.toInt()
        if (actionType == AddAutoSceneFragment.actionType) {
            actionValue = item.actionValue!!
        }
        return actionValue
    }

    /**
     * Clears other groups, checks only this item among its siblings, copies a non-empty actionKey
     * onto the parent and writes the item. Without a parent group nothing is checked or saved,
     * although other groups are still cleared.
     */
    private fun onEnumChildChecked(item: EnumDeviceState) {
        LogUtil.debug(logTag, "onEnumChildChecked,item=$item")
        val parent = findParentGroup(item)
        val parentPos = deviceStateItems.indexOf(parent)
        //进行自己的选中
        val lastPos = resetAllToUnchecked(item)
        LogUtil.debug(logTag, "lastSelected=$lastPos")
        if (parent != null) {
            var parent: EnumDeviceState = parent as EnumDeviceState
            for (i in parent.children!!.indices) {
                parent.children!![i].checked = (parent.children!![i] == item)
            }
            //设置ActionValue
            val actionValue = enumSceneValue(item)
            if (!TextUtils.isEmpty(item.actionKey)) {
                parent.actionValue = item.actionKey
            }
            if (lastPos != -1) {
                deviceStateAdapter.notifyItemChanged(lastPos)
            }
            addDeviceSceneItem(item.key, item.value, actionValue)
        }
    }

    /**
     * Handles a bool toggle on the UI thread and is skipped without an activity. Other groups are
     * cleared, then the parent's actionValue is set from the item, prefixed with v== for
     * conditions, and saved; the parent cast throws if the item has no group.
     */
    private fun onBooleanGroupChecked(item: EnumDeviceState) {
        activity?.run {
            this.runOnUiThread(Runnable {
                LogUtil.debug(logTag, "onBooleanGroupChecked:" + item.actionValue)
                val parent = findParentGroup(item) as EnumDeviceState
                val lastPos = resetAllToUnchecked(item)
                val parentPos = deviceStateItems.indexOf(parent)
                if (lastPos != -1) {
                    deviceStateAdapter.notifyItemChanged(lastPos)
                }
                deviceStateAdapter.notifyItemChanged(parentPos)
                //设置ActionValue
                parent.actionValue =
                    if (actionType == AddAutoSceneFragment.conditionType) "v==" + item.actionValue else item.actionValue
                addDeviceSceneItem(parent.key, parent.value, parent.actionValue!!)
            })
        }

    }

    /**
     * Replaces the scene's conditions or actions, chosen by actionType, with the given items. It
     * clears first, so an empty list empties the scene's list; if that list is null, nothing is
     * written. The resulting reference is only logged.
     */
    private fun saveSceneItems(sceneItems: List<Scene.DeviceControlItem>) {
        val source =
            if (actionType == AddAutoSceneFragment.conditionType) {
                //设备条件
                if (scene?.conditions?.deviceCondition == null) {
                    scene?.conditions?.deviceCondition = Scene.DeviceCondition()
                } //保存时先清空
                scene?.conditions?.deviceCondition?.deviceStatus?.clear()
                for (item in sceneItems) {
                    scene?.conditions?.deviceCondition?.deviceStatus?.add(item)
                }
                scene?.conditions?.deviceCondition?.deviceStatus
            } else {
                scene?.actions?.deviceControl?.clear()
                for (item in sceneItems) {
                    scene?.actions?.deviceControl?.add(item)
                }
                scene?.actions?.deviceControl
            }
        LogUtil.debug(logTag, "保存:$source")
    }

    /**
     * Condition mode reads models from the device's capabilities and action mode from its
     * profiles. The profile read runs in both modes, and device must be non-null for either.
     * Returns the first model with the given key, or null.
     */
    private fun getProfileModel(profileKey: String): DeviceProfileUtil.ProfileModel? {
        LogUtil.debug(logTag, "getProfileModel:$profileKey")
        var list: List<DeviceProfileUtil.ProfileModel>? = DeviceProfileUtil.getProfileModels(device!!)
        if (actionType == AddAutoSceneFragment.conditionType) {
            list = DeviceProfileUtil.getProfileModelsFromCapabilities(device!!)
        }
        return list?.find {
            it.profileKey == profileKey
        }

    }

    /**
     * Delete removes only the item for this device and selectedKey, saves, and leaves through the
     * back arrow so the refresh event is also posted; cancel only dismisses.
     */
    private fun showDeleteDialog() {
        val alertDialog = AlertDialog()
        val bundle = Bundle()
        bundle.putString("title", resources.getString(R.string.text_delete_scene_condition_warnning))
        bundle.putString("leftButton", resources.getString(R.string.text_cancel))
        bundle.putString("rightButton", resources.getString(R.string.text_delete))
        bundle.putString("rightButtonColor", "#00D3FF")
        alertDialog.arguments = (bundle)
        alertDialog.show(fragmentManager, "alert")
        alertDialog.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onLeftClick() {
                alertDialog.dismiss()
            }

            override fun onRightClick() {
                alertDialog.dismiss()
                removeSceneItem(deviceId, selectedKey)
                saveSceneItems(sceneDeviceItems)
                view?.findViewById<CustomizedActionBarNew>(R.id.ab_edit_sceneitem)?.run {
                    this.getLeftArrow()?.performClick()
                }
            }
        })
    }

    /**
     * Reads arguments in dependency order: sceneId must be set before the scene lookup, and scene
     * before loadSceneDeviceItems, which reads it. A missing sceneId leaves the lateinit unset and
     * the lookup throws. An empty deviceId leaves device null, which later makes getProfileModel
     * throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("sceneId")?.let {
                sceneId = it
            }
        }
        arguments?.let {
            it.getString("deviceId")?.run {
                deviceId = this
                if (deviceId.isNotEmpty()) {
                    device = DeviceManager.instance.findFullDevice(deviceId)
                }
            }
        }
        arguments?.let {
            actionType = it.getInt("actionType")
        }
        arguments?.let {
            it.getString("selectedKey")?.let {
                this.selectedKey = it
            }
        }
        val originalScene = SceneManager.instance.findScene(sceneId)
        scene = SceneManager.instance.prepareTmpScene(originalScene)
        sceneDeviceItems = loadSceneDeviceItems()
        LogUtil.debug(
            logTag,
            "$sceneId----$device---$actionType\n"
        )
    }

}

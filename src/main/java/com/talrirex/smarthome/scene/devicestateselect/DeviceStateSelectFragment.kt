/*
 * Lets the user choose one state of one device and records it in a temporary scene, either as a
 * device-control action or as a device-status condition, depending on the actionType argument.
 * onCreate reads the device, the scene and the mode from the fragment arguments. initData2 turns
 * the device profile into a flat list of group rows (enum, bool, int) that feeds a RecyclerView
 * adapter. Expanding a group inserts one child row right after it, and choosing a value clears
 * every other group's choice through resetAllToUnchecked, so selectedItem holds at most one
 * pending item. The right action-bar button is enabled only while that item exists; tapping it
 * writes the item into the scene and goes back.
 */
package com.talrirex.smarthome.scene.devicestateselect

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.raltevio.elink.type.Scene
import com.raltevio.elink.type.Device
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBarNew
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.ExpressionParser
import com.talrirex.smarthome.manager.event.RefreshEvent
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.SceneManager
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

import org.greenrobot.eventbus.EventBus

/**
 * The adapter reports user actions through its listener, and the handlers below change stateItems
 * and the matching notify calls together. Every insert or removal must be reported at the same
 * index, or the RecyclerView falls out of step with the list.
 */
class DeviceStateSelectFragment : BaseFragment(R.layout.fragment_device_state_select) {

    /**
     * Becomes true only after the right menu confirms a choice, and isBackHandled returns it.
     */
    private var editing = false
    private val TAG = "DeviceStateSelectFragment"
    /**
     * Stays null when the deviceId argument is empty or unknown, and initData2 then shows a toast
     * and stops before the adapter is created.
     */
    private var device: Device? = null
    /**
     * A flat list of rows. Each group row (TYPE_ONE enum, TYPE_THREE bool, TYPE_FOUR int) may be
     * followed by exactly one child row: a DeviceStateList (TYPE_TWO) after an expanded enum
     * group, or a RangeChildDeviceState (TYPE_FIVE) after an enabled int group.
     */
    private val stateItems: MutableList<DeviceStateBase> = ArrayList()
    private var sceneId: String? = null
    /**
     * Read with getInt in onCreate, so a missing argument gives 0. Comparing it with
     * AddAutoSceneFragment.conditionType picks condition mode, with expressions such as "v==1",
     * over action mode, which stores raw values.
     */
    private var actionType: Int? = null
    private lateinit var deviceStateAdapter: DeviceStateAdapter
    /**
     * A copy of the scene's existing control or status entries, taken in onCreate by
     * getSceneItems.
     */
    private var sceneItems: MutableList<Scene.DeviceControlItem> = mutableListOf()
    /**
     * Holds whatever SceneManager.prepareTmpScene returns, and updateSceneItem edits this object
     * in place.
     */
    private var scene: Scene? = null
    /**
     * The single choice that has not yet been saved. addDeviceSceneItem replaces it, and
     * removeSceneItem clears it only when its device id and status key match.
     */
    private var selectedItem: Scene.DeviceControlItem? = null

    /**
     * Runs on the UI thread. It hides the option row under an expanded TYPE_ONE group by removing
     * the row just after it, and only when the group has at least one child. Bool groups and
     * groups that are already collapsed are left as they are.
     */
    private fun collapseGroup(position: Int) {
        activity?.runOnUiThread {
            LogUtil.debug(TAG, "doEnumCollapseGroup")
            val child: EnumDeviceState = stateItems[position] as EnumDeviceState
            if (child.position == DeviceStateBase.TYPE_ONE) {
                if (child.expanded && child.children != null) {
                    if (child.children!!.size > 0) {
                        child.expanded = false
                        // Checks the bound because the child row always sits at position + 1. With
                        // nothing after the group, only the flag changes.
                        if (stateItems.size > position + 1) {
                            stateItems.removeAt(position + 1)
                            if (this::deviceStateAdapter.isInitialized) {
                                deviceStateAdapter.notifyItemChanged(position)
                                deviceStateAdapter.notifyItemRangeRemoved(position + 1, 1)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Assumes the row at position is a RangeDeviceState, and the cast throws otherwise. It clears
     * enabled and drops whatever row follows, which is expected to be the slider row, without
     * checking its type.
     */
    private fun collapseRangeGroup(position: Int) {
        (stateItems[position] as RangeDeviceState).enabled = false
        if (stateItems.size > position + 1) {
            stateItems.removeAt(position + 1)
            if (this::deviceStateAdapter.isInitialized) {
                deviceStateAdapter.notifyItemChanged(position)
                deviceStateAdapter.notifyItemRangeRemoved(position + 1, 1)
            }
        }
    }

    /**
     * Opens a TYPE_ONE group by inserting a DeviceStateList after it. If the group has no value
     * yet, its first option becomes the pending item and any other group's choice is cleared. An
     * already expanded group, a bool group and a group with no children do nothing.
     */
    private fun expandEnumGroup(position: Int) {
        var groupPosition = position
        LogUtil.debug(TAG, "doEnumExpandGroup:$position")
        val group = stateItems[position] as EnumDeviceState
        if (group.position == DeviceStateBase.TYPE_ONE && !group.expanded && group.children != null) {
            if (group.children!!.size > 0) {
                val children = group.children!!
                val lastSelected: Int
                // When the group already carries a value, no other group is reset, so lastSelected
                // stays -1 and nothing else is collapsed.
                if (TextUtils.isEmpty(group.actionValue)) {
                    // Nothing selected yet: select the first option by default
                    lastSelected = resetAllToUnchecked(children[0])
                    children[0].checked = true
                    group.actionValue = children[0].label
                    // toInt throws if the first option's value is not an integer. For example, an
                    // actionValue of "2" gives "v==2" unless actionType equals
                    // AddAutoSceneFragment.actionType, where the raw "2" is kept.
                    var value = "v==${children[0].actionValue!!.toInt()}"
                    if (actionType == AddAutoSceneFragment.actionType) {
                        value = children[0].actionValue!!
                    }
                    addDeviceSceneItem(group.key, group.value, value)
                } else {
                    lastSelected = -1
                }
                group.expanded = true
                val childList = DeviceStateList()
                childList.label = group.label
                childList.key = group.key
                childList.value = group.value
                childList.position = DeviceStateBase.TYPE_TWO
                childList.mStates = children
                // resetAllToUnchecked returns only the last group it cleared, and that group's
                // open child row is closed here before the new one is inserted.
                if (lastSelected != -1) {
                    val model = stateItems[lastSelected]
                    LogUtil.debug(TAG, "doEnumExpandGroup:" + model + "---lastSelected=" + lastSelected + "---" + stateItems.size)
                    if (model is EnumDeviceState) {
                        LogUtil.debug(TAG, "doEnumExpandGroup:-EnumDeviceStateModel--" + model.expanded + "--size=" + stateItems.size)
                        if (!model.expanded) {
                            LogUtil.debug(TAG, "需要全部更新")
                            deviceStateAdapter.notifyItemChanged(lastSelected)
                        } else {
                            model.expanded = false
                            stateItems.removeAt(lastSelected + 1)
                            deviceStateAdapter.notifyItemChanged(lastSelected)
                            deviceStateAdapter.notifyItemRangeRemoved(lastSelected + 1, 1)
                            // Removing a row above the target moves the target up one place. For
                            // example, with the group at 5 and an expanded group at 2, row 3 is
                            // removed, the group is now at 4, and the option list goes in at 5.
                            if (lastSelected < groupPosition) {
                                groupPosition--
                            }
                        }
                    } else if (model is RangeDeviceState && stateItems.size > lastSelected + 1) {
                        LogUtil.debug(TAG, "doEnumExpandGroup:-RangeGroupDeviceStateModel")
                        if (model.enabled) {
                            model.enabled = false
                            stateItems.removeAt(lastSelected + 1)
                            deviceStateAdapter.notifyItemChanged(lastSelected)
                            deviceStateAdapter.notifyItemRangeRemoved(lastSelected + 1, 1)
                            if (lastSelected < groupPosition) {
                                groupPosition--
                            }
                        } else {
                            deviceStateAdapter.notifyItemRangeChanged(lastSelected, 2)
                        }
                    } else if (model is EnumDeviceState && model.position == DeviceStateBase.TYPE_THREE) {
                        deviceStateAdapter.notifyItemChanged(lastSelected)
                    }
                }
                // The child row must go directly after its group, because collapseGroup and the
                // reset code always remove position + 1.
                stateItems.add(groupPosition + 1, childList)
                if (this::deviceStateAdapter.isInitialized) {
                    deviceStateAdapter.notifyItemRangeInserted(groupPosition + 1, 1)
                    // Redraws both the group row, so its expanded look shows, and the newly
                    // inserted row.
                    deviceStateAdapter.notifyItemRangeChanged(groupPosition, 2)
                }
            }
        }
    }

    /**
     * Clears the selection of every group that does not contain [item] and
     * returns the position of the last group that was reset, or -1.
     */
    fun resetAllToUnchecked(item: DeviceStateBase): Int {
        LogUtil.debug(TAG, "resetAllToUnchecked()")
        // Holds the index of the last row cleared. Each later match overwrites it, so with two
        // cleared rows at 0 and 3 the result is 3.
        var position = -1
        for (index in 0 until stateItems.size) {
            val deviceStateBase = stateItems[index]
            if (deviceStateBase is EnumDeviceState &&
                (deviceStateBase.position == DeviceStateBase.TYPE_ONE || deviceStateBase.position == DeviceStateBase.TYPE_THREE)
            ) {
                // Group rows must carry a non-null children list, or this throws. Skipping the
                // group that owns item keeps the caller's own group untouched.
                val aa = deviceStateBase.children!!
                if (aa.contains(item)) {
                    continue
                }

                val children = deviceStateBase.children!!
                var unCheckedChild: EnumDeviceState? = null
                var needResetActionValue = false
                // Unchecks every child, but remembers only the last checked one for
                // removeSceneItem.
                for (i in 0 until children.size) {
                    if (children[i].checked) {
                        unCheckedChild = children[i]
                        needResetActionValue = true
                    }
                    children[i].checked = false
                }
                // A group with nothing checked is not counted and leaves position unchanged.
                if (!needResetActionValue) continue
                LogUtil.debug(TAG, "找到了选中的item=$unCheckedChild")
                removeSceneItem(unCheckedChild!!.key, unCheckedChild.value)

                deviceStateBase.actionValue = null
                LogUtil.debug(TAG, "清空:mActionValue=${deviceStateBase.value}---" + deviceStateBase.expanded)
            } else {
                // Other rows, such as child rows and enum options, are skipped. An int group is
                // skipped when its value, the property key, equals item.value, so a range group
                // never clears itself when passed as item.
                if (deviceStateBase !is RangeDeviceState || deviceStateBase.value == item.value) {
                    continue
                }
                // An int group with no stored value counts as unselected and is not reported.
                if (TextUtils.isEmpty(deviceStateBase.stateValue)) {
                    continue
                }
                deviceStateBase.stateValue = null
                LogUtil.debug(TAG, "清空:mActionValue=${deviceStateBase.stateValue}--" + deviceStateBase.enabled)
                removeSceneItem(deviceStateBase.key, deviceStateBase.value)
            }
            // The index is taken before any rows are removed, because this method only clears
            // flags and values and never changes stateItems.
            position = index
        }

        LogUtil.debug(TAG, "resetAllToUnchecked,position:$position")
        return position
    }

    /**
     * Saves item into the scene. In action mode it goes into actions.deviceControl, and in
     * condition mode into conditions.deviceCondition.deviceStatus. An existing entry with the same
     * deviceId and statusKey is removed first, so each device property appears at most once. With
     * a null item nothing is added.
     */
    private fun updateSceneItem(item: Scene.DeviceControlItem?) {
        if (actionType != AddAutoSceneFragment.conditionType) {
            if (item != null) {
                val oldItem =
                    scene?.actions?.deviceControl?.find { it.deviceId == item.deviceId && it.statusKey == item.statusKey }
                if (oldItem != null) {
                    scene?.actions?.deviceControl?.remove(oldItem)
                }
                scene?.actions?.deviceControl?.add(item)
            }
            LogUtil.debug(TAG, "保存:" + scene?.actions?.deviceControl)
        } else {
            // Creates the condition container on demand, so the lookup and add below have a list
            // to work on when the scene has no device condition yet.
            if (scene?.conditions?.deviceCondition == null) {
                scene?.conditions?.deviceCondition = Scene.DeviceCondition()
            }
            if (item != null) {
                val oldItem =
                    scene?.conditions?.deviceCondition?.deviceStatus?.find { it.deviceId == item.deviceId && it.statusKey == item.statusKey }
                if (oldItem != null) {
                    scene?.conditions?.deviceCondition?.deviceStatus?.remove(oldItem)
                }
                scene?.conditions?.deviceCondition?.deviceStatus?.add(item)
            }
            LogUtil.debug(TAG, "保存:" + scene?.conditions?.deviceCondition?.deviceStatus)
        }
    }

    /**
     * Both ids are required: the !! operators throw if either is null. Each call replaces
     * selectedItem, so only the latest choice is saved.
     */
    private fun addDeviceSceneItem(deviceId: String?, propName: String?, propValue: String) {
        LogUtil.debug(TAG, "addDeviceSceneItem,deiviceId=$deviceId")
        LogUtil.debug(TAG, "addDeviceSceneItem，添加之前:" + selectedItem)
        view?.findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select)?.getRightMenu()?.isEnabled = true
        selectedItem = Scene.DeviceControlItem(
            deviceId!!,
            propName!!,
            propValue
        )
        updateRightMenu()
        LogUtil.debug(TAG, "addDeviceSceneItem，添加之后:" + selectedItem)
    }

    /**
     * Keeps the right menu's enabled state in step with whether a choice is pending.
     */
    private fun updateRightMenu() {
        view?.findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select)?.getRightMenu()?.isEnabled = selectedItem != null
    }

    /**
     * Sends both action-bar buttons to onClick and shows the right menu, disabled until
     * addDeviceSceneItem runs.
     */
    override fun initView2() {
        LogUtil.debug(TAG, "initView()")
        requireView().findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select).getLeftArrow()?.setOnClickListener(this)
        requireView().findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select).getRightMenu()?.setOnClickListener(this)
        requireView().findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select).setRightMenuVisiable(View.VISIBLE)
        val rightMenu = requireView().findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select).getRightMenu() as TextView
        rightMenu.isEnabled = false
        device?.let {
            view?.findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select)
                ?.setTitle(it.aliasName)
        }
    }

    /**
     * Builds stateItems from the device profile, creates the adapter, wires its listener, and
     * attaches everything to the RecyclerView. When the device is missing it returns before
     * deviceStateAdapter is set, which is why other methods test isInitialized.
     */
    override fun initData2() {
        if (device == null) {
            showToast("设备不存在")
            EventBus.getDefault().post(RefreshEvent(1))
            return
        }
        stateItems.clear()
        // Condition mode takes its models from the device capabilities in place of the default
        // profile models. Either result must be non-null, because the loop below uses !!.
        var profileModels = DeviceProfileUtil.getProfileModels(device!!)
        if (actionType == AddAutoSceneFragment.conditionType) {
            profileModels =
                DeviceProfileUtil.getProfileModelsFromCapabilities(device!!)
        }
        // Only the "enum", "bool" and "int" profile types produce rows, and any other type is left
        // out of the list.
        for (profileModel in profileModels!!) {
            when (profileModel.profileType) {
                "enum", "bool" -> {
                    val parent = EnumDeviceState()
                    val name = profileModel.profileName
                    val elinkId = profileModel.deviceId
                    val propName = profileModel.profileKey
                    parent.label = name
                    parent.key = elinkId
                    parent.value = propName
                    parent.position = DeviceStateBase.TYPE_ONE
                    // Bool properties share EnumDeviceState but use TYPE_THREE, which
                    // expandEnumGroup and collapseGroup ignore. Their options are chosen through
                    // onSwitchChanged and onDeviceStateChanged.
                    if (profileModel.profileType == "bool") {
                        parent.position = DeviceStateBase.TYPE_THREE
                    }
                    parent.expanded = false
                    val mulIt = ArrayList<EnumDeviceState>()
                    val profileValue = profileModel.profileValue
                    // Each profileValue entry becomes one option row of type TYPE_TWO with the
                    // same device id, property key and label as its group. All options start
                    // unchecked.
                    for (entry in profileValue.entries) {
                        val sub = EnumDeviceState(
                            elinkId,
                            DeviceStateBase.TYPE_TWO,
                            propName,
                            name,
                            entry.value,
                            entry.key,
                            false,
                            false,
                            null
                        )
                        mulIt.add(sub)
                    }
                    parent.children = mulIt
                    stateItems.add(parent)
                }

                "int" -> {
                    val rangeBean = RangeDeviceState()
                    val name = profileModel.profileName
                    val elinkId = profileModel.deviceId
                    val propName = profileModel.profileKey
                    rangeBean.label = name
                    rangeBean.key = elinkId
                    rangeBean.value = propName
                    rangeBean.position = DeviceStateBase.TYPE_FOUR
                    // The "min" and "max" entries must exist and parse as integers, or this
                    // throws. They bound both the slider and the percentage math in
                    // expandRangeGroup.
                    rangeBean.minNumber = profileModel.profileValue["min"]!!.toInt()
                    rangeBean.maxNumber = profileModel.profileValue["max"]!!.toInt()
                    rangeBean.unit = profileModel.profileUnit
                    rangeBean.enabled = false
                    stateItems.add(rangeBean)
                }
            }
        }
        // actionType must have been set from the arguments in onCreate, because the !! throws on
        // null.
        deviceStateAdapter = DeviceStateAdapter(requireContext(), stateItems, actionType!!)
        deviceStateAdapter.attachRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_device_state))
        // divider is lateinit. This guard adds the decoration only once, so calling initData2
        // again does not stack dividers.
        if (!this::divider.isInitialized) {
            divider = DividerDecoration(requireContext())
            requireView().findViewById<RecyclerView>(R.id.recycler_device_state).addItemDecoration(divider)
        }

        deviceStateAdapter.setOnDeviceStateActionListener(object : DeviceStateAdapter.OnDeviceStateActionListener {
            // A tap on an open int group closes its slider row.
            override fun onGroupClick(position: Int) {
                collapseRangeGroup(position)
            }

            // Handles a bool option being toggled. Other groups are cleared and the last one is
            // closed. A check stores the option as the pending item, and an uncheck drops it
            // through removeSceneItem.
            override fun onDeviceStateChanged(item: EnumDeviceState) {
                LogUtil.debug(TAG, "onBooleanSingleChecked:${item.actionValue}---${item.checked}")
                // The cast throws when no TYPE_ONE or TYPE_THREE group owns the item, because
                // findParentGroup then returns null.
                val parent: EnumDeviceState = findParentGroup(item) as EnumDeviceState
                val index = resetAllToUnchecked(item)
                if (index != -1) {
                    val model = stateItems[index]
                    if (model is EnumDeviceState) {
                        if (model.expanded) {
                            model.expanded = false
                            stateItems.removeAt(index + 1)
                            deviceStateAdapter.notifyItemChanged(index)
                            deviceStateAdapter.notifyItemRangeRemoved(index + 1, 1)
                        } else {
                            deviceStateAdapter.notifyItemChanged(index)
                        }
                    }
                    if (model is RangeDeviceState && stateItems.size > index + 1) {
                        if (model.enabled) {
                            model.enabled = false
                            stateItems.removeAt(index + 1)
                            deviceStateAdapter.notifyItemChanged(index)
                            deviceStateAdapter.notifyItemRangeRemoved(index + 1, 1)
                        } else {
                            deviceStateAdapter.notifyItemChanged(index)
                        }
                    } else if (model is EnumDeviceState && model.position == DeviceStateBase.TYPE_THREE) {
                        LogUtil.debug(TAG, "是boolean,清空")
                        deviceStateAdapter.notifyItemChanged(index)
                    }
                }
                // In condition mode an option value of 1 is stored as "v==1". In action mode the
                // raw value is stored.
                if (item.checked) {
                    parent.actionValue =
                        if (actionType == AddAutoSceneFragment.conditionType) {
                            "v==${item.actionValue}"
                        } else {
                            item.actionValue
                        }
                    addDeviceSceneItem(parent.key, parent.value, parent.actionValue!!)
                } else {
                    removeSceneItem(parent.key, parent.value)
                }
                // Looks the parent up again by identity, because the collapse above may have moved
                // its index.
                val index1 = stateItems.indexOf(parent)
                LogUtil.debug(TAG, "是boolean,$index1---更新这个")
                deviceStateAdapter.notifyItemChanged(index1)
            }

            // Turns slider values into the group's stateValue and makes it the pending item. Other
            // groups are cleared, but their open rows are not collapsed here.
            override fun onRangeValuesChanged(item: RangeChildDeviceState, min: Int, max: Int) {
                LogUtil.debug(TAG, "rangeChildSlide:$min--$max")
                resetAllToUnchecked(item)
                LogUtil.debug("SEEKBAR1", "setMessageListener:$min---$max")

                val parentDevice = item.parent
                if (parentDevice == null) {
                    return
                }
                val index = stateItems.indexOf(parentDevice)
                // For example, min 20 and max 30 give "v>=20&&v<=30" in condition mode, and min ==
                // max == 25 gives "v==25". In action mode only min is kept, as "20".
                parentDevice.stateValue =
                    if (actionType == AddAutoSceneFragment.conditionType) {
                        if (min == max) {
                            "v==${min}"
                        } else {
                            "v>=" + min + "&&v<=" + max
                        }
                    } else {
                        min.toString()
                    }
                deviceStateAdapter.notifyItemChanged(index)
                addDeviceSceneItem(parentDevice.key, parentDevice.value, parentDevice.stateValue!!)
            }

            // A tap on a closed int group opens its slider row.
            override fun onItemClick(position: Int) {
                expandRangeGroup(position)
            }

            // Like onDeviceStateChanged but run on the UI thread. The switch's value always
            // becomes the pending item, even when it is switched off, so there is no remove path.
            override fun onSwitchChanged(item: EnumDeviceState) {
                activity?.runOnUiThread {
                    LogUtil.debug(TAG, "onBooleanGroupChecked:${item.actionValue}")
                    val parent = findParentGroup(item) as EnumDeviceState
                    val index = resetAllToUnchecked(item)
                    if (index != -1) {
                        val model = stateItems[index]
                        if (model is EnumDeviceState) {
                            if (model.expanded) {
                                model.expanded = false
                                stateItems.removeAt(index + 1)
                                deviceStateAdapter.notifyItemChanged(index)
                                deviceStateAdapter.notifyItemRangeRemoved(index + 1, 1)
                            } else {
                                deviceStateAdapter.notifyItemChanged(index)
                            }
                        }
                        if (model is RangeDeviceState && stateItems.size > index + 1) {
                            if (model.enabled) {
                                model.enabled = false
                                stateItems.removeAt(index + 1)
                                deviceStateAdapter.notifyItemChanged(index)
                                deviceStateAdapter.notifyItemRangeRemoved(index + 1, 1)
                            } else {
                                deviceStateAdapter.notifyItemChanged(index)
                            }
                        } else if (model is EnumDeviceState && model.position == DeviceStateBase.TYPE_THREE) {
                            LogUtil.debug(TAG, "是boolean,清空")
                            deviceStateAdapter.notifyItemChanged(index)
                        }
                    }
                    parent.actionValue =
                        if (actionType == AddAutoSceneFragment.conditionType) {
                            "v==${item.actionValue}"
                        } else {
                            item.actionValue
                        }
                    addDeviceSceneItem(parent.key, parent.value, parent.actionValue!!)

                    val index1 = stateItems.indexOf(parent)
                    LogUtil.debug(TAG, "是boolean,$index1---更新这个")
                    deviceStateAdapter.notifyItemChanged(index1)
                }
            }

            // A tap on an expanded enum group closes its option list.
            override fun onChildClick(position: Int) {
                collapseGroup(position)
            }

            // Handles a tap on one option of an expanded enum group. The tapped option becomes the
            // only checked one, its label is shown on the group, and its value becomes the pending
            // item.
            override fun onItemSelected(item: EnumDeviceState) {
                LogUtil.debug(TAG, "onEnumChildChecked,item=$item")
                val group = findParentGroup(item)
                val parentIndex = stateItems.indexOf(group)
                // Clears the choice in every other group. The groups' open rows stay as they are,
                // because the result is only logged.
                val unCheckedPosition = resetAllToUnchecked(item)
                LogUtil.debug(TAG, "lastSelected=$unCheckedPosition")
                if (group != null) {
                    val parent = group as EnumDeviceState
                    val child = parent.children!!
                    for (i in 0 until child.size) {
                        child[i].checked = child[i] == item
                    }
                    // toInt throws for a non-integer value. For example, "3" gives "v==3", and
                    // when actionType equals AddAutoSceneFragment.actionType the raw "3" is used.
                    var value = "v==${item.actionValue!!.toInt()}"
                    if (actionType == AddAutoSceneFragment.actionType) {
                        value = item.actionValue!!
                    }
                    if (!TextUtils.isEmpty(item.label)) {
                        parent.actionValue = item.label
                    }

                    deviceStateAdapter.notifyItemChanged(parentIndex)
                    addDeviceSceneItem(item.key, item.value, value)
                }
            }

            // A tap on a collapsed enum group opens its option list.
            override fun onPositionChanged(position: Int) {
                expandEnumGroup(position)
            }
        })
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_device_state).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_device_state).adapter = deviceStateAdapter
    }

    /**
     * Opens a closed TYPE_FOUR group by inserting a slider row after it. Other groups' choices are
     * cleared and the last one cleared is closed. A group with no stored value gets a default that
     * becomes the pending item. The slider starts from the stored value turned into percent
     * positions.
     */
    fun expandRangeGroup(position: Int) {
        var groupPosition = position
        val parent = stateItems[position] as RangeDeviceState
        if (parent.position == DeviceStateBase.TYPE_FOUR) {
            if (!parent.enabled) {
                parent.enabled = true
                val stateValue = parent.stateValue
                LogUtil.debug("SEEKBAR", "doRangeExpandGroup:stateValue=$stateValue")
                // Runs with parent itself, which is skipped by its own property key. The returned
                // index is the other group whose open row may need closing.
                val lastSelected = resetAllToUnchecked(parent)
                // These are slider positions in percent. With no stored value the range handles
                // start at 0 and 100.
                var progress1 = 0f
                var progress2 = 100f
                if (!TextUtils.isEmpty(stateValue)) {
                    if (actionType != AddAutoSceneFragment.conditionType) {
                        LogUtil.debug(TAG, "stateValue=$stateValue")
                        // Maps the stored value onto 0 to 100. For example, min 16, max 30 and
                        // stored value "23" give (23 - 16) * 100 / 14 = 50.
                        progress1 =
                            (stateValue!!.toFloat() - parent.minNumber) * 100f / (parent.maxNumber - parent.minNumber)
                    } else {
                        var min = 0f
                        var max = 0f
                        // A parse with two sub-expressions gives the lower and upper bounds. A
                        // single one, as from "v==25", puts both handles on the same value. A null
                        // parse leaves both at 0, which still goes through the percentage formula.
                        val subExpression = ExpressionParser.parse(stateValue!!)
                        if (subExpression != null) {
                            if (subExpression.subExpressions.size >= 2) {
                                min = subExpression.subExpressions[0].value!!.toFloat()
                                max = subExpression.subExpressions[1].value!!.toFloat()
                            } else {
                                max = subExpression.subExpressions[0].value!!.toFloat()
                                min = max
                            }
                        }
                        progress1 =
                            (min - parent.minNumber) * 100f / (parent.maxNumber - parent.minNumber)
                        progress2 =
                            (max - parent.minNumber) * 100f / (parent.maxNumber - parent.minNumber)
                        LogUtil.debug(
                            "SEEKBAR",
                            "min=$min,max=$max,progress1=$progress1,progress2=$progress2"
                        )
                    }
                    // Collapse the group whose selection was just cleared
                    if (lastSelected != -1) {
                        val model = stateItems[lastSelected]
                        if (model is EnumDeviceState) {
                            if (model.expanded) {
                                stateItems.removeAt(lastSelected + 1)
                                model.expanded = false
                                if (lastSelected < groupPosition) {
                                    groupPosition--
                                }
                                deviceStateAdapter.notifyItemChanged(lastSelected)
                                deviceStateAdapter.notifyItemRangeRemoved(lastSelected + 1, 1)
                            } else {
                                deviceStateAdapter.notifyItemChanged(lastSelected)
                            }
                        } else if (model is RangeDeviceState && stateItems.size > lastSelected + 1) {
                            if (model.enabled) {
                                stateItems.removeAt(lastSelected + 1)
                                model.enabled = false
                                if (lastSelected < groupPosition) {
                                    groupPosition--
                                }
                                deviceStateAdapter.notifyItemChanged(lastSelected)
                                deviceStateAdapter.notifyItemRangeRemoved(lastSelected + 1, 1)
                            } else {
                                deviceStateAdapter.notifyItemChanged(lastSelected)
                            }
                        } else if (model is EnumDeviceState && model.position == DeviceStateBase.TYPE_THREE) {
                            deviceStateAdapter.notifyItemChanged(lastSelected)
                        }
                    }
                } else {
                    // The default covers the whole range in condition mode, for example
                    // "v>=0&&v<=100" for 0 to 100, and the minimum in action mode.
                    parent.stateValue = if (actionType == AddAutoSceneFragment.conditionType) {
                        "v>=${parent.minNumber}&&v<=${parent.maxNumber}"
                    } else {
                        parent.minNumber.toString()
                    }

                    // Only a newly filled default is made pending here. When a stored value
                    // already exists, opening the slider does not change selectedItem.
                    addDeviceSceneItem(parent.key, parent.value, parent.stateValue!!)
                    // Collapse the group whose selection was just cleared
                    if (lastSelected != -1) {
                        val model = stateItems[lastSelected]
                        if (model is EnumDeviceState) {
                            if (!model.expanded) {
                                deviceStateAdapter.notifyItemChanged(lastSelected)
                            } else {
                                stateItems.removeAt(lastSelected + 1)
                                model.expanded = false
                                if (lastSelected < groupPosition) {
                                    groupPosition--
                                }
                                deviceStateAdapter.notifyItemChanged(lastSelected)
                                deviceStateAdapter.notifyItemRangeRemoved(lastSelected + 1, 1)
                            }
                        } else if (model is RangeDeviceState) {
                            if (!model.enabled) {
                                deviceStateAdapter.notifyItemChanged(lastSelected)
                            } else {
                                stateItems.removeAt(lastSelected + 1)
                                model.enabled = false
                                if (lastSelected < groupPosition) {
                                    groupPosition--
                                }
                                deviceStateAdapter.notifyItemChanged(lastSelected)
                                deviceStateAdapter.notifyItemRangeRemoved(lastSelected + 1, 1)
                            }
                        } else if (model is EnumDeviceState && model.position == DeviceStateBase.TYPE_THREE) {
                            deviceStateAdapter.notifyItemChanged(lastSelected)
                        }
                    }
                }
                // Condition mode uses a two-handle slider for a range, and action mode a single
                // handle.
                val mode = if (actionType == AddAutoSceneFragment.conditionType) {
                    HorizontalSeekBar.MODE_RANGE
                } else {
                    HorizontalSeekBar.MODE_SINGLE
                }
                val rangeChildBean = RangeChildDeviceState(
                    parent.minNumber,
                    parent.maxNumber,
                    mode,
                    progress1,
                    progress2,
                    parent
                )
                rangeChildBean.position = DeviceStateBase.TYPE_FIVE
                // groupPosition already takes into account a row removed above it, so the slider
                // lands directly under its group.
                stateItems.add(groupPosition + 1, rangeChildBean)
                if (this::deviceStateAdapter.isInitialized) {
                    deviceStateAdapter.notifyItemRangeInserted(groupPosition + 1, 1)
                    deviceStateAdapter.notifyItemRangeChanged(groupPosition, 2)
                }
            }
        }

    }

    /**
     * Does a linear search over group rows of TYPE_ONE or TYPE_THREE for the one whose children
     * contain item. It returns null when none does, and callers that cast the result then throw.
     */
    private fun findParentGroup(item: EnumDeviceState): DeviceStateBase? {
        stateItems.forEach {
            if (it is EnumDeviceState) {
                if (it.position == DeviceStateBase.TYPE_ONE || it.position == DeviceStateBase.TYPE_THREE) {
                    if (it.children!!.contains(item)) {
                        return it;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list holding the scene's current entries for this mode. In condition mode it
     * also creates the scene's deviceCondition if it is missing.
     */
    private fun getSceneItems(): MutableList<Scene.DeviceControlItem> {
        var list: MutableList<Scene.DeviceControlItem> = ArrayList()
        if (actionType != AddAutoSceneFragment.conditionType) {
            scene?.actions?.deviceControl?.let { list.addAll(it) }
        } else {
            if (scene?.conditions?.deviceCondition == null) {
                scene?.conditions?.deviceCondition = Scene.DeviceCondition()
            }

            scene?.conditions?.deviceCondition?.deviceStatus?.let { list.addAll(it) }
        }
        return list
    }

    /**
     * The left arrow goes back and posts RefreshEvent(1). The right menu saves the pending item
     * and then goes back through the same left-arrow path.
     */
    override fun onClick(p0: View?) {
        if (p0 == requireView().findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select).getLeftArrow()) {
            (activity as SceneActivity).onBackPressed()
            EventBus.getDefault().post(RefreshEvent(1))
        } else if (p0 == requireView().findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select).getRightMenu()) {

            // Set before the simulated back click, so isBackHandled already reports true when that
            // click runs.
            editing = true
            LogUtil.debug(TAG, "mEditSceneItems=$selectedItem")
            updateSceneItem(selectedItem)
            // Sends control through the left-arrow branch, so a save always ends with the same
            // back navigation and refresh event.
            requireView().findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select).getLeftArrow()?.performClick()
        }
    }

    /**
     * Must run before initView2 and initData2, because it fills device, scene and actionType,
     * which those methods read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sceneId = arguments?.getString("sceneId")
        var deviceId: String? = null;
        arguments?.let {
            deviceId = it.getString("deviceId")
        }
        if (!TextUtils.isEmpty(deviceId)) {
            // An empty or missing deviceId leaves device null, and initData2 then stops after a
            // toast.
            device = DeviceManager.instance.findFullDevice(deviceId!!)
        }
        scene = SceneManager.instance.findScene(sceneId)
        // Everything after this point works on the object that prepareTmpScene returns.
        scene = SceneManager.instance.prepareTmpScene(scene)
        arguments?.let {
            actionType = it.getInt("actionType")
        }
        sceneItems = getSceneItems()
        LogUtil.debug(TAG, "$actionType----$sceneItems")
    }

    /**
     * Created once, on the first successful initData2 call.
     */
    private lateinit var divider: DividerDecoration

    /**
     * Returns true only after a choice has been confirmed from the right menu.
     */
    override fun isBackHandled(): Boolean {
        return editing
    }

    /**
     * Drops the pending choice only when it belongs to this device id and property key. A choice
     * in another group stays pending.
     */
    private fun removeSceneItem(elinkId: String?, propName: String?) {
        val item = selectedItem
        if (item != null && item.deviceId == elinkId && item.statusKey == propName) {
            selectedItem = null
            updateRightMenu()
        }
    }
}

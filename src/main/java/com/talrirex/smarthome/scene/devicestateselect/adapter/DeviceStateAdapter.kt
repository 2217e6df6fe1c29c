/*
 * A RecyclerView adapter that shows a list of device-state models as five kinds of row: enum
 * groups, wheel pickers, two-way or single switches, range groups, and two-thumb range sliders.
 * Each model's own position field picks the row kind, and the same constants steer both inflation
 * and binding. Holders write the user's choice back into the bound model (checked flags) and
 * report it through OnDeviceStateActionListener, while the adapter itself never changes the list
 * or notifies it. attachRecyclerView must be called for the picker and slider rows to stop the
 * parent list from taking over their drags.
 */
package com.talrirex.smarthome.scene.devicestateselect.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.ExpressionParser
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.SubExpression
import com.talrirex.smarthome.scene.addautoscene.AddAutoSceneFragment
import com.talrirex.smarthome.scene.devicestateselect.model.DeviceStateBase
import com.talrirex.smarthome.scene.devicestateselect.model.DeviceStateList
import com.talrirex.smarthome.scene.devicestateselect.model.EnumDeviceState
import com.talrirex.smarthome.scene.devicestateselect.model.RangeChildDeviceState
import com.talrirex.smarthome.scene.devicestateselect.model.RangeDeviceState
import com.talrirex.smarthome.widget.HorizontalSeekBar
import com.talrirex.smarthome.widget.PickerView
import com.talrirex.smarthome.widget.SwitchButton
import com.talrirex.smarthome.widget.SwitchButtonGroup

/**
 * The items list is only read here, and its models are changed in place by the holders. actionType
 * is compared with AddAutoSceneFragment.conditionType to decide whether a range row's stored value
 * is parsed as an expression or shown as it is.
 */
class DeviceStateAdapter(val context:Context,private val items:List<DeviceStateBase>,val actionType:Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TAG="ActionAdapter"
    /**
     * Read at event time through a safe call, so events raised while it is null are dropped, and
     * setting it later takes effect without a rebind.
     */
    private var listener: OnDeviceStateActionListener? = null
    /**
     * While null, the touch listeners still return false but cannot stop the list from
     * intercepting drags.
     */
    private var recyclerView: RecyclerView? = null

    fun attachRecyclerView(view: RecyclerView) {
        recyclerView = view
    }

    fun setOnDeviceStateActionListener(callback: OnDeviceStateActionListener) {
        listener = callback
    }

    // Returns the part after the first '|', or the whole string with spaces removed
    private fun parseValue(format:String):String{
        // Spaces are removed before splitting, and the second piece is returned even when there
        // are more than two. For example "x | y | z" becomes "x|y|z", splits into three pieces,
        // and gives "y"; an input with no '|' comes back with only its spaces removed.
        var ret=format.replace(" ","")
        val items=ret.split("|")
        if(items.size>=2){
            ret=items[1]
        }
        return ret
    }
    override fun getItemCount(): Int {
        LogUtil.debug(TAG,"getItemCount()="+items.size)
        return items.size
    }

    /**
     * The view type is the model's position field, not its index in the list, so
     * onCreateViewHolder and onBindViewHolder have to agree on the same constant-to-holder
     * mapping.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].position
    }

    /**
     * Holder and model are cast to the classes that match the type constant. Any value other than
     * the four named types falls to the range-child branch, so such an item must be a
     * RangeChildDeviceState or the cast throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item=items[position]
        LogUtil.debug(TAG,"onBindViewHolder")
        when {
            item.position==DeviceStateBase.TYPE_ONE ->{
                val enumGroupHolder=holder as GroupViewHolder
                enumGroupHolder.bind(item as EnumDeviceState)
            }
            item.position==DeviceStateBase.TYPE_TWO ->{
                val enumChildHolder=holder as ChildViewHolder
                enumChildHolder.bind(item as DeviceStateList)
            }
            item.position==DeviceStateBase.TYPE_THREE->{
                val booleanGroupHolder=holder as BooleanGroupViewHolder
                booleanGroupHolder.bind(item as EnumDeviceState)
            }
            item.position==DeviceStateBase.TYPE_FOUR->{
                val rangeGroupHolder=holder as RangeGroupViewHolder
                rangeGroupHolder.bind(item as RangeDeviceState)
            }
            else->{
                val rangeChildHolder=holder as RangeChildViewHolder
                rangeChildHolder.bind(item as RangeChildDeviceState)
            }
        }
    }

    /**
     * Every branch assigns holder, so the non-null assertion at the end cannot fail. TYPE_FOUR
     * inflates the same group layout as TYPE_ONE, so both group holders look up the same view IDs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder:RecyclerView.ViewHolder?=null
        when {
            viewType==DeviceStateBase.TYPE_TWO->{
                val childView= LayoutInflater.from(context).inflate(R.layout.layout_item_action_child,parent,false)
                holder=ChildViewHolder(childView)
            }
            viewType==DeviceStateBase.TYPE_ONE->{
                val groupView=LayoutInflater.from(context).inflate(R.layout.layout_item_action_group,parent,false)
                holder=GroupViewHolder(groupView)
            }
            viewType==DeviceStateBase.TYPE_THREE->{
                val booleanGroupView=LayoutInflater.from(context).inflate(R.layout.layout_item_boolean_group,parent,false)
                holder=BooleanGroupViewHolder(booleanGroupView)
            }
            viewType==DeviceStateBase.TYPE_FOUR->{
                val rangeGroupView=LayoutInflater.from(context).inflate(R.layout.layout_item_action_group,parent,false)
                holder=RangeGroupViewHolder(rangeGroupView)
            }
            else->{
                val rangeChildView=LayoutInflater.from(context).inflate(R.layout.layout_item_range_child,parent,false)
                holder=RangeChildViewHolder(rangeChildView)
            }
        }
        return holder!!
    }

    /**
     * Each callback comes from one holder. onItemSelected comes from the picker, onGroupClick and
     * onItemClick from range groups, and onPositionChanged and onChildClick from enum groups.
     * onSwitchChanged comes from the two-way switch, onDeviceStateChanged from the single switch,
     * and onRangeValuesChanged from the slider. Index arguments are adapterPosition, which is
     * RecyclerView.NO_POSITION (-1) when the holder is not bound to a current position.
     */
    interface OnDeviceStateActionListener {
        fun onItemSelected(enumDeviceState: EnumDeviceState)
        fun onGroupClick(index: Int)
        fun onItemClick(index: Int)
        fun onSwitchChanged(enumDeviceState: EnumDeviceState)
        fun onRangeValuesChanged(rangeModel:RangeChildDeviceState, value1: Int, value2: Int)
        fun onPositionChanged(index: Int)
        fun onDeviceStateChanged(model: EnumDeviceState)
        fun onChildClick(index: Int)
    }
    /**
     * value1 and value2 keep the latest value of each thumb, so moving either thumb reports both
     * values together.
     */
    inner class RangeChildViewHolder(view: View):RecyclerView.ViewHolder(view){
        private var value1:Int=0
        private var value2:Int=0
        private val seekBar=view.findViewById<HorizontalSeekBar>(R.id.horizontal_seekbar)
        @SuppressLint("ClickableViewAccessibility")
        fun bind(childModel:RangeChildDeviceState){
            seekBar.setmMode(childModel.mode)
            seekBar.setMinNum(childModel.minNumber)
            seekBar.setMaxNum(childModel.maxNumber)
            seekBar.setProgress1(childModel.step)
            seekBar.setProgress2(childModel.ratio)
            // Progress is read as a percentage of the min-to-max span and truncated. For example,
            // min 10, max 30 and progress 50 gives 10 + 20 * 50 / 100 = 20.0, which becomes 20.
            value1=(childModel.minNumber+(childModel.maxNumber-childModel.minNumber)*seekBar.getProgress1()/100f).toInt()
            value2=(childModel.minNumber+(childModel.maxNumber-childModel.minNumber)*seekBar.getProgress2()/100f).toInt()
            LogUtil.debug("SEEKBAR1","value1=$value1,value2=$value2")
            // The listener is replaced on every bind, so a recycled holder reports against the
            // model it was last bound to.
            seekBar.setOnSlideChangeListener(object :HorizontalSeekBar.OnSlideChangeListener{
                override fun onThumb2Start(child: HorizontalSeekBar?, progress: Int) {
                }

                override fun onThumb1Start(child: HorizontalSeekBar?, progress: Int) {
                }

                // The progress from the callback is stored directly and sent together with the
                // other thumb's last value.
                override fun onThumb1Change(child: HorizontalSeekBar?, progress: Int) {
                    value1=progress
                    LogUtil.debug("SEEKBAR1","滑块1："+progress+","+value2)
                    listener?.onRangeValuesChanged(childModel, value1, value2)
                }

                override fun onThumb2Change(child: HorizontalSeekBar?, progress: Int) {
                    value2=progress
                    LogUtil.debug("SEEKBAR1","滑块2："+value1+","+progress)
                    listener?.onRangeValuesChanged(childModel, value1, value2)
                }

                override fun onThumb1Stop(child: HorizontalSeekBar?, progress: Int) {

                }

                override fun onThumb2Stop(child: HorizontalSeekBar?, progress: Int) {
                }

            })
            // Keeps the list from intercepting the drag until the finger is lifted
            seekBar.setOnTouchListener(object : View.OnTouchListener{
                // Returning false leaves the event to the seek bar's own handling, so this
                // listener only toggles parent interception.
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    if(event!=null&&event.action==MotionEvent.ACTION_UP){
                        recyclerView?.requestDisallowInterceptTouchEvent(false)
                    }else{
                        recyclerView?.requestDisallowInterceptTouchEvent(true)
                    }
                    return false
                }
            })
        }
    }
    /**
     * Shares the group layout with GroupViewHolder but is driven by the model's enabled flag, and
     * it builds its text from stateValue plus a unit.
     */
    inner class RangeGroupViewHolder(view:View):RecyclerView.ViewHolder(view){
        private val tvGroupName=view.findViewById<TextView>(R.id.tv_group_name)
        private val tvState=view.findViewById<TextView>(R.id.tv_state)
        private val rootView=view
        val arrowIcon = view.findViewById<ImageView>(R.id.arrow_icon)
        fun bind(item:RangeDeviceState){
            LogUtil.debug(TAG,"RangeGroupHolder():bindModel")
            val title=item.label
            var value=""
            // item.unit must not be null, or the assertion throws before anything is drawn.
            val unit=parseValue(item.unit!!)
            if(!TextUtils.isEmpty(item.stateValue)){
                val range=item.stateValue!!
                // In condition mode the stored text is parsed into sub-expressions. For example,
                // if they hold 18 and 26 with unit "°C", the row reads "18°C-26°C"; with a single
                // sub-expression it reads "18°C". If parsing gives null, value stays empty and the
                // placeholder text is shown.
                if(actionType==(AddAutoSceneFragment.conditionType)){
                    val subExpression=ExpressionParser.parse(range)
                    if(subExpression!=null){
                        if(subExpression.subExpressions.size>=2){
                            value="${(subExpression.subExpressions[0] as SubExpression).value}$unit-${(subExpression.subExpressions[1] as SubExpression).value}$unit"
                        }else{
                            value="${(subExpression.subExpressions[0] as SubExpression).value}$unit"
                        }
                    }
                }else{
                    // In other modes the raw value and unit are joined, so "20" with "%" reads
                    // "20%".
                    value="$range$unit"
                }
            }
            // When enabled, the formatted value replaces the title, the state text is hidden and
            // the arrow points down. Otherwise the title is shown, and the state text holds either
            // the value or the placeholder string in the empty-condition colour.
            if(item.enabled){
                tvState.visibility=View.INVISIBLE
                tvGroupName.setTextColor(ContextCompat.getColor(context,R.color.full_condition))
                tvGroupName.text=value
                Glide.with(context).load(R.drawable.ic_subpage_arrow_down).into(arrowIcon)
            }else{
                tvGroupName.setTextColor(ContextCompat.getColor(context,R.color.left_title))
                tvGroupName.text=title
                tvState.visibility=View.VISIBLE
                if(TextUtils.isEmpty(value)){
                    tvState.setTextColor(ContextCompat.getColor(context,R.color.empty_condition))
                    tvState.text=context.getString(R.string.setting_condition)
                }else{
                    tvState.setTextColor(ContextCompat.getColor(context,R.color.full_condition))
                    tvState.text=value
                }
                Glide.with(context).load(R.drawable.ic_subpage_arrow_up).into(arrowIcon)
            }
            // The click handler swaps the arrow at once without changing item.enabled. The next
            // bind redraws the arrow from whatever enabled value the listener leaves in the model.
            itemView.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View) {
                    if(item.enabled){
                        listener?.onGroupClick(adapterPosition)
                        Glide.with(context).load(R.drawable.ic_subpage_arrow_up).into(arrowIcon)
                    }else{
                        listener?.onItemClick(adapterPosition)
                        Glide.with(context).load(R.drawable.ic_subpage_arrow_down).into(arrowIcon)
                    }

                }
            })
        }
    }
    /**
     * Shows the model's states as a non-circular wheel and marks the picked state as checked.
     */
    inner class ChildViewHolder(view: View):RecyclerView.ViewHolder(view){
        private val picker:PickerView=view.findViewById(R.id.wheel)
        /**
         * Only styles the wheel (colours and the text sizes for the centre and other rows) and is
         * called again on every bind.
         */
        private fun parseWheelViewData(picker: PickerView){
            picker.setCircle(false)
            picker.setLineColor(context.getResources().getColor(R.color.color_switch_btn_blue))
            picker.setHighlightColor(context.getResources().getColor(R.color.color_switch_btn_blue))
            picker.setNormalColor(context.getResources().getColor(R.color.scene_wheel_normal))
            picker.setMaxTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_big))
            picker.setMinTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_normal))
        }
        @SuppressLint("ClickableViewAccessibility")
        fun bind(item: DeviceStateList){
            // Starts from the first state, so mStates must not be empty. If several states are
            // checked, the last one in list order is shown as selected.
            var checked:EnumDeviceState=item.mStates[0]
            val actions=ArrayList<String>()
            for (action in item.mStates){
                // The wheel labels are the actionKeys in list order, so each state needs a
                // non-null actionKey.
                actions.add(action.actionKey!!)
                if(action.checked){
                    checked=action
                }
            }
            parseWheelViewData(picker)
            picker.setData(actions)
            picker.setSelected(item.mStates.indexOf(checked))
            picker.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    if(event!=null&&event.action== MotionEvent.ACTION_UP){
                        recyclerView?.requestDisallowInterceptTouchEvent(false)
                    }else{
                        recyclerView?.requestDisallowInterceptTouchEvent(true)
                    }
                    return false
                }

            })
            picker.setOnSelectListener(object :PickerView.OnSelectListener{
                override fun onItemSelected(text: String) {
                    // The picked label is mapped back to its state by text, so duplicate
                    // actionKeys always resolve to the first match. Other states keep their
                    // checked flags, which is why the last checked state in list order wins on the
                    // next bind.
                    val index=actions.indexOf(text)
                    item.mStates[index].checked=true
                    listener?.onItemSelected(item.mStates[index])
                }
            })
        }
    }
    /**
     * Shares the group layout with RangeGroupViewHolder but uses the expanded flag and shows
     * actionValue directly.
     */
    inner class GroupViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private  val tvGroupName:TextView = view.findViewById(R.id.tv_group_name)
        val arrowIcon = view.findViewById<ImageView>(R.id.arrow_icon)
        private  val tvState:TextView=view.findViewById(R.id.tv_state)
        fun bind(item:EnumDeviceState){
            LogUtil.debug(TAG,"EnumGroupHolder:item=$item")
            val title=item.label
            arrowIcon.visibility=View.VISIBLE
            val value=item.actionValue
            if(item.expanded){
                tvState.visibility=View.INVISIBLE
                tvGroupName.setTextColor(ContextCompat.getColor(context,R.color.full_condition))
                // With an empty actionValue the name text is not set in the expanded state.
                if(!TextUtils.isEmpty(value))tvGroupName.text= value
                Glide.with(context).load(R.drawable.ic_subpage_arrow_down).into(arrowIcon)
            }else{
                tvGroupName.setTextColor(ContextCompat.getColor(context,R.color.left_title))
                tvGroupName.text = title
                tvState.visibility=View.VISIBLE
                if(TextUtils.isEmpty(value)){
                    tvState.setTextColor(ContextCompat.getColor(context,R.color.empty_condition))
                    tvState.text=context.getString(R.string.setting_condition)
                }else{
                    tvState.setTextColor(ContextCompat.getColor(context,R.color.full_condition))
                    tvState.text=value
                }
                Glide.with(context).load(R.drawable.ic_subpage_arrow_up).into(arrowIcon)
            }
            // Expanded rows report onChildClick and collapsed rows report onPositionChanged. The
            // arrow is swapped at once, and the next bind redraws it from item.expanded.
            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if(item.expanded){
                        listener?.onChildClick(adapterPosition)
                        Glide.with(context).load(R.drawable.ic_subpage_arrow_up).into(arrowIcon)
                    }else{
                        listener?.onPositionChanged(adapterPosition)
                        Glide.with(context).load(R.drawable.ic_subpage_arrow_down).into(arrowIcon)
                    }
                }
            })
        }
    }
    /**
     * Exactly two children show a two-option group. Any other count shows a single switch bound to
     * the first child, with the unused control made invisible.
     */
    inner class BooleanGroupViewHolder(view:View):RecyclerView.ViewHolder(view){
        private val titleView=view.findViewById<TextView>(R.id.tv_title_name)
        private val switchGroup=view.findViewById<SwitchButtonGroup>(R.id.swich_group)
        private val switchButton=view.findViewById<SwitchButton>(R.id.swicth_button)
        private fun showGroup() {
            switchGroup.visibility= View.VISIBLE
            switchButton.visibility= View.INVISIBLE
        }

        private fun showSwitch() {
            switchButton.visibility= View.VISIBLE
            switchGroup.visibility= View.INVISIBLE
        }
        fun bind(item: EnumDeviceState){
            var childrenData = item.children!!
            LogUtil.debug(TAG,"BooleanGroupHolder:childrenData:$childrenData-"+item.label+"-"+switchGroup.getTitle())
            // children must hold at least one element, and every element used must be an
            // EnumDeviceState. With one child, firstChild and secondChild refer to the same
            // object.
            var firstChild: EnumDeviceState =item.children!![0] as EnumDeviceState
            var secondChild:EnumDeviceState=item.children!![0] as EnumDeviceState
            val childCount=childrenData.count()
            if(childCount==2){
                showGroup()
                firstChild=item.children!![0] as EnumDeviceState
                secondChild=item.children!![1] as EnumDeviceState
            }else{
                showSwitch()
                firstChild=item.children!![0] as EnumDeviceState
            }
            titleView.text=item.label
            if(childCount==2){
                switchGroup.setLeftText(firstChild.actionKey!!)
                switchGroup.setRightText(secondChild.actionKey!!)
                // The left option is selected if the first child is checked, otherwise the right
                // one if the second is checked, otherwise neither.
                if (firstChild.checked) {
                    switchGroup.selectLeft()
                } else {
                    if (secondChild.checked) {
                        switchGroup.selectRight()
                    } else {
                        switchGroup.clearSelection()
                    }
                }
            }else{
                switchButton.setState(if(firstChild.checked) SwitchButton.State.OPEN else SwitchButton.State.CLOSE)
            }
            // This is registered in both modes, although the group is invisible when only one
            // child exists.
            switchGroup.setCheckListener(object : SwitchButtonGroup.OnCheckListener {
                override fun onSelected(position: Int) {
                    LogUtil.debug(TAG,"BooleanGroupHolder:position:$position")
                    // Position 0 means the left option, and any other position means the right
                    // one. The two checked flags are always set opposite to each other before the
                    // chosen child is reported.
                    if (position== 0) {
                        firstChild.checked = true
                        secondChild.checked = false
                        listener?.onSwitchChanged(firstChild)
                    }else{
                        firstChild.checked = false
                        secondChild.checked = true
                        listener?.onSwitchChanged(secondChild)
                    }
                }
            })
            switchButton.setClickSwitch(false)
            switchButton.setOnCheckedChangeListener(object :SwitchButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: SwitchButton, isChecked: Boolean) {
                }

                // The stored flag is the inverse of the value passed in, so onToggled(true) stores
                // checked = false before the first child is reported.
                override fun onToggled(checked: Boolean) {
                    firstChild.checked=!checked
                    listener?.onDeviceStateChanged(firstChild)
                    LogUtil.debug(TAG,"isChecked="+checked)
                }
            })

        }
    }

}

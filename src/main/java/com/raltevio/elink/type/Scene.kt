/*
 * Models a scene as a Gson-mapped tree: a house and name, an icon, conditions, actions, a trigger
 * type and a time limit. Nested classes give the JSON shape, and their device lists are val
 * references that are filled in place. The enable flag and the trigger type are kept as private
 * strings behind typed properties. deepCopy builds an independent copy through a JSON round trip.
 */
package com.raltevio.elink.type

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Scene( @Expose @field:SerializedName( "houseId" ) val houseId: String, @Expose @field:SerializedName( "sceneName" ) var sceneName: String ) {

    /**
     * Defaults to 0, and the setter is private, so callers only read it, while Gson can still
     * write the field when parsing.
     */
    @Expose
    @SerializedName( "type" )
    var type = 0
        private set
    @Expose
    @SerializedName( "sceneId" )
    var sceneId: String = ""

    @Expose( serialize = false, deserialize = true )
    @SerializedName( "position" )
    var position = ""

    // Stored as the string "true" / "false" for serialization
    @Expose
    @SerializedName( "enable" )
    private var enableValue = "true"
    /**
     * Any stored value other than exactly "true", for example "TRUE", reads as false.
     */
    var enable: Boolean
        get( ) = enableValue == "true"
        set( value ) {
            enableValue = if ( value ) "true" else "false"
        }

    @Expose
    @SerializedName( "sceneIcon" )
    var sceneIcon = ""

    @Expose
    @SerializedName( "conditions" )
    val conditions = Condition( )

    @Expose
    @SerializedName( "actions" )
    val actions = Action( )

    // Stored as "auto" / "manual"; any other value reads as manual
    @Expose
    @SerializedName( "triggerType" )
    private var triggerTypeValue = ""
    var triggerType: TriggerType
        get( ) = if ( triggerTypeValue == "auto" ) TriggerType.TRIGGER_TYPE_AUTO else TriggerType.TRIGGER_TYPE_MANUAL
        set( type ) {
            // The when covers both constants, so adding a TriggerType constant means adding a
            // branch here before the code compiles.
            triggerTypeValue = when ( type ) {
                TriggerType.TRIGGER_TYPE_AUTO -> "auto"
                TriggerType.TRIGGER_TYPE_MANUAL -> "manual"
            }
        }

    @Expose
    @SerializedName( "timeLimit" )
    val timeLimit = TimeLimit( )

    /**
     * Serializing and parsing back makes every nested object and list a new instance, so changes
     * to the copy never reach this scene.
     */
    fun deepCopy(): Scene {

        return Gson( ).fromJson( Gson( ).toJson( this ).toString( ), this::class.java )
    }

    override fun toString(): String {
        return "Scene(houseId='$houseId', sceneName='$sceneName', sceneId='$sceneId', icon='$sceneIcon', conditions=$conditions, actions=$actions" +
            "TimeLimit=$timeLimit" +
            "position=$position)"
    }

    class Condition {
        @Expose
        @SerializedName( "conditionLogic" )
        var conditionLogic = "or"

        @Expose
        @SerializedName( "deviceCondition" )
        var deviceCondition: DeviceCondition? = null

        override fun toString(): String {
            return "Condition(conditionLogic='$conditionLogic', deviceConditions=$deviceCondition)"
        }
    }

    class DeviceCondition {
        @Expose
        @SerializedName( "deviceLogic" )
        var deviceLogic = "and"

        @Expose
        @SerializedName( "deviceStatus" )
        val deviceStatus: MutableList<DeviceControlItem> = ArrayList( )

        override fun toString(): String {
            return "DeviceCondition(deviceLogic='$deviceLogic', deviceStatus=$deviceStatus)"
        }
    }

    class Action {
        @Expose
        @SerializedName( "notify" )
        var notify: Any? = null

        @Expose
        @SerializedName( "deviceControl" )
        val deviceControl: MutableList<DeviceControlItem> = ArrayList( )

        override fun toString(): String {
            return "Action(notify=$notify, deviceControl=$deviceControl)"
        }
    }

    /**
     * JSON names differ from the property names: deviceId is elinkId, statusKey is propName and
     * statusValue is propValue.
     */
    data class DeviceControlItem(
        @Expose
        @SerializedName( "elinkId" )
        val deviceId: String,
        @Expose
        @SerializedName( "propName" )
        val statusKey: String,
        @Expose
        @SerializedName( "propValue" )
        val statusValue: String
    ) {
        override fun toString(): String {
            // The leading newline puts each item on its own line when a list of items is printed.
            return "\nDeviceControlItem(deviceId='$deviceId', statusKey='$statusKey', statusValue='$statusValue')"
        }
    }


    class TimeLimit {
        @Expose
        @SerializedName( "repeat" )
        val repeat: MutableList<String> = ArrayList( )

        /**
         * Kept as the string "true" by default rather than as a Boolean.
         */
        @Expose
        @SerializedName( "wholeDay" )
        var wholeDay = "true"
        @Expose
        @SerializedName( "timeSection" )
        var timeSection: TimeSection? = null

        override fun toString(): String {
            return "TimeLimit(repeat='$repeat', wholeDay=$wholeDay, timeSection=$timeSection)"
        }
    }

    class TimeSection {
        @Expose
        @SerializedName( "startTime" )
        var startTime: String = ""
        @Expose
        @SerializedName( "endTime" )
        var endTime: String = ""

        override fun toString(): String {
            return "TimeSection(startTime='$startTime', endTime=$endTime)"
        }
    }

    /**
     * desc is only a constructor parameter, not a property, so it cannot be read from the
     * constants.
     */
    enum class TriggerType ( desc: String ) {

        TRIGGER_TYPE_MANUAL( "手动" ),
        TRIGGER_TYPE_AUTO( "联动/自动" );

    }

}

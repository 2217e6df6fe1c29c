package com.talrirex.smarthome.scene.effecttime.model

//星期  周一。。。周日
data class WeekDayModel(var weekdayName: String, var isSelected: Boolean)

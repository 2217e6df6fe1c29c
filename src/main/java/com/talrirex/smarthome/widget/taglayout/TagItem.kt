package com.talrirex.smarthome.widget.taglayout

/** One tag of a TagCloudLayout: its text and whether it is selected. */
data class TagItem(var text: String, var isSelected: Boolean)

package com.talrirex.smarthome.widget.taglayout;

/**
 * One tag of a TagCloudLayout: its text and whether it is selected.
 */
public class TagItem {

    private String text;
    private boolean selected;

    public TagItem(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

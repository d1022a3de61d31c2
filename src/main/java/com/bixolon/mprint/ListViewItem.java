/*
 * Holds one settings row's data: a type code that the adapters map to a layout, title and detail
 * text, and integer widget flags. It is a plain holder of setters and getters and checks no
 * values.
 */
package com.bixolon.mprint;

/**
 * 설정페이지 아이템
 **/
public class ListViewItem {
    /**
     * Until setType is called the type is 0, which every adapter shown treats as its one-text row
     * type.
     */
    private int type;
    private String strTitle;
    private String strDetail;

    /**
     * Unset widget flags read as 0, and unset title or detail read as null.
     */
    private int widgetSwitch;
    private int widgetSeekbar;
    private int widgetRadio;
    private int widgetEditText;

    public void setType(int type){
        this.type = type;
    }

    public void setTitle(String title){
        this.strTitle = title;
    }

    public void setDetails(String detail){
        this.strDetail = detail;
    }

    public void setSwitch(int swOn){
        this.widgetSwitch = swOn;
    }

    public void setSeekbar(int setSeekbarOn){
        this.widgetSeekbar = setSeekbarOn;
    }

    public void setRadio(int setRadioOn){
        this.widgetRadio = setRadioOn;
    }

    public void setEditInput(int setEditTextInput){
        this.widgetEditText = setEditTextInput;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return this.strTitle;
    }

    public String getDetails() {
        return this.strDetail;
    }

    public int getSwitch() {
        return widgetSwitch;
    }

    public int getSeekbar() {
        return widgetSeekbar;
    }

    public int getRadio() {
        return widgetRadio;
    }

    public int getEditInput() {
        return widgetEditText;
    }
}

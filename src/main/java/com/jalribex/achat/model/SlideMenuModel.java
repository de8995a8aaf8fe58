/*
 * Stores the title, buttonResId, button type and text label of one slide menu entry. All four come
 * from the only constructor and can be replaced through setters without any checks.
 */
package com.jalribex.achat.model;

public class SlideMenuModel {
    private String buttonTitleName;
    private int buttonResId;
    private int buttonType;
    private String textLabel;

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    /**
     * There is no no-argument constructor, so every instance must be built with all four values,
     * and either string may be null.
     */
    public SlideMenuModel(String buttonTitleName , int buttonResId,int buttonType,String textLabel) {
        this.buttonTitleName = buttonTitleName;
        this.buttonResId = buttonResId;
        this.buttonType = buttonType;
        this.textLabel = textLabel;
    }

    public String getButtonTitleName() {
        return buttonTitleName;
    }

    public void setButtonTitleName(String buttonTitleName) {
        this.buttonTitleName = buttonTitleName;
    }

    public int getButtonResId() {
        return buttonResId;
    }

    public void setButtonResId(int buttonResId) {
        this.buttonResId = buttonResId;
    }

    public String getTextLabel() {
        return textLabel;
    }

    public void setTextLabel(String textLabel) {
        this.textLabel = textLabel;
    }
}

package com.cytaro.funnywhatsappvideos.models;

/**
 * One group of the drawer menu: its name and its icon's drawable id.
 */
public class ExpandedMenuModel {
    private String iconName = "";
    private int iconImg = -1;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getIconImg() {
        return iconImg;
    }

    public void setIconImg(int iconImg) {
        this.iconImg = iconImg;
    }
}

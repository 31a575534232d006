/*
 * Mutable holder for one option: a text label, a selected flag and an int type, with MOBILE_NUMBER
 * and HOME_NUMBER as the named type values.
 */
package com.vallalor.common;

public class CoverOptionBean {
    private String mOption;
    private boolean mSelected;

    public static final int MOBILE_NUMBER = 1; // 手机号
    public static final int HOME_NUMBER   = 2; // 家庭电话

    /**
     * Stays 0 until setType is called, and neither named constant uses 0.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getmOption() {
        return mOption;
    }

    public CoverOptionBean(String mOption) {
        this.mOption = mOption;
    }

    public CoverOptionBean(String mOption, boolean mSelected) {
        this.mOption = mOption;
        this.mSelected = mSelected;
    }

    /**
     * Leaves mOption null and mSelected false.
     */
    public CoverOptionBean() {
    }

    public void setmOption(String mOption) {
        this.mOption = mOption;
    }

    public boolean ismSelected() {
        return mSelected;
    }

    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

}

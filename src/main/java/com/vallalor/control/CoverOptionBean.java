/*
 * Holds one cover option: its display text, a selected flag and a phone type that
 * CoverOptionAdapter uses to pick the row icon.
 */
package com.vallalor.control;

public class CoverOptionBean  {
    private String mOption;
    private boolean mSelected;
    /**
     * Left at 0 by every constructor, which CoverOptionAdapter treats as no icon; only setType
     * changes it.
     */
    private int type;//1:mobile 2:home
    public static final int MOBILE_NUMBER=1;
    public static final int HOME_NUMBER=2;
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
    /**
     * The other constructors leave mSelected false.
     */
    public CoverOptionBean(String mOption,boolean mSelected) {
        this.mOption = mOption;
        this.mSelected = mSelected;
    }
    
    public CoverOptionBean() {
        super();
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

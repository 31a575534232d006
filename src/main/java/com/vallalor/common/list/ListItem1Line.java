package com.vallalor.common.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.vallalor.common.R;
import com.vallalor.common.list.holder.LineHolder;
import com.vallalor.common.util.Log;

public class ListItem1Line extends ListItemBase implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /** debug tag */
    private static final String TAG = "ListItem1Line";
    /** text of line1 */
    protected String mLine1 = null;
    /** text id of line1 */
    protected int mLine1Id = 0;
    /** ResourceId of left icon */
    protected int mIconLeftId = 0;
    /** Bitmap of left icon */
    protected Bitmap mIconLeftBmp = null;
    /** Drawable of left icon. it has high priority for drawing */
    protected Drawable mIconLeftDrawable = null;
    /** ResourceId of right icon */
    protected int mIconRightId = 0;
    /** Bitmap of right icon */
    protected Bitmap mIconRightBmp = null;
    /** Drawable of right icon. it has high priority for drawing */
    protected Drawable mIconRightDrawable = null;
    /** big picture */
    protected Bitmap mBigPicture = null;

    /** Drawable of small right icon */
    protected Drawable mRightIconSmallDrawable = null;
    /** Bitmap of small right icon */
    protected Bitmap mRightIconSmallBmp = null;
    /** ResourceId of small right icon */
    protected int mRightIconSmallId = 0;
    /** small text of right icon */
    protected String mRightIconSmallText = null;

    /** text string of line1 right small */
    protected String mLine1RightSmall = null;
    /** text id of line1 right small */
    protected int mLine1RightSmallId = 0;
    /** CheckboxStyle */
    protected ListViewAdapterUtil.CheckboxStyles mCheckboxStyle = ListViewAdapterUtil.CheckboxStyles.CHECKBOXSTYLE_CHECKMARK;
    /** checkbox state */
    protected Boolean mCheckboxState = null;
    /** item disable */
    protected Boolean mItemDisable = false;
    /** on/off button state */
    protected Boolean mOnOffButtonState = null;
    /** String Style of line1 */
    protected int mLine1Style = 1;
    protected int mBgndBase = R.drawable.cm_btn_white_for_lv_selected_bg;
    protected int mBgndLeftContainer = R.drawable.cm_li_1line_contact_bg;
    /** line holder */
    protected LineHolder mLineHolder = new LineHolder();

    /** on/off button of the current view */
    private ToggleButton toggle = null;

    /**
     * The text id is set after initialize because initialize resets mLine1Id to 0. Passing null
     * for both icons selects the Bitmap overload, since null cannot convert to int.
     */
    public ListItem1Line( int text ){
        initialize( null, null, null, null, null);
        mLine1Id = text;
    }
    /**
     * A null CharSequence gives an item with no line-1 string rather than a NullPointerException
     * from toString().
     */
    public ListItem1Line( CharSequence text ){
        if( text != null ){
            initialize( text.toString(), null, null, null, null);
        } else {
            initialize( null, null, null, null, null);
        }
    }
    /**
     * initialize this class without any Resource ID.
     * @param line1 line 1 text
     */
    public ListItem1Line( String line1){
        initialize( line1, null, null, null, null);
    }

    /**
     * Icon ids of 0 mean no id icon. The state arguments are boxed: null omits the control, while
     * true or false shows it with that state.
     */
    public ListItem1Line(String line1, int iconLeftId, int iconRightId, Boolean chBoxState, Boolean onOffBtnState ){
        initialize( line1, iconLeftId, iconRightId, chBoxState, onOffBtnState );
    }

    public ListItem1Line(String line1, Bitmap iconLeft, Bitmap iconRight, Boolean chBoxState, Boolean onOffBtnState ){
        initialize( line1, iconLeft, iconRight, chBoxState, onOffBtnState );
    }

    /**
     * initialize this class
     * @param line1 line 1 of list
     * @param iconLeftBmp Bitmap of left icon
     * @param iconRightBmp Bitmap of right icon
     * @param chBoxState state of check box. Specify null when you don't need it
     * @param onOffBtnState state of on/off button. Specify null when you don't need it
     */
    private void initialize( String line1, Bitmap iconLeftBmp, Bitmap iconRightBmp, Boolean chBoxState, Boolean onOffBtnState ){
        mLine1 = line1;
        mLine1Id = 0;

        // Bitmap of images
        mIconLeftBmp = iconLeftBmp;
        mIconRightBmp = iconRightBmp;

        // Resource ID of images
        mIconLeftId = 0;
        mIconRightId = 0;
        mIconRightDrawable = null;
        mIconLeftDrawable = null;

        // state values which are used in checkbox.
        mCheckboxState = chBoxState;
        mOnOffButtonState = onOffBtnState;


        mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_1LINE;
    }
    /**
     * initialize this class
     * @param line1 line 1 of list
     * @param iconLeftId Resource ID of left icon
     * @param iconRightId Resource ID of rightIcon
     * @param chBoxState state of check box. Specify null when you don't need it
     * @param onOffBtnState state of on/off button. Specify null when you don't need it
     */
    private void initialize( String line1, int iconLeftId, int iconRightId, Boolean chBoxState, Boolean onOffBtnState ){
        //  Strings
        mLine1 = line1;
        mLine1Id = 0;

        // Resource ID of images
        mIconLeftId = iconLeftId;
        mIconRightId = iconRightId;

        // Bitmap of images
        mIconLeftBmp = null;
        mIconRightBmp = null;
        mIconRightDrawable = null;
        mIconLeftDrawable = null;

        // state values which are used in checkbox.
        mCheckboxState = chBoxState;
        mOnOffButtonState = onOffBtnState;

        mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_1LINE;
    }

    /**
     * get text of line1
     * @return text of line1
     */
    public String getText() {
        return mLine1;
    }
    /**
     * set text of line1
     * @param line1 text of line1
     */
    public void setText(String line1) {
        mLine1 = line1;
    }

    /**
     * get text id of line1
     * @return text id of line1
     */
    public int getTextId() {
        return mLine1Id;
    }
    /**
     * set text id of line1
     * @param line1 text id of line1
     */
    public void setText(int line1) {
        mLine1Id = line1;
    }

    /**
     * get resource Id of left icon
     * @return resource ID of left icon
     */
    public int getIconLeftId() {
        return mIconLeftId;
    }
    /**
     * set resource ID of left icon
     * @param iconLeftId resource ID of left icon
     */
    public void setIconLeftId(int iconLeftId) {
        mIconLeftId = iconLeftId;
    }

    /**
     * get Bitmap of left icon
     * @return Bitmap of left icon
     */
    public Bitmap getIconLeftBmp() {
        return mIconLeftBmp;
    }
    /**
     * set Bitmap of left icon.
     * requires: resource id of a icon is not set. It has high priority when both resource id and bitmap were set.
     * @param iconLeftBmp Bitmap of a left icon
     */
    public void setIconLeftBmp(Bitmap iconLeftBmp) {
        mIconLeftBmp = iconLeftBmp;
    }

    /**
     * get resource id of a right icon
     * @return resource id of a right icon
     */
    public int getIconRightId() {
        return mIconRightId;
    }
    /**
     * set resource id of a right icon
     * @param iconRightId resource id of a right icon
     */
    public void setIconRightId(int iconRightId) {
        mIconRightId = iconRightId;
    }

    /**
     * get Bitmap of a right icon
     * @return Bitmap of a right icon
     */
    public Bitmap getIconRightBmp() {
        return mIconRightBmp;
    }
    public void setIconRightBmp(Bitmap iconRightBmp) {
        mIconRightBmp = iconRightBmp;
    }

    /**
     * get checkbox check state
     * @return true: checked
     */
    public Boolean getCheckboxState() {
        return mCheckboxState;
    }
    /**
     * set checkbox state.
     * The item will have check box when the state is not null.
     * @param chkBoxState checkbox state.
     *        null means checkbox in an item was not set
     */
    public void setCheckboxState(Boolean chkBoxState) {
        mCheckboxState = chkBoxState;
    }

    /**
     * set to disable this item 
     * @param disable true:disable false:enable
     */
    public void setItemDisable( boolean disable )
    {
        mItemDisable = disable;
    }

    /**
     * get CheckboxStyle
     * @return CheckboxStyle
     */
    public ListViewAdapterUtil.CheckboxStyles getCheckboxStyle() {
        return mCheckboxStyle;
    }
    /**
     * set CheckboxStyle.
     * @param chkBoxStyle CheckboxStyle
     */
    public void setCheckboxStyle( ListViewAdapterUtil.CheckboxStyles chkBoxStyle)
    {
        mCheckboxStyle = chkBoxStyle;
    }

    /**
     * get on/off button state
     * @return true: on
     */
    public Boolean getOnOffButtonState() {
        return mOnOffButtonState;
    }
    /**
     * set on/off button state
     * The item will have an on/off button when the state is not null.
     * @param onOffState on/off button state.
     *        null means on/off button in an item was not set
     */
    public void setOnOffButtonState(Boolean onOffState) {
        mOnOffButtonState = onOffState;
    }
    /**
     * set toggle state
     * @param on new state of the on/off button
     */
    public void setToggleState(boolean on){
        mOnOffButtonState = on;
        if( toggle != null ){
            toggle.setChecked( on );
        }
    }
    /**
     * get on/off button state
     * @return on/off button state
     */
    public Boolean setOnOffButtonState() {
        return mOnOffButtonState;
    }

    /**
     * get drawable of a left icon
     * @return drawable of a left icon
     */
    public Drawable getIconLeftDrawable() {
        return mIconLeftDrawable;
    }
    /**
     * set drawable to a left icon.
     * This drawable has high priority, when both resource id and bitmap were set.
     * @param iconLeftDrawable drawable of a left icon
     */
    public void setIconLeftDrawable(Drawable iconLeftDrawable) {
        mIconLeftDrawable = iconLeftDrawable;
    }

    /**
     * get drawable of a right icon
     * @return drawable of a right icon
     */
    public Drawable getIconRightDrawable() {
        return mIconRightDrawable;
    }
    /**
     * set drawable of a right icon
     * This drawable has high priority, when both resource id and bitmap were set.
     * @param iconRightDrawable drawable of a right icon
     */
    public void setIconRightDrawable(Drawable iconRightDrawable) {
        mIconRightDrawable = iconRightDrawable;
    }

    /**
     * get drawable of a right small icon
     * @return drawable of a right small icon
     */
    public Drawable getRightIconSmallDrawable() {
        return mRightIconSmallDrawable;
    }
    /**
     * set right small icon by its type
     * @param type icon type
     * @param name small text of the icon
     */
    public void setRightIconSmallByType(ListViewAdapterUtil.RightIconSmallTypes type,String name){
        mRightIconSmallId=ListViewAdapterUtil.getRightIconSmallIdByType(type);
        mRightIconSmallText=name;
    }
    /**
     * set drawable of a right small icon.
     * This drawable is used when the left icon is a drawable.
     * @param iconRightSmallDrawable drawable right small icon.
     */
    public void setRightIconSmallDrawable(Drawable iconRightSmallDrawable) {
        mRightIconSmallDrawable = iconRightSmallDrawable;
    }

    /**
     * get Bitmap of a right small icon
     * @return Bitmap of a right small icon
     */
    public Bitmap getRightIconSmallBmp() {
        return mRightIconSmallBmp;
    }
    /**
     * set Bitmap of a right small icon.
     * This Bitmap is used when the left icon is a Bitmap.
     * @param iconRightSmallBmp Bitmap of a right small icon
     */
    public void setRightIconSmallBmp(Bitmap iconRightSmallBmp) {
        mRightIconSmallBmp = iconRightSmallBmp;
    }

    /**
     * get resource id of a right small icon
     * @return resource id of a right small icon
     */
    public int getRightIconSmallId() {
        return mRightIconSmallId;
    }
    /**
     * set resource id of a right small icon.
     * @param iconRightSmallId resource id of a right small icon
     */
    public void setRightIconSmallId(int iconRightSmallId) {
        mRightIconSmallId = iconRightSmallId;
    }

    /**
     * get small text of a right icon
     * @return small text of a right icon
     */
    public String getRightIconSmallText() {
        return mRightIconSmallText;
    }
    /**
     * set small text of a right icon.
     * @param rightIconSmallText small text of a right icon
     */
    public void setRightIconSmallText(String rightIconSmallText) {
        mRightIconSmallText = rightIconSmallText;
    }

    /**
     * get line1 string in right side
     * @return line1 String
     */
    public String getLine1RightSmall() {
        return mLine1RightSmall;
    }
    /**
     * set string of line1 right small
     * @param line1RightSmall String data
     */
    public void setTextRightSmall(String line1RightSmall) {
        mLine1RightSmall = line1RightSmall;
    }

    /**
     * get id of string text of line1 right small
     * @return text id of line1
     */
    public int getTextRightSmallId() {
        return mLine1RightSmallId;
    }
    /**
     * set text id of line1 right small
     * @param text text id of line1 right small.
     */
    public void setTextRightSmall(int text) {
        mLine1RightSmallId = text;
    }

    /**
     * get style of line1
     * @return Style of line1
     */
    public int getLine1Style() {
        return mLine1Style;
    }
    /**
     * set style of a line1.
     * @param line1Style Style of line1
     */
    public void setLine1Style(int line1Style) {
        mLine1Style = line1Style;
    }

    /**
     * remove left assets
     */
    public void removeIconLeft()
    {
        mIconLeftDrawable = null;
        mIconLeftBmp = null;
        mIconLeftId = 0;
    }

    /**
     * remove right assets
     */
    public void removeIconRight()
    {
        mIconRightDrawable = null;
        mIconRightBmp = null;
        mIconRightId = 0;
    }

    /**
     * Only logs a null context. Nothing is read from it here.
     */
    protected void getCustomItems( Context context )
    {
        if ( context == null )
        {
            Log.d( TAG, "getCustomItems param is null: context: (" + context + ")" );
        }
    }
    /* (non-Javadoc)
     * @see com.vallalor.common.list.ListItemBase#updateCoverMode()
     */
    @Override
    protected void updateCoverMode(){
        if( mIsClosed ){
            mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_1LINE_CLOSED;
        } else {
            mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_1LINE;
        }
    }

    /**
     * set big picture to item
     * @param bigPicture picture shown below the line
     */
    public void setBigPicture(Bitmap  bigPicture){
        mBigPicture = bigPicture;
    }

    /* (non-Javadoc)
     * @see com.vallalor.common.list.ListItemBase#configure(android.view.View, android.view.LayoutInflater, android.view.ViewGroup, boolean)
     */
    @Override
    public View configure(View convertView, LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View ret = null;
        try {
            // A recycled view is reused only if its id matches the base view of the current mode.
            // For example, after updateCoverMode switches to the closed mode, an open-layout view
            // is replaced. The holder is reset only when a new view is inflated.
            int baseId = ListViewAdapterUtil.getBaseViewId(mListItemType);
            if (convertView == null || convertView.getId() != baseId) {
                convertView = ListViewAdapterUtil.doInflate(mListItemType, inflater, parent, attachToRoot);
                mLineHolder.init();
            }
        } catch (NullPointerException e ){
            e.printStackTrace();
            Log.d( TAG, e.toString());
            return ret;
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
            Log.d( TAG, e.toString());
            return ret;
        }

        update( convertView );
        mView = convertView;
        ret = convertView;
        return ret;
    }

    /* (non-Javadoc)
     * @see com.vallalor.common.list.ListItemBase#update(android.view.View)
     */
    @Override
    public void update( View view ) {

        // The other setters dereference the view, so a null view stops the update here.
        if (view == null) {
            Log.d( TAG, "view is null");
            return;
        }

        // update text fields
        view.setVisibility(View.VISIBLE);
        ListViewAdapterUtil.setText_line1(mLineHolder, view, mLine1, mLine1Id );
        ListViewAdapterUtil.setText_lineStyle(mLineHolder, view, ListViewAdapterUtil.ListItemLineId.LINEID_LINE1, mLine1Style);

        // update icons
        setLeftIcon( view );
        setRightSmallText( view );
        setRightIconSmall( view );
        setRightIcon( view );

        // update backgrounds
        setBackground( view );

        // update buttons
        setCheckbox( view );
        // The toggle is set up last, after the background has already checked mOnOffButtonState.
        setBigPicture( view );
        setToggleButtonOnOff( view );
    }

    /**
     * Shows the container only while a bitmap is set. Views without the container are left alone.
     */
    protected void setBigPicture( View view ){
        View big_pictuer_container = view.findViewById(R.id.cm_listitem_big_pictuer_container);
        //if container is there currently
        if( big_pictuer_container != null ){
            // set bitmap if some exists
            if( mBigPicture != null ){
                big_pictuer_container.setVisibility(View.VISIBLE);
                ImageView image = (ImageView)view.findViewById(R.id.cm_listitem_big_picture);
                if( image != null){
                    image.setImageBitmap( mBigPicture );
                }
            } else {
                // The container is hidden only if it is currently visible, which avoids a
                // redundant visibility change.
                if(big_pictuer_container.getVisibility() == View.VISIBLE){
                    big_pictuer_container.setVisibility(View.GONE);
                }
            }

        }
    }
    private void resetBigPicture(){
        if( mBigPicture != null && !mBigPicture.isRecycled() ){
            mBigPicture.recycle();
            mBigPicture = null;
        }
    }


    /**
     * set right small icon
     * @param view base view
     */
    protected void setRightIconSmall( View view ){
        if( view != null ){
            if( mIconLeftDrawable != null ){
                ListViewAdapterUtil.setRightIconSmall(mLineHolder, view, mRightIconSmallDrawable);
            } else if( mIconLeftBmp != null ){
                ListViewAdapterUtil.setRightIconSmall(mLineHolder, view, mRightIconSmallBmp);
            } else {
                ListViewAdapterUtil.setRightIconSmall(mLineHolder, view, mRightIconSmallId );
            }
            ListViewAdapterUtil.setText_rightIconSmall( mLineHolder, view, mRightIconSmallText );
            return;
        }
    }

    /**
     * set right small text
     * @param view base view
     */
    protected void setRightSmallText( View view ){
        if( view != null ){
            if( mLine1RightSmall != null ){
                ListViewAdapterUtil.setText_line1_rightSmall( mLineHolder, view, mLine1RightSmall);
            } else {
                ListViewAdapterUtil.setText_line1_rightSmall( mLineHolder, view, mLine1RightSmallId );
            }
            return;
        }
    }

    /**
     * set on/off button
     * @param view base view
     */
    protected void setToggleButtonOnOff( View view ){
        ToggleButton btnOnOff = ListViewAdapterUtil.setButtonOnOff(mLineHolder, view, mOnOffButtonState);
        if( mOnOffButtonState != null && btnOnOff != null ){
            btnOnOff.setOnCheckedChangeListener(this);
            btnOnOff.setOnClickListener(this);
            toggle = btnOnOff;
        }
    }

    /**
     * set checkbox
     * @param view base view
     */
    protected void setCheckbox( View view ){
        CheckBox chkbox = ListViewAdapterUtil.setCheckbox( mLineHolder, view, mCheckboxState);
        if ( mCheckboxState != null && chkbox != null ){

            // changes drawable id.
            int chButtonLogo = ListViewAdapterUtil.getCheckboxDrawableById( mCheckboxStyle );
            if ( chButtonLogo != 0 )
            {
                chkbox.setButtonDrawable( chButtonLogo );
            }
            chkbox.setOnCheckedChangeListener(this);
            chkbox.setOnClickListener(this);
        }
    }

    /**
     * set backgrounds
     * @param view base view
     */
    protected void setBackground( View view ){

        if( mItemDisable ){
            ListViewAdapterUtil.setBackground_base( mLineHolder, view, R.drawable.general_btn_main_inactive);
        }
        // container with right icon does not need button base background
        else if( mIconRightDrawable != null || mIconRightBmp != null || mIconRightId != 0 || mOnOffButtonState != null ){
            ListViewAdapterUtil.setBackground_leftContainer( mLineHolder, view, mBgndLeftContainer );
            ListViewAdapterUtil.setBackground_base( mLineHolder, view, 0 );
        } else {
            ListViewAdapterUtil.setBackground_leftContainer( mLineHolder, view, 0 );
            ListViewAdapterUtil.setBackground_base( mLineHolder, view,  mBgndBase);
        }
    }

    /**
     * set right icon
     * @param view base view
     */
    protected void setRightIcon( View view ){
        if( mIconRightDrawable != null ){
            ListViewAdapterUtil.setIcon_right(mLineHolder, view, mIconRightDrawable);
        } else if ( mIconRightBmp != null ){
            ListViewAdapterUtil.setIcon_right(mLineHolder, view, mIconRightBmp );
        } else {
            ListViewAdapterUtil.setIcon_right(mLineHolder, view, mIconRightId);
        }
    }
    /**
     * set left icon
     * @param view base view
     */
    protected void setLeftIcon( View view ){
        if( mIconLeftDrawable != null ){
            ListViewAdapterUtil.setIcon_left(mLineHolder, view, mIconLeftDrawable);
        } else if ( mIconLeftBmp != null ){
            ListViewAdapterUtil.setIcon_left(mLineHolder, view, mIconLeftBmp );
        } else {
            ListViewAdapterUtil.setIcon_left(mLineHolder, view, mIconLeftId);
        }
    }

    /**
     * Shared by the checkbox and the toggle. Only states that are non-null are updated, so a
     * control the item does not use is never turned on. If both are present, a change on either
     * one sets both states.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if( mCheckboxState != null ){
            mCheckboxState = isChecked;
        }
        if( mOnOffButtonState != null ){
            mOnOffButtonState = isChecked;
        }
        Log.d( TAG, "buttonView chkBoxState:"+mCheckboxState+" onOffButtonState:"+mOnOffButtonState);
    }





    @Override
    protected void resetValues()
    {
        mLine1 = null;
        mLine1Id = 0;
        mIconLeftId = 0;
        mIconLeftBmp = null;
        mIconLeftDrawable = null;
        mIconRightId = 0;
        mIconRightBmp = null;
        mIconRightDrawable = null;
        mRightIconSmallDrawable = null;
        mRightIconSmallBmp = null;
        mRightIconSmallId = 0;
        mRightIconSmallText = null;
        mLine1RightSmall = null;
        mLine1RightSmallId = 0;
        mCheckboxStyle = ListViewAdapterUtil.CheckboxStyles.CHECKBOXSTYLE_CHECKMARK;
        mCheckboxState = null;
        mOnOffButtonState = null;
        mItemDisable = false;
        mBigPicture = null;
        mLine1Style = 1;
    }

    public void copyTo( ListItem1Line target )
    {
        ListItem1Line.copy( this, target );
    }

    public void copyFrom( ListItem1Line source )
    {
        ListItem1Line.copy( source, this );
    }

    /**
     * Copy values
     * @param src item to copy from
     * @param dst item to copy to
     */
    public static void copy( ListItem1Line src, ListItem1Line dst )
    {
        if (src == null || dst == null)
        {
            Log.d( TAG, "something was null. src: " + src + "dst: " + dst );
            return;
        }

        dst.mLine1 = src.mLine1 != null ? new String(src.mLine1) : null;
        dst.mLine1Id = src.mLine1Id;
        dst.mIconLeftId = src.mIconLeftId;
        dst.mIconLeftBmp = src.mIconLeftBmp;
        dst.mIconLeftDrawable = src.mIconLeftDrawable;
        dst.mIconRightId = src.mIconRightId;
        dst.mIconRightBmp = src.mIconRightBmp;
        dst.mIconRightDrawable = src.mIconRightDrawable;
        dst.mRightIconSmallDrawable = src.mRightIconSmallDrawable;
        dst.mRightIconSmallBmp = src.mRightIconSmallBmp;
        dst.mRightIconSmallId = src.mRightIconSmallId;
        dst.mRightIconSmallText = src.mRightIconSmallText != null ? new String(src.mRightIconSmallText) : null;
        dst.mLine1RightSmall = src.mLine1RightSmall;
        dst.mLine1RightSmallId = src.mLine1RightSmallId;
        dst.mCheckboxStyle = src.mCheckboxStyle;
        dst.mCheckboxState = src.mCheckboxState;
        dst.mOnOffButtonState = src.mOnOffButtonState;
        dst.mItemDisable = src.mItemDisable;
        dst.mLine1Style = src.mLine1Style;
        dst.mBigPicture = src.mBigPicture;
    }

    @Override
    public void onClick(View arg0) {
        // Clicks on the checkbox or toggle are forwarded only when a list sub-view listener is
        // set. The checked state itself is handled in onCheckedChanged.
        if( mOnClickListener != null ){
            mOnClickListener.onClickListSubView( arg0 );
        }
    }
}

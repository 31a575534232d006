/*
 * Shows a full-width popup of options at the top of the screen, with a title and two footer
 * labels, where a highlighted row is moved with hardware keys. The caller fills it with
 * setPopupList and attaches key handling with setListOnKeyListener. That listener asks the inner
 * adapter to move the highlight, then scrolls the ListView so the highlighted row stays inside a
 * three-row page. A broadcast receiver registered in the constructor closes the popup when a cover
 * broadcast carries a false "cover" extra. dismiss releases the optional TTS object and
 * unregisters that receiver.
 */
package com.vallalor.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallalor.common.contacts.EmpTTS;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EmpPopupOptionCoverMode extends PopupWindow {

    private View mMenuView;
    private TextView cm_TitleName;
    private ListView list_contact_opstion_emp357;
    private CoverOptionAdapter mCoverOptionAdapter;
    private TextView cm_footer_left;
    private TextView cm_footer_right;
    /**
     * These values match the platform's KeyEvent codes for delete and the D-pad up, down, left and
     * right keys.
     */
    public final static int KEYCODE_DEL = 67;
    public final static int KEYCODE_UP = 19;
    public final static int KEYCODE_DOWN = 20; 
    public final static int KEYCODE_PROIR = 21; 
    public final static int KEYCODE_NEXT = 22; 
    /**
     * Copy of the adapter's highlighted index, updated from each moveItem result and reset to 0
     * when a non-null list is set; getPosition reports it.
     */
    private int mPosition = 0;
    private Context mContext;
    private StatusBarUtil mStatusBarUtil;
    private EmpTTS mEmpTTS;
    /**
     * Guards dismiss so the receiver is unregistered at most once, because unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean mReceiverRegistered = false;

    public EmpPopupOptionCoverMode(Context context) {
        super(context);
        mContext = context;
        // The cast means this popup must be built with an Activity context, otherwise the
        // constructor throws ClassCastException.
        mStatusBarUtil = new StatusBarUtil((Activity) mContext , new Handler());
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_option_covermode_layout, null);
        cm_TitleName = (TextView) mMenuView.findViewById(R.id.cm_name);
        list_contact_opstion_emp357 = (ListView) mMenuView
                .findViewById(R.id.list_contact_opstion_emp357);
        cm_footer_right = (TextView) mMenuView.findViewById(R.id.right_foot_emp357);
        cm_footer_left = (TextView) mMenuView.findViewById(R.id.left_foot_emp357);
        // The adapter is attached to the ListView only in setPopupList, so the list stays empty
        // until that call.
        mCoverOptionAdapter = new CoverOptionAdapter(context, true);
        cm_footer_right.setText(R.string.cm_back);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        // Focusable lets the popup take focus, so the ListView's key listener receives key events.
        this.setFocusable(true);
        this.setContentView(mMenuView);
        // 设置mMenuView高和宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // getDimension returns a float, and the cast below truncates it, so 0.5 or more is added
        // first; 120.6 px becomes 121.6 and then 121, while 120.4 stays 120.
        float btn_h = mContext.getResources().getDimension(R.dimen.cover_mode_height);
        // round the height to the nearest pixel
        if (btn_h - (int)btn_h >= 0.5) {
            btn_h = btn_h + 1;
        }
        this.setHeight((int)btn_h);
        // Registering here pairs with the unregister in dismiss; the receiver is active from
        // construction, not from show.
        registerBoradCast();
        mMenuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass, so the status bar is hidden again whenever the
                // popup's content is laid out.
                mStatusBarUtil.hiddenStatusBar();
            }
        });
    }
    /**
     * listView on key listener
     * @param onkeylister
     */
    public void setListOnKeyListener(final View.OnKeyListener onkeylister){
        list_contact_opstion_emp357.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
                // Only key-down and repeat events are handled, so a single press moves the
                // highlight once rather than twice.
                if(keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    if(onkeylister !=null){
                        // The caller's listener sees each event before this code acts on it,
                        // including before the popup is dismissed.
                        onkeylister.onKey(view, keycode, keyEvent);
                    }
                    switch(keyEvent.getKeyCode()){
                        case KeyEvent.KEYCODE_BACK:
                        // Back and delete both close the popup, which also stops TTS and
                        // unregisters the receiver.
                        case KEYCODE_DEL:dismiss();
                            break;
                        case KEYCODE_UP://UP
                            // With five items and three visible rows, pressing up from item 0
                            // wraps to item 4 in bottom alignment and selects 4; pressing again
                            // gives item 3 and selects 2, so rows 2 to 4 show with 3 in the
                            // middle.
                            mPosition = mCoverOptionAdapter.moveItem(true);
                            if(mCoverOptionAdapter.getPositionFlag() == CoverOptionAdapter.BOTTOM_POSITION){
                                // In bottom alignment the highlighted row should sit below the
                                // first visible row; only the wrap to the last item selects that
                                // item itself.
                                if(mPosition == mCoverOptionAdapter.getCount() - 1){
                                    list_contact_opstion_emp357.setSelection(mPosition);
                                }else{
                                    list_contact_opstion_emp357.setSelection(mPosition - 1);
                                }
                            }else{
                                list_contact_opstion_emp357.setSelection(mPosition);
                            }
                            break;
                        case KEYCODE_DOWN://DOWN
                            mPosition = mCoverOptionAdapter.moveItem(false);
                            // With five items, moving down from item 2 to item 3 in bottom
                            // alignment selects 3 - 2 = 1, so rows 1 to 3 show with item 3 at the
                            // bottom; top alignment keeps one row above it.
                            if(mCoverOptionAdapter.getPositionFlag() == CoverOptionAdapter.TOP_POSITION){
                                if(mPosition >=1){
                                    list_contact_opstion_emp357.setSelection(mPosition - 1);
                                }else{
                                    list_contact_opstion_emp357.setSelection(0);
                                }
                            }else{
                                if(mPosition > 2){
                                    list_contact_opstion_emp357.setSelection(mPosition - 2);
                                }else{
                                    list_contact_opstion_emp357.setSelection(0);
                                }
                            }
                            break;
                        case KEYCODE_NEXT:
                        case KeyEvent.KEYCODE_ENTER:
                            // Right and enter only cancel current speech; choosing the option is
                            // left to the caller's listener, which already saw the event.
                            if(mEmpTTS != null){
                                mEmpTTS.cancelTTS();
                            }
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the ListView still runs its own
                // key handling as well.
                return false;
            }
        });
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // The TTS object exists only after openTTS, hence the null check.
        if(mEmpTTS != null){
            mEmpTTS.onDestoryTTS();
        }
        if(mReceiverRegistered){
            mReceiverRegistered = false;
            mContext.unregisterReceiver(mCoverReceiver);
        }
    }
    /**
     * Open the TTS function for the window;
     */
    public void openTTS(){
        // Each call builds a new EmpTTS; dismiss destroys only the most recent one.
        mEmpTTS = new EmpTTS(mContext);
        mEmpTTS.runTTS();
    }
    /**
     * get the position which is be choosen
     * @return
     */
    public int getPosition(){
        return mPosition;
    }
    /**
     * set the Title
     * @param name
     */
    public void setTitleText(String name) {
        cm_TitleName.setText(name);
    }
    /**
     * get the text of using for the TTs
     * @return
     */
    public String getTitleText(){
        return cm_TitleName.getText().toString();
    }
    /**
     * set the left key text
     * @param leftKey
     */
    public void setLeftSoftKeyText(String leftKey){
        cm_footer_left.setText(leftKey);
    }
    /**
     * set the right key text
     * @param righKey
     */
    public void setRightSoftKeyText(String righKey){
        cm_footer_right.setText(righKey);
    }
    /**
     * set the list that will be shown
     * @param optionList
     */
    public void setPopupList(ArrayList<CoverOptionBean> optionList){

        if (mCoverOptionAdapter == null) {
            mCoverOptionAdapter = new CoverOptionAdapter(mContext, true);
        }
        // The adapter ignores a null list, so in that case the previous options and the current
        // position stay in place.
        mCoverOptionAdapter.setmOptionList(optionList);
        if(optionList != null){
            mPosition = 0;
        }
        list_contact_opstion_emp357.setAdapter(mCoverOptionAdapter);
    }
    
    public void show(){
        showAtLocation(mMenuView, Gravity.TOP, 0, 0);
    }

    public void showDialog(View view) {
        showAtLocation(view, Gravity.TOP, 0, 0);
    }

    /**
     * Keeps the option list, a per-position highlight map and an alignment state that tells the
     * outer key handler whether the highlighted row sits at the top or the bottom of a three-row
     * page.
     */
    private class CoverOptionAdapter extends BaseAdapter {
        private ArrayList<CoverOptionBean> mOptionList;
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * Page height in rows; moveItem lowers it to the item count when fewer items exist.
         */
        private int MAX_PERPAGE_ITEMS = 3;
        public final static int TOP_POSITION = 1;
        public final static int BOTTOM_POSITION = 2;
        //Record the selected position.
        private int mPosition = 0;
        private int mPositionAlign = TOP_POSITION;
        //Record the position of current to align the mPositionAlign;
        private int mCurretPositionAlign = 0;
        /**
         * Exactly one position is mapped to true after setmOptionList or moveItem; getView unboxes
         * the entry, so every shown position needs one.
         */
        private HashMap<Integer, Boolean> mSelected;

        public CoverOptionAdapter(Context context, boolean isCall) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mOptionList = new ArrayList<>();
            mContext = context;
            mCurretPositionAlign = 0;
            mPosition = 0;
            mPositionAlign = TOP_POSITION;
            mSelected = new HashMap<Integer, Boolean>();
        }

        public ArrayList<CoverOptionBean> getmOptionList() {
            return mOptionList;
        }

        public void setmOptionList(ArrayList<CoverOptionBean> mOptionList) {
            if(mOptionList != null){
                this.mOptionList = mOptionList;
                mPosition = 0;
                mPositionAlign = TOP_POSITION;
                mCurretPositionAlign = 0;
                // The first option starts highlighted and every other position gets a false entry,
                // so getView finds a value for each row.
                mSelected.put(0, true);
                for(int i = 1; i < mOptionList.size(); i++){
                    mSelected.put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            return mOptionList == null ? 0 : mOptionList.size();
        }

        @Override
        public Object getItem(int position) {
            
            return mOptionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            
            return position;
        }
        /**
         * get the position flag which to be align
         * @return
         */
        public int getPositionFlag(){
            return mPositionAlign;
        }
        /**
         * The slideKey to move the position of the list.
         * @param isUp
         * @return
         */
        public int moveItem(boolean isUp){
            // Moves the highlight one step with wrap-around at both ends, updates the alignment
            // state, redraws the list and returns the new index. With three items, moving down
            // from 0 gives 1 with row 1 in top alignment, then 2, which reaches the page's last
            // row and switches to bottom alignment.
            int max_items = getCount();
            //To decide the max position of per page.
            int max_pageItems = MAX_PERPAGE_ITEMS;
            int position = mPosition;
            if(max_items < max_pageItems){
                max_pageItems = max_items;
            }
            // The old row is cleared before the index changes, so only the new one is marked true
            // below.
            mSelected.put(position, false);
            if(isUp){
                if(position > 0){
                    mPosition = position - 1;
                }else{
                    mPosition = max_items - 1;
                }
                //To decide change the position align if need;
                if(mPositionAlign == TOP_POSITION && mPosition == max_items - 1){
                    mPositionAlign = BOTTOM_POSITION;
                    mCurretPositionAlign = max_pageItems - 1;
                }else if(mPositionAlign != TOP_POSITION){
                    mCurretPositionAlign--;
                    if(mCurretPositionAlign == 0){
                        mPositionAlign = TOP_POSITION;
                    }
                }else if(mCurretPositionAlign > 0){
                    mCurretPositionAlign--;
                }
            }else{
                if(position < max_items - 1){
                    mPosition = position + 1;
                }else{
                    mPosition = 0;
                }
                //To decide change the position align if need;
                if(mPositionAlign == BOTTOM_POSITION && mPosition == 0){
                    mPositionAlign = TOP_POSITION;
                    mCurretPositionAlign = 0;
                }else if(mPositionAlign != BOTTOM_POSITION){
                    mCurretPositionAlign++;
                    if(mCurretPositionAlign == max_pageItems - 1){
                        mPositionAlign = BOTTOM_POSITION;
                    }
                }
            }
            Log.d(getClass().toString(), "Alex move the position get the mPositionAlign" + mPositionAlign);
            mSelected.put(mPosition, true);    
            // Triggers getView for the visible rows so the two changed backgrounds are redrawn.
            notifyDataSetChanged();
            return mPosition;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Rows are recycled through a ViewHolder stored as the view's tag, so lookups happen
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.popup_option_covermode_item, null);
                holder.option = (TextView) convertView.findViewById(R.id.cm_name);
                holder.mOptionLayout = convertView.findViewById(R.id.cm_cover_view);
                holder.cm_phone_icon = (TextView) convertView.findViewById(R.id.cm_phone_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CoverOptionBean bean = mOptionList.get(position);
            holder.option.setText(bean.getmOption());
            boolean isFocus = mSelected.get(position);
            if(isFocus){
                // The map decides the highlight: only the focused row gets the pull-down
                // background.
                holder.mOptionLayout.setBackgroundResource(R.drawable.general_pulldown_name);
            }else{
                //When the performance is not so good just change the visibility or change the background;
                holder.mOptionLayout.setBackgroundResource(R.drawable.cm_li_1line_bg);
            }
            // Type 0 hides the icon. 1 shows the mobile icon and 2 the home icon. Any
            // other nonzero type shows the icon with its current background.
            if(bean.getType() != 0){
                switch(bean.getType()){
                    case CoverOptionBean.MOBILE_NUMBER: holder.cm_phone_icon.setBackgroundResource(R.drawable.list_number_mobile);break;
                    case CoverOptionBean.HOME_NUMBER: holder.cm_phone_icon.setBackgroundResource(R.drawable.list_number_home);break;
                }
                holder.cm_phone_icon.setVisibility(View.VISIBLE);
            }else{
                holder.cm_phone_icon.setVisibility(View.GONE);
            }

            // Every row's text view is marked selected whatever the focus; only the background
            // shows which row is highlighted.
            holder.option.setSelected(true);
            return convertView;
        }

        class ViewHolder {
            TextView option;
            TextView cm_phone_icon;
            View mOptionLayout;
        }

    }

    private void registerBoradCast() {
        final String ACTION_COVER = "com.vallalor.broadcast.ACTION_COVER";
        IntentFilter coverIntent = new IntentFilter(ACTION_COVER);
        // Registered on the popup's context, so it stays active until dismiss unregisters it.
        mContext.registerReceiver(mCoverReceiver, coverIntent);
        mReceiverRegistered = true;
    }
    /**
     * be called when the BoradCast messages received.
     */
    private BroadcastReceiver mCoverReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, so any matching broadcast without "cover" set to
            // true closes the popup.
            boolean bMode = intent.getBooleanExtra("cover", false);
            if (!bMode) {
                dismiss();
            }
        }
    };
}

/*
 * A selectable-option dialog pinned to the top of the screen, with a title label, a back button
 * that dismisses it, and either a list of string options or a row of caption buttons. The
 * constructor inflates the layout, sets full-width window attributes and the fullscreen flag, and
 * looks up the list view. setPopupList fills the inner OptionsAdapter and, on a row click, records
 * that row in the mark position, redraws, and dismisses. addButton hides the list and appends a
 * styled button whose click runs the caller's listener and then dismisses. The adapter reads the
 * shared mark position to show a check mark on one row only.
 */
package com.vallalor.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class EmpListDialog extends Dialog {

    private View mContentView;
    private LinearLayout mButtonsLayout;
    private TextView mLabelText;
    private ListView mListView;
    private OptionsAdapter mOptionAdapter;
    /**
     * Index of the row whose mark icon is shown; -1 matches no adapter position, since positions
     * start at 0, so no row is marked until one is clicked or set.
     */
    private int mMarkPosition = -1;
    private Context mContext;

    public EmpListDialog(Context context) {
        super(context, R.style.MyDialogStyle);

        // Every view lookup happens here, so getListView, setPopupList and addButton depend on
        // this having run in the constructor.
        init(context);
    }

    /**
     * create dialog window from xml, add basic event listeners
     */
    private void init(Context context) {
        mContext = context;
        // Inflated without a parent, so the root's own layout params are dropped and the window
        // attributes set in initAttriubutes decide the size.
        mContentView = LayoutInflater.from(context).inflate(R.layout.cm_dialog, null);

        mLabelText = (TextView) mContentView.findViewById(R.id.cm_tv_popup);
        mButtonsLayout = (LinearLayout) mContentView.findViewById(R.id.button_area);

        setContentView(mContentView);

        initAttriubutes();

        addListeners();

        setCanceledOnTouchOutside(true);
    }

    private void initAttriubutes() {
        Window window = this.getWindow();
        if (window != null) {
            // Copies the current attributes before overriding width, height and gravity, so other
            // window settings such as the dialog style's animations are kept.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP;
            View decorview = window.getDecorView();
            // Zero padding on the decor view lets the content reach both screen edges; without it
            // the style's decor padding would inset the MATCH_PARENT width.
            decorview.setPadding(0, 0, 0, 0);
            window.setAttributes(lp);
            // FLAG_FULLSCREEN hides the status bar while this dialog's window has focus.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * ButtonBar cancel and the window close
     */
    private void addListeners() {
        Button back = (Button) mContentView.findViewById(R.id.cm_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The option list is looked up here rather than in init, so mListView stays null if this
        // method is skipped.
        mListView = (ListView) mContentView.findViewById(R.id.optionlist);
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Measures the tight pixel bounds of the whole string with the label's paint; an empty string
     * yields width 0.
     */
    private int getStringsWidth(TextPaint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.width();
    }

    /**
     * set custom title
     *
     * @param des : title
     */
    public void setTitleName(String des) {
        // des must be non-null because its length is read for measuring.
        TextPaint paint = mLabelText.getPaint();
        int desWidth = getStringsWidth(paint, des);

        // getWidth is 0 until the label has been laid out, so before the first layout any text
        // with a positive measured width takes this branch and gets the cm_re40 appearance.
        if (desWidth > mLabelText.getWidth()) {
            mLabelText.setTextAppearance(getContext(), R.style.cm_re40);
            // Selecting the label lets a marquee ellipsize configured in the layout start
            // scrolling text that does not fit.
            mLabelText.setSelected(true);
        }

        mLabelText.setText(des);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title clears the label rather than printing "null".
        String text = null;
        if (title != null) {
            text = title.toString();
        }
        mLabelText.setText(text);

        mLabelText.setSingleLine();
        mLabelText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat indefinitely; it only runs while the view is selected, hence
        // setSelected(true) afterwards.
        mLabelText.setMarqueeRepeatLimit(-1);
        mLabelText.setSelected(true);
    }

    public OptionsAdapter getAdapter() {
        return mOptionAdapter;
    }

    /**
     * listview on item click listener
     *
     * @param optionList
     * @param onItemlistener : OnItemClickListener
     */
    public void setPopupList(ArrayList<String> optionList, final AdapterView.OnItemClickListener onItemlistener) {

        final AdapterView.OnItemClickListener mOnItemlistener = onItemlistener;

        // The adapter is created once and reused, so later calls only swap the list it shows.
        if (mOptionAdapter == null) {
            mOptionAdapter = new OptionsAdapter(getContext());
        }
        mOptionAdapter.setOptionList(optionList);
        // Setting the adapter again makes the list rebuild from the new option list, which
        // setOptionList alone does not request.
        mListView.setAdapter(mOptionAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The mark moves only when a listener was supplied; with a null listener a click
                // just dismisses. Clicking row 2, for example, sets mMarkPosition to 2 before the
                // caller's listener runs, so that listener can already read it through
                // getMarkPosition.
                if (null != mOnItemlistener) {
                    mMarkPosition = position;
                    mOnItemlistener.onItemClick(parent, view, position, id);
                }
                // Redraws the rows so getView moves the mark icon to the clicked row.
                mOptionAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }

    public int getMarkPosition() {
        return mMarkPosition;
    }

    public void setMarkPosition(int position) {
        // Takes effect on screen at the next getView, for example after setPopupList or a
        // notifyDataSetChanged on the adapter.
        this.mMarkPosition = position;
    }

    /**
     * custom button click listener
     *
     * @param text     caption
     * @param listener
     */
    public void addButton(String text, final View.OnClickListener listener) {
        Button localButton = new Button(getContext());
        // Adding any button hides the option list, and nothing in this class makes it visible
        // again.
        mListView.setVisibility(android.view.View.GONE);
        localButton.setText(text);
        localButton.setGravity(android.view.Gravity.CENTER_VERTICAL);
        localButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.cm_btn_white_bg));
        float btn_h = mContext.getResources().getDimension(R.dimen.open_mode_popup_button_height);
        float btn_paddingLeft = mContext.getResources().getDimension(R.dimen.open_mode_popup_button_list_padding_left);

        // Rounds half up instead of truncating: a height of 48.6 px becomes 49, while 48.4 stays
        // fractional and the int cast below makes it 48.
        if (btn_h - (int) btn_h >= 0.5) {
            btn_h = (int) btn_h + 1;
        }
        if (btn_paddingLeft - (int) btn_paddingLeft >= 0.5) {
            btn_paddingLeft = (int) btn_paddingLeft + 1;
        }
        localButton.setPadding((int) btn_paddingLeft, localButton.getPaddingTop(), localButton.getPaddingRight(), localButton.getPaddingBottom());
        localButton.setHeight((int) btn_h);
        localButton.setTextAppearance(mContext, R.style.cm_re50);
        localButton.setTextColor(mContext.getResources().getColor(R.color.cm_text_1));

        final View.OnClickListener onClick = listener;

        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be non-null; it runs before dismiss, so it still sees the dialog
                // showing.
                onClick.onClick(v);
                dismiss();
            }
        });
        mButtonsLayout.addView(localButton);
    }


    /**
     * button remove
     */
    public void RemoveAllButtons() {
        if (mButtonsLayout.getChildCount() > 0) {
            mButtonsLayout.removeAllViews();
        }
    }

    /**
     * button remove
     */
    public void RemoveButtonAt(int index) {
        // Only negative indexes are filtered here; removeViewAt decides what happens for an index
        // at or past the child count.
        if (1 <= mButtonsLayout.getChildCount()) {
            if (index >= 0) {
                mButtonsLayout.removeViewAt(index);
            }
        }
    }

    public int getChildsCount() {
        return mButtonsLayout.getChildCount();
    }

    /**
     * button view
     */
    public View getChildAt(int index) {
        View v = null;
        // Returns null when there are no buttons or the index is negative.
        if (1 <= mButtonsLayout.getChildCount()) {
            if (index >= 0) {
                v = mButtonsLayout.getChildAt(index);
            }
        }
        return v;
    }

    /**
     * listview Adapter
     */
    public class OptionsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<String> mOptionList;

        public OptionsAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void changeArrayList(ArrayList<String> list) {
            // Unlike setOptionList, this notifies observers, so a list already on screen redraws
            // at once.
            mOptionList = list;
            notifyDataSetChanged();
        }

        public ArrayList<String> getmOptionList() {
            return mOptionList;
        }

        public void setOptionList(ArrayList<String> optionList) {
            mOptionList = optionList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView never calls getItem or getView on it.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled row views keep their looked-up children in a ViewHolder tag, so
            // findViewById runs only when a row view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.cm_list_dialog_item, null);
                holder.optionItems = (TextView) convertView.findViewById(R.id.tv_option_items);
                holder.mark = (ImageView) convertView.findViewById(R.id.mark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String mString = mOptionList.get(position);

            holder.optionItems.setText(mString);
            // Selecting the text view allows a marquee set in the row layout to scroll long option
            // text.
            holder.optionItems.setSelected(true);
            if (mMarkPosition == position) {
                holder.mark.setVisibility(android.view.View.VISIBLE);
            } else {
                // INVISIBLE instead of GONE keeps the mark's space, so text stays aligned across
                // marked and unmarked rows.
                holder.mark.setVisibility(android.view.View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView optionItems;
            ImageView mark;
        }
    }

}

/*
 * A preference row whose on/off state is shown and changed through a ToggleButton in a custom
 * layout. onCreateView inflates the row, and onBindView looks up its views each time the row is
 * bound and syncs the button to isChecked(). Flipping the button goes through the inner Listener,
 * which asks callChangeListener before keeping the new state. Clicking the row elsewhere only
 * notifies an optional ExternalListener. setSummary also updates the cached summary view once a
 * binding exists.
 */
package com.vallalor.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vallalor.common.R;

public class TogglePreference extends CustomTwoStatePreference {

    /**
     * One handler instance is reused for every button that onBindView binds, so rebinding never
     * creates new listeners.
     */
    private final Listener mListener = new Listener();

    private ToggleButton mToggleButton;
    private RelativeLayout mPrefContainer;
    private TextView mSummary;
    private ExternalListener mExternalListener;

    public TogglePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TogglePreference(Context context) {
        this(context, null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.cm_toggle_preference, parent,
                false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mToggleButton = (ToggleButton) view.findViewById(R.id.toggle_togglebutton);
        // The state is synced before the listener is attached, so this assignment does not run
        // callChangeListener on a freshly inflated button.
        mToggleButton.setChecked(isChecked());
        mToggleButton.setOnCheckedChangeListener(mListener);

        mPrefContainer = (RelativeLayout) view.findViewById(R.id.pref_container);
        mPrefContainer.setEnabled(true);

        TextView mTitle = (TextView) view.findViewById(android.R.id.title);
        mTitle.setSelected(true);

        mSummary = (TextView) view.findViewById(android.R.id.summary);
        mSummary.setSelected(true);
    }

    /**
     * Returns null until onBindView has run, and after a rebind it returns the button from the
     * latest bound view.
     */
    public ToggleButton getToggleButton() {
        return mToggleButton;
    }

    public RelativeLayout getPrefContainer() {
        return mPrefContainer;
    }

    @Override
    protected void onClick() {
        // Clicks are only forwarded to the external listener; the toggle itself is not changed here.
        if (mExternalListener != null) {
            mExternalListener.onPreferenceClick();
        }
    }

    public void setExternalListener(ExternalListener l) {
        mExternalListener = l;
    }

    public interface ExternalListener {
        public void onPreferenceClick();
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // mSummary is assigned in onBindView, so the view is only updated once it is bound. A
        // null summary hides the view.
        if (mSummary == null) {
            return;
        }
        if (summary != null) {
            mSummary.setVisibility(View.VISIBLE);
        } else {
            mSummary.setVisibility(View.GONE);
        }
        mSummary.setText(summary);
    }


    private class Listener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Rejecting the change calls setChecked on the button with the old value, which
            // re-enters this callback with that value.
            if (!callChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                buttonView.setChecked(!isChecked);
                return;
            }

            // Only values the change listener accepted reach the preference's stored state.
            TogglePreference.this.setChecked(isChecked);
        }
    }

}

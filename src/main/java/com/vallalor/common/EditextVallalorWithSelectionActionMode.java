/*
 * An EditText that replaces the system text-selection and cursor menus with its own copy/paste
 * menu. Both action modes use one callback class, told apart by an int mode. The selection mode
 * (CUT) shows the Copy item and the insertion mode (COPY) hides it, so a bare cursor offers only
 * Paste. A menu click reaches getSelectText, which either puts the selected text on the clipboard
 * or splices the clipboard text into the field. In number mode, set through isUseForNum, a paste
 * is dropped unless every clip character is a dial-pad character.
 */
package com.vallalor.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import com.vallalor.common.util.Log;

@SuppressLint("NewApi")
public class EditextVallalorWithSelectionActionMode extends EditText {
	private String[] sOperators;
	/**
	 * Number mode is on by default, so pastes are filtered until isUseForNum(false) is called.
	 */
	private boolean isNum = true;
	/**
	 * Mode codes passed to CustomTextSelectionMode; only CUT is tested, and any other value hides
	 * the Copy item.
	 */
	private static final int CUT = 0;
	private static final int COPY = 1;
	private static final int PASTE = 2;
	private String[] mMenuItemsStrings;

	private String TAG = "EditextVallalorWithSelectionActionMode";

	public EditextVallalorWithSelectionActionMode(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		setCustomSelectionActionModeCallback(new CustomTextSelectionMode(this,
				CUT));
		setCustomInsertionActionModeCallback(new CustomTextSelectionMode(this,
				COPY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Non-static inner class, so it reads the outer isNum and TAG and takes the clipboard from the
	 * outer view's context.
	 */
	class CustomTextSelectionMode implements ActionMode.Callback {
		private EditText mEditText;
		private int mMode = 0;
		private Menu mMenu;

		CustomTextSelectionMode(EditText editText, int mode) {
			this.mEditText = editText;
			this.mMode = mode;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Log.d(TAG, "ActionMode.Callback onActionItemClicked");
			int itemId = item.getItemId();
			// Both handled items close the action mode; any other item leaves it open.
			if (itemId == R.id.it_copy) {// copy
				getSelectText(SelectMode.COPY);
				mode.finish();
			} else if (itemId == R.id.it_paste) {// paste
				getSelectText(SelectMode.PASTE);
				mode.finish();
			}
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Log.d(TAG, "ActionMode.Callback onCreateActionMode");
			// Returning true lets the mode start; the menu itself is built in onPrepareActionMode.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Log.d(TAG, "ActionMode.Callback onDestroyActionMode");
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			Log.d(TAG, "ActionMode.Callback onPrepareActionMode");
			MenuInflater menuInflater = mode.getMenuInflater();
			// The system's own items and any from an earlier prepare are removed before inflating,
			// so the menu holds only this layout's items.
			menu.clear();
			menuInflater.inflate(R.menu.edittext_selection_menu, menu);
			this.mMenu = menu;
			MenuItem copy = mMenu.findItem(R.id.it_copy);
			MenuItem paste = mMenu.findItem(R.id.it_paste);

			SpannableString labelC = new SpannableString(copy.getTitle());
			SpannableString labelP = new SpannableString(paste.getTitle());

			// The true flag of AbsoluteSizeSpan makes 26 a dip size, so the titles scale with
			// screen density.
			int textSize = 26;
			labelC.setSpan(new AbsoluteSizeSpan(textSize, true), 0,
					labelC.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			labelC.setSpan(new StyleSpan(Typeface.NORMAL), 0, labelC.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			copy.setTitle(labelC);

			labelP.setSpan(new AbsoluteSizeSpan(textSize, true), 0,
					labelP.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			labelP.setSpan(new StyleSpan(Typeface.NORMAL), 0, labelP.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			paste.setTitle(labelP);

			if (this.mMode == CUT) {
				this.mMenu.findItem(R.id.it_copy).setVisible(true);
			} else {
				this.mMenu.findItem(R.id.it_copy).setVisible(false);
			}
			return true;
		}

		/**
		 * Only the paste branch writes back to the field; for COPY the field is unchanged and only
		 * the clipboard is set, and onActionItemClicked ignores the returned string.
		 */
		private String getSelectText(SelectMode selectMode) {
			ClipboardManager cbs = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);

			int start = mEditText.getSelectionStart();
			int end = mEditText.getSelectionEnd();
			String totalString = mEditText.getText().toString();
			// With a bare cursor start equals end, so sub is empty.
			String sub = totalString.substring(start, end);
			if (selectMode == SelectMode.PASTE) {
				if (cbs.hasPrimaryClip()) {
					// A clip item without text leaves the field unchanged.
					if (cbs.getPrimaryClip().getItemAt(0).getText() == null)
						return totalString;
					// in number mode only dial-pad characters may be pasted
					if (isNum
							&& !isKeypadString(cbs.getPrimaryClip()
									.getItemAt(0).getText().toString()))
						return totalString;
					// With a selection the clip replaces it, e.g. "12345" with selection 1..3 and
					// clip "9" gives "1" + "9" + "45" = "1945"; with no selection the clip is
					// inserted at the cursor.
					if (end > start) {
						String qianbu = totalString.substring(0, start);
						String houbu = totalString.substring(end,
								totalString.length());
						String mid = cbs.getPrimaryClip().getItemAt(0).getText().toString();
						StringBuilder builder = new StringBuilder();
						builder.append(qianbu);
						builder.append(mid);
						builder.append(houbu);
						totalString = builder.toString();
					} else {
						String qianbu = totalString.substring(0, start);
						String houbu = totalString.substring(start,
								totalString.length());
						String mid = cbs.getPrimaryClip().getItemAt(0).getText()
								.toString();
						StringBuilder builder = new StringBuilder();
						builder.append(qianbu);
						builder.append(mid);
						builder.append(houbu);
						totalString = builder.toString();
					}
					mEditText.setText(totalString);
					// The cursor goes after the pasted text, measured by the clip's full
					// length.
					mEditText.setSelection(start
							+ cbs.getPrimaryClip().getItemAt(0).getText()
									.toString().length());
					return totalString;
				}
			} else {
				// The clip has no label; for CUT the returned string has every occurrence of the
				// selected text removed, not only the selected range.
				cbs.setPrimaryClip(ClipData.newPlainText(null, sub));
				if (selectMode != SelectMode.COPY) {
					totalString = totalString.replace(sub, "");
				}
			}
			return totalString;
		}

		/**
		 * True only when every character is a digit, '*', '#' or '+'; an empty string passes. Each
		 * character's index in the allowed set is logged.
		 */
		private boolean isKeypadString(String string) {
			final String sOperators = "0123456789*#+";
			boolean isContains = true;
			for (int i = 0; i < string.length(); i++) {
				Log.i("tzm", "aa=" + sOperators.indexOf(string.charAt(i)));
				if (sOperators.indexOf(string.charAt(i)) == -1) {
					isContains = false;
					break;
				}
			}

			return isContains;
		}
	}

	public enum SelectMode {
		COPY, CUT, PASTE,
	}

	public void isUseForNum(boolean isNum) {
		this.isNum = isNum;
	}
}

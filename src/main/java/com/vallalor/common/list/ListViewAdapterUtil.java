/*
 * Static helpers that inflate the shared list-item layouts and then find and fill their parts.
 * Those parts are the one- and two-line texts, the left, right, line-2 and small right icons, a
 * small right label, backgrounds, separator titles, the checkboxes and an on/off toggle. A caller
 * picks a ListItemMode, inflates with doInflate (which maps the mode to a layout through
 * getLayoutId) and then calls the setters on the inflated view. Each setter takes an optional
 * LineHolder or SeparatorHolder: when it is non-null the lookups go through the holder, otherwise
 * through findViewById via this class's own getters. Setters only log on a null root view, and
 * icon and small-text setters hide their view when given no content.
 */
package com.vallalor.common.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vallalor.common.LayoutVallalor;
import com.vallalor.common.R;
import com.vallalor.common.TextVallalor;
import com.vallalor.common.list.holder.LineHolder;
import com.vallalor.common.list.holder.SeparatorHolder;
import com.vallalor.common.util.Log;

/**
 * This class holds utility functions allowing reuse of the same code between
 * different adapters. Each setter works either through a view holder or by
 * looking the elements up by id in the list item view.
 */

public class ListViewAdapterUtil {

	/**
	 * Log tag for the messages this class writes; some catch blocks append a method name to it.
	 */
	private static String TAG = "ListViewAdapterUtil";

    /**
     * Selects which layout getLayoutId inflates and which root id getBaseViewId looks up; the two
     * CLOSED line modes share one layout and one root id.
     */
    public static enum ListItemMode {
        LISTITEMMODE_1LINE,
        LISTITEMMODE_1LINE_CLOSED,
        LISTITEMMODE_2LINE,
        LISTITEMMODE_2LINE_CLOSED,
        LISTITEMMODE_REMOTEVIEW,
        LISTITEMMODE_SEPERATOR,
        LISTITEMMODE_SEPERATOR_CLOSED
    }

	/**
	 * Kinds of small right icon: setRightIconSmallByType and getRightIconSmallIdByType map
	 * FAVORITE to the favorite drawable and treat NONE as no icon.
	 */
	public static enum RightIconSmallTypes {
		RIGHTICONSMALL_NONE, RIGHTICONSMALL_FAVORITE
	}


	/**
	 * Maps a mode to its layout resource; 1LINE_CLOSED and 2LINE_CLOSED both get the closed
	 * one-line layout. A null mode throws NullPointerException at the switch, and the default
	 * branch is reached only by a constant with no case of its own.
	 */
	public static int getLayoutId(ListItemMode listItemMode)
			throws Resources.NotFoundException {
		int layoutId = -1;
		switch (listItemMode) {
		case LISTITEMMODE_1LINE:
			layoutId = R.layout.cm_listitem_1line;
			break;
		case LISTITEMMODE_2LINE:
			layoutId = R.layout.cm_listitem_2line;
			break;
		case LISTITEMMODE_SEPERATOR:
			layoutId = R.layout.cm_listitem_divider;
			break;
		case LISTITEMMODE_1LINE_CLOSED:
		case LISTITEMMODE_2LINE_CLOSED:
			layoutId = R.layout.cm_listitem_1line_closed;
			break;
		case LISTITEMMODE_SEPERATOR_CLOSED:
			layoutId = R.layout.cm_listitem_divider_closed;
			break;
		case LISTITEMMODE_REMOTEVIEW:
			layoutId = R.layout.cm_listitem_remoteview;
			break;
		default:
			throw new Resources.NotFoundException(
					"listitem mode value is invalid: " + listItemMode);
		}

		return layoutId;

	}

	/**
	 * Maps a mode to the id of the root element inside its layout, which getCompleteItemView looks
	 * up. SEPERATOR_CLOSED returns the same id as SEPERATOR although getLayoutId gives it a
	 * different layout, so both divider layouts are searched by that one id.
	 */
	public static int getBaseViewId(ListItemMode listItemMode)
			throws Resources.NotFoundException {
		int viewId = -1;
		switch (listItemMode) {
		case LISTITEMMODE_1LINE:
			viewId = R.id.cm_listitem_1line;
			break;
		case LISTITEMMODE_2LINE:
			viewId = R.id.cm_listitem_2line;
			break;
		case LISTITEMMODE_SEPERATOR:
			viewId = R.id.cm_listitem_divider;
			break;
		case LISTITEMMODE_1LINE_CLOSED:
		case LISTITEMMODE_2LINE_CLOSED:
			viewId = R.id.cm_listitem_1line_closed;
			break;
		case LISTITEMMODE_SEPERATOR_CLOSED:
			viewId = R.id.cm_listitem_divider;
			break;
		case LISTITEMMODE_REMOTEVIEW:
			viewId = R.id.cm_listitem_remoteview;
			break;
		default:
			throw new Resources.NotFoundException(
					"listitem mode value is invalid: " + listItemMode);
		}

		return viewId;

	}

	/**
	 * Chooses which text view getTextView_2Line returns: LINE1 looks up the same id as the
	 * one-line text, LINE2 the second-line id.
	 */
	public static enum ListItemLineId {
		LINEID_LINE1, LINEID_LINE2
	}

	// bit 0x1 selects the regular style, bit 0x2 the medium style
	public static int getTextAppearanceByStyleFlag(int textStyle) {
		// Default appearance when neither style bit is set.
		int resId = R.style.cm_li40;

		if ((textStyle & 0x1) == 0x1) {
			resId = R.style.cm_re50;
		}

		// Checked after the regular bit, so medium wins when both are set: textStyle 0x3 first
		// picks cm_re50 via 0x3 & 0x1, then 0x3 & 0x2 overrides it with cm_me50.
		if ((textStyle & 0x2) == 0x2) {
			resId = R.style.cm_me50;
		}

		return resId;

	}

	// bit 0x10000 centers the text, bit 0x20000 aligns it right
	public static int getTextAlignmentByStyleFlag(int textStyle) {
		// Default is left-aligned and vertically centered; NO_GRAVITY is 0, so OR-ing it adds
		// nothing.
		int resId = Gravity.NO_GRAVITY | Gravity.LEFT | Gravity.CENTER_VERTICAL;

		if ((textStyle & 0x10000) == 0x10000) {
			resId = Gravity.CENTER;
		}

		// Checked after the center bit, so right wins when both are set: 0x30000 first picks
		// CENTER, then RIGHT replaces it.
		if ((textStyle & 0x20000) == 0x20000) {
			resId = Gravity.RIGHT;
		}

		// Vertical centering is OR-ed in on every path, so RIGHT becomes right plus vertically
		// centered; CENTER already contains CENTER_VERTICAL, so it is unchanged.
		resId = resId | Gravity.CENTER_VERTICAL;
		return resId;

	}

	/**
	 * Function does the inflating of the layout. Usually you would like to do
	 * the inflation of the view in getView() of your adapter. But in some use
	 * cases you might wish to reuse this code in other locations (e.g.
	 * remoteview).
	 * 
	 * @param listItemMode
	 * @param inflater
	 * @param parent
	 *            in case the inflated view will be attached to a parent pass
	 *            the argument.
	 * @param attachToRoot
	 * @return the inflated view
	 */
	public static View doInflate(ListItemMode listItemMode,
			LayoutInflater inflater, ViewGroup parent, boolean attachToRoot)
			throws NullPointerException, Resources.NotFoundException {

		// The explicit checks give a named message instead of a failure inside inflate or inside
		// the switch of getLayoutId.
		if (inflater == null) {
			throw new NullPointerException("inflater is null");
		}

		if (listItemMode == null) {
			throw new NullPointerException("listItemMode is null");
		}

		// getLayoutId may throw Resources.NotFoundException, which passes to the caller. With
		// attachToRoot false the parent only supplies layout params to the item root; with true,
		// inflate adds the item and returns the parent instead of the item.
		return inflater.inflate(getLayoutId(listItemMode), parent, attachToRoot);
	}

	/**
	 * function returns the layout element holding all the listitem elements
	 * depending on the listItemMode
	 */
	public static LayoutVallalor getCompleteItemView(
			View completeListItemLayout, ListItemMode listItemMode) {
		
		// Stays null when either argument is null.
		LayoutVallalor activeView = null;

		if (completeListItemLayout != null && listItemMode != null) {
			int idToSet = 0;

			// If the mode yields no id, the trace is printed, idToSet stays 0 and the lookup below
			// still runs with that value.
			try {
				idToSet = getBaseViewId(listItemMode);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
	
			// If the found view is not a LayoutVallalor the cast throws ClassCastException, which
			// nothing here catches.
			activeView = (LayoutVallalor) completeListItemLayout.findViewById(idToSet);
		}
		
		return activeView;
	}

	/****************** CONTENT SECTION ************************************/

	/**
	 * Returns the text view of line 1
	 * 
	 * @param completeListItemLayout
	 * @return
	 * @throws NullPointerException
	 */
	public static TextVallalor getTextView_1Line(View completeListItemLayout)
			throws NullPointerException {

		// These getters throw on a null layout instead of returning null; the setters below either
		// test for null first or catch NullPointerException.
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		// findViewById searches this view and its descendants and returns null when no view has
		// the id; the setters test the result before using it.
		return (TextVallalor) completeListItemLayout
				.findViewById(R.id.cm_listitem_1line_text);
	}

	public static TextView getTextView_2Line(View completeListItemLayout,
			ListItemLineId lineId) throws NullPointerException {

		// A null lineId also ends in NullPointerException, thrown by the switch below.
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		TextView rv = null;
		int activeViewId = 0;

		switch (lineId) {
		case LINEID_LINE1:
			activeViewId = R.id.cm_listitem_1line_text;
			break;
		case LINEID_LINE2:
			activeViewId = R.id.cm_listitem_2line_text;
			break;
		default:
			break;
		}

		// activeViewId is 0 only when lineId matched no case; then null is returned without a
		// lookup.
		if (activeViewId != 0) {
			rv = (TextView) completeListItemLayout.findViewById(activeViewId);
		}

		return rv;
	}

	public static TextVallalor getTextView_Seperator(
			View completeListItemLayout) throws NullPointerException {

		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		// Uses the same id that getBaseViewId returns for both separator modes, cast here to a
		// text view rather than to LayoutVallalor.
		return (TextVallalor) completeListItemLayout
				.findViewById(R.id.cm_listitem_divider);
	}

	// USAGE EXAMPLE:
	// for 1 line list items you can set a string or a resource id...
	public static void setText_line1(LineHolder viewHolder, View rootView, String text, int textResId) {
		try {
			if (rootView == null) {
				Log.d(TAG, "null param: view(" + rootView + "), text(" + text + "), textResId(" + textResId + ")");
			} else {
				// get active elements
				TextVallalor tv = null;

				if (viewHolder != null) {
					tv = viewHolder.getTextView_1Line(rootView);
				} else {
					tv = getTextView_1Line(rootView);
				}

				if (tv != null) {
					if (text != null) {
						tv.setText(text);
					} else {
						if (textResId == 0) {
							tv.setText("");
						} else {
							tv.setText(textResId);
						}
					}
					// Selecting the view lets a TextView with marquee ellipsizing scroll; it
					// happens on every call, even after the text is cleared.
					tv.setSelected(true);
				}
			}

		} catch (NullPointerException ex) {
			// A NullPointerException from the holder lookup or from setText is logged and
			// swallowed, and the text view keeps whatever it showed before.
			Log.d(TAG + "::setText_1line", "cannot set text");
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the texts of line 1 and line 2
	 * 
	 * @param rootView
	 * @param line1
	 * @param line2
	 */
	public static void setText_2Line(LineHolder viewHolder, View rootView, String line1, int line1Id, String line2, int line2Id) {
		// Each line falls back on its own: string first, then the resource id if it is positive,
		// else the empty string. Unlike setText_line1, which compares with 0, a negative id here
		// clears the line instead of reaching setText.
		try {
			if (rootView == null) {
				Log.d(TAG, "null param: view(" + rootView + ") lin1(" + line1 + ") line2:(" + line2 + ")");
			} else {
				// get active elements
				TextView tv1 = null;
				TextView tv2 = null;

				if (viewHolder != null) {
					tv1 = viewHolder.getTextView_2Line(rootView, ListItemLineId.LINEID_LINE1);
					tv2 = viewHolder.getTextView_2Line(rootView, ListItemLineId.LINEID_LINE2);
				} else {
					tv1 = getTextView_2Line(rootView, ListItemLineId.LINEID_LINE1);
					tv2 = getTextView_2Line(rootView, ListItemLineId.LINEID_LINE2);
				}

				if (tv1 != null) {
					if (line1 != null) {
						tv1.setText(line1);
					} else {
						if (line1Id > 0) {
							tv1.setText(line1Id);
						} else {
							tv1.setText("");
						}
					}

					tv1.setSelected(true);
				}
				if (tv2 != null) {
					if (line2 != null) {
						tv2.setText(line2);
					} else {
						if (line2Id > 0) {
							tv2.setText(line2Id);
						} else {
							tv2.setText("");
						}
					}

					tv2.setSelected(true);
				}

			}

		} catch (NullPointerException ex) {
			Log.d(TAG + "::setText_1line", "cannot set text");
			ex.printStackTrace();
		}
	}

	/**
	 * Applies the appearance and alignment packed in one style word. For example lineStyle 0x10002
	 * gives cm_me50 (bit 0x2) and Gravity.CENTER (bit 0x10000). There is no catch here, so a null
	 * lineId propagates from getTextView_2Line as NullPointerException.
	 */
	public static void setText_lineStyle(LineHolder viewHolder, View rootView, ListItemLineId lineId, int lineStyle) {
		if (rootView == null) {
			Log.d(TAG, "null param: view(" + rootView + ") lineId(" + lineId 
					+ ") lineStyle:(" + lineStyle + ")");
		} else {

			TextView tv = null;

			if (viewHolder != null) {
				tv = viewHolder.getTextView_2Line(rootView, lineId);
			} else {
				tv = getTextView_2Line(rootView, lineId);
			}

			if (tv != null) {
				// The style is resolved against the root view's Context.
				tv.setTextAppearance(rootView.getContext(), getTextAppearanceByStyleFlag(lineStyle));
				tv.setGravity(getTextAlignmentByStyleFlag(lineStyle));
			}

		}

	}

	// ------------------- setIcon
	// ----------------------------------------------------------------
	public static ImageView getIconView_line2_left(
			View completeListItemLayout) throws NullPointerException {

		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (ImageView) completeListItemLayout
				.findViewById(R.id.cm_listitem_2line_icon);
	}

	/**
	 * The icon setters pass the left container here instead of the whole item, which limits the
	 * search to that container's subtree.
	 */
	public static ImageView getIconView_left(View completeListItemLayout)
			throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (ImageView) completeListItemLayout
				.findViewById(R.id.cm_listitem_icon_left);
	}

	/**
	 * Container whose background setBackground_base sets.
	 */
	public static LinearLayout getIconViewContainer_base(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (LinearLayout) completeListItemLayout.findViewById(R.id.cm_listitem_container);
	}

	public static LinearLayout getIconViewContainer_left(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (LinearLayout) completeListItemLayout
				.findViewById(R.id.cm_listitem_leftcontainer);
	}

	/**
	 * RelativeLayout around the left part; setBackground_leftContainer sets its background.
	 */
	public static RelativeLayout getIconTextViewContainer_left(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (RelativeLayout) completeListItemLayout
				.findViewById(R.id.cm_listitem_leftpart);
	}

	public static LinearLayout getIconViewContainer_line2_left(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (LinearLayout) completeListItemLayout
				.findViewById(R.id.cm_listitem_2line_icon_container);
	}

	/**
	 * Right container that the right icon, the plain checkbox and both overlay containers are
	 * searched in by setIcon_rightImpl and setCheckbox; hiding it hides all of them.
	 */
	public static LinearLayout getIconViewContainer_right(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (LinearLayout) completeListItemLayout
				.findViewById(R.id.cm_listitem_rightcontainer);
	}

	/**
	 * Returns the container hosting the small right icon
	 * 
	 * @param completeListItemLayout
	 * @return
	 * @throws NullPointerException
	 */
	public static RelativeLayout getIconViewContainer_rightSmall(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (RelativeLayout) completeListItemLayout.findViewById(R.id.cm_listitem_container_righticonsmall);
	}

	/**
	 * Wrapper of the right icon; setCheckbox reads its visibility to decide between the plain and
	 * the overlay checkbox.
	 */
	public static RelativeLayout getIconViewContainer_right_IconCheckboxOverlay(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (RelativeLayout) completeListItemLayout.findViewById(R.id.cm_listitem_container_right_iconchkboxoverlay);
	}

	public static ImageView getIconView_right(View completeListItemLayout)
			throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (ImageView) completeListItemLayout
				.findViewById(R.id.cm_listitem_icon_right);
	}

	// -----------------small right icon
	public static ImageView getIconView_rightSmall(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (ImageView) completeListItemLayout
				.findViewById(R.id.cm_listitem_1line_righticonsmall);
	}

	/**
	 * Label inside the small right icon container, filled by setText_rightIconSmall.
	 */
	public static TextVallalor getTextView_rightIconSmall(View completeListItemLayout)
			throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (TextVallalor) completeListItemLayout
				.findViewById(R.id.cm_listitem_1line_righticonsmall_label);
	}

	// ----------small right text
	public static TextVallalor getTextView_rightSmall(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (TextVallalor) completeListItemLayout
				.findViewById(R.id.cm_listitem_1line_text_right);
	}

	// ---checkbox acitvated overlay
	public static RelativeLayout getIconViewContainer_OverlayCheckbox_right(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (RelativeLayout) completeListItemLayout
				.findViewById(R.id.cm_listitem_container_chkboxoverlay);
	}

	/**
	 * Checkbox inside the overlay container, which setCheckbox uses when the icon wrapper is
	 * visible.
	 */
	public static CheckBox getCheckboxView_onOverlayCheckbox_right(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (CheckBox) completeListItemLayout
				.findViewById(R.id.cm_listitem_chkbox_overlay);
	}

	// ---
	public static CheckBox getCheckboxView_right(View completeListItemLayout)
			throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (CheckBox) completeListItemLayout
				.findViewById(R.id.cm_listitem_checkbox_right);
	}

	// --------- OnOffButton
	public static RelativeLayout getToggleButtonViewContainer_OnOff(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (RelativeLayout) completeListItemLayout
				.findViewById(R.id.cm_listitem_container_right_onoff);
	}

	/**
	 * setButtonOnOff passes the toggle container here on the holder path but the whole item on the
	 * plain path.
	 */
	public static ToggleButton getToggleButtonView_OnOff(
			View completeListItemLayout) throws NullPointerException {
		if (completeListItemLayout == null) {
			throw new NullPointerException("view is null");
		}

		return (ToggleButton) completeListItemLayout
				.findViewById(R.id.cm_listitem_onoff);
	}

	// =========================================================================
	// satellite methods used by set_ICON
	// =========================================================================

	public static void setIcon_left(View completeListItemLayout, Bitmap icon) {
		// Each overload fixes the content kind and passes 0 or null for the other two, so only one
		// source reaches setIcon_leftImpl. Passing resource id 0, a null bitmap or a null drawable
		// hides the left container.
		setIcon_leftImpl(null, completeListItemLayout, 0, icon, null);
	}

	public static void setIcon_left(View completeListItemLayout,
			int icon) {
		setIcon_leftImpl(null, completeListItemLayout, icon, null, null);
	}
	
	public static void setIcon_left(View completeListItemLayout,
			Drawable icon) {
		setIcon_leftImpl(null, completeListItemLayout, 0, null, icon);
	}
	
	// holder version
	public static void setIcon_left(LineHolder viewHolder, View completeListItemLayout, Bitmap icon) {
		// Same as the overloads above, with lookups going through viewHolder.leftBox.
		setIcon_leftImpl(viewHolder, completeListItemLayout, 0, icon, null);
	}

	public static void setIcon_left(LineHolder viewHolder, View completeListItemLayout,
			int icon) {
		setIcon_leftImpl(viewHolder, completeListItemLayout, icon, null, null);
	}
	
	public static void setIcon_left(LineHolder viewHolder, View completeListItemLayout,
			Drawable icon) {
		setIcon_leftImpl(viewHolder, completeListItemLayout, 0, null, icon);
	}

	/**
	 * Sets the left icon from a drawable, a bitmap or a resource id (in this
	 * order); hides the left container if none is given.
	 * 
	 * @param completeListItemLayout
	 * @param icon
	 * @param image
	 * @param drawable
	 */
	private static void setIcon_leftImpl(LineHolder viewHolder, View completeListItemLayout,
			int icon, Bitmap image, Drawable drawable)
	{
		if (completeListItemLayout == null) {
			Log.d(TAG, "null param: view(" + completeListItemLayout + ")");
		} else {
			// do the icon(s) need to be set or just hidden?
			boolean doSetIconViews = ((icon != 0) || (image != null) || (drawable != null));
			// get active elements
			ImageView iv = null;
			LinearLayout ll = null;

			// The icon is searched only inside the left container, on both the holder and the
			// plain path.
			if (viewHolder != null) {
				ll = viewHolder.leftBox.getIconViewContainer_left(completeListItemLayout);
				if (ll != null) {
				    iv = viewHolder.leftBox.getIconView_left(ll);
				}
			} else {
				ll = getIconViewContainer_left(completeListItemLayout);
				if (ll != null) {
				    iv = getIconView_left(ll);
				}
			}

			// If either view is not found, nothing is set or hidden, and the item is left as it
			// was.
			if (iv != null && ll != null) {
				if (!doSetIconViews) {
					ll.setVisibility(View.GONE);
				} else {
					try {
						// Precedence is drawable, then bitmap, then resource id. The left icon is
						// applied as the view's background, while the right, small and line-2
						// icons use the setImage methods.
						if (drawable != null) {
							// setBackground exists from API 16 (JELLY_BEAN); older releases use
							// setBackgroundDrawable with the same effect.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								iv.setBackground(drawable);
							} else {
								iv.setBackgroundDrawable(drawable);								
							}
						} else if (image != null) {
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								// A new BitmapDrawable is built on each call with the item's
								// Resources, so its density matches the display.
								iv.setBackground(new BitmapDrawable(completeListItemLayout.getContext().getResources(), image));
							} else {
								iv.setBackgroundDrawable(new BitmapDrawable(completeListItemLayout.getContext().getResources(), image));
							}
				        } else {
				        	// setBackgroundResource throws Resources.NotFoundException for an
				        	// unknown id; the catch below then hides the container.
				        	iv.setBackgroundResource(icon);
				        }
	
						// Both views are made visible here because an earlier call on a reused row
						// may have set the container to GONE.
						iv.setVisibility(View.VISIBLE);
						ll.setVisibility(View.VISIBLE);
					} catch (Resources.NotFoundException ex) {
						Log.d(TAG, "cannot find icon resId");
						ex.printStackTrace();
						ll.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	// ------ Set right Icon
	// ------------------------------------------------------------------------

	public static void setIcon_right(View completeListItemLayout,
			int icon) {
		// Same source convention as the left overloads: the other two sources are 0 or null, and
		// an empty source hides the right container.
		setIcon_rightImpl(null, completeListItemLayout, icon, null, null);
	}

	public static void setIcon_right(View completeListItemLayout,
			Bitmap image) {
		setIcon_rightImpl(null, completeListItemLayout, 0, image, null);
	}

	public static void setIcon_right(View completeListItemLayout,
			Drawable icon) {
		setIcon_rightImpl(null, completeListItemLayout, 0, null, icon);
	}
	
	// holder version
	public static void setIcon_right(LineHolder viewHolder, View completeListItemLayout,
			int icon) {
		setIcon_rightImpl(viewHolder, completeListItemLayout, icon, null, null);
	}

	public static void setIcon_right(LineHolder viewHolder, View completeListItemLayout,
			Bitmap image) {
		setIcon_rightImpl(viewHolder, completeListItemLayout, 0, image, null);
	}

	public static void setIcon_right(LineHolder viewHolder, View completeListItemLayout,
			Drawable icon) {
		setIcon_rightImpl(viewHolder, completeListItemLayout, 0, null, icon);
	}

	/**
	 * Sets the right icon from a drawable, a bitmap or a resource id (in this
	 * order); hides the right container if none is given.
	 * 
	 * @param viewHolder
	 * @param completeListItemLayout
	 * @param icon
	 * @param image
	 * @param drawable
	 */
	private static void setIcon_rightImpl(LineHolder viewHolder,  
			View completeListItemLayout,
			int icon, Bitmap image, Drawable drawable) {
		
		if (completeListItemLayout == null) {
			Log.d(TAG, "null param: view(" + completeListItemLayout + ")");
		} else {
			// do the icon(s) need to be set or just hidden?
			boolean doSetIconViews = ((icon != 0) || (image != null) || (drawable != null));

			// get active elements
			ImageView iv_right = null;
			LinearLayout ll_container = null;
			RelativeLayout rl_icon_chkbox_overlay_container = null;

			// The overlay wrapper and the icon are both searched inside the right container.
			if (viewHolder != null) {
				ll_container = viewHolder.rightBox
						.getIconViewContainer_right(completeListItemLayout);
				if (ll_container != null) {
					rl_icon_chkbox_overlay_container = viewHolder.rightBox.iconCheckbox
							.getIconViewContainer_right_IconCheckboxOverlay(ll_container);
					iv_right = viewHolder.rightBox.iconCheckbox
							.getIconView_right(ll_container);
				}
			} else {
				ll_container = getIconViewContainer_right(completeListItemLayout);
				if (ll_container != null) {
					rl_icon_chkbox_overlay_container = getIconViewContainer_right_IconCheckboxOverlay(ll_container);
					iv_right = getIconView_right(ll_container);
				}
			}

			// All three views are required; if the item has no icon-checkbox wrapper, nothing is
			// set or hidden.
			if (iv_right != null && ll_container != null
					&& rl_icon_chkbox_overlay_container != null) {

				if (!doSetIconViews) {
					// Hiding takes the whole right container, so any checkbox in it disappears as
					// well.
					ll_container.setVisibility(View.GONE);
				} else {
					try {
						// Precedence is drawable, then bitmap, then resource id.
						if (drawable != null) {
							iv_right.setImageDrawable(drawable);
						} else if (image != null) {
							iv_right.setImageBitmap(image);
						} else {
							iv_right.setImageResource(icon);
						}

						iv_right.setVisibility(View.VISIBLE);
						// Making the icon wrapper visible is what setCheckbox later tests to
						// choose the overlay checkbox. So calling setIcon_right before setCheckbox
						// on a row changes which checkbox carries the state.
						rl_icon_chkbox_overlay_container
								.setVisibility(View.VISIBLE);
						ll_container.setVisibility(View.VISIBLE);
					} catch (Resources.NotFoundException ex) {
						Log.d(TAG, "cannot find icon resId");
						ex.printStackTrace();
						ll_container.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	// ----------- SetIcon Small
	// ------------------------------------------------------------------------

	// right small
	public static void setRightIconSmallByType(LineHolder viewHolder,
			View view, RightIconSmallTypes type, String text) {
		// NONE hides the small icon container. FAVORITE shows the favorite drawable and passes
		// text to the small right text, where a null text hides that text view. A null type
		// changes nothing, and NONE leaves the small right text as it was.
		if (view == null) {
			Log.d(TAG, "null param: view(" + view + ")");
		} else {
			if (type == RightIconSmallTypes.RIGHTICONSMALL_NONE) {
				setRightIconSmall(viewHolder, view, 0);
			} else if (type == RightIconSmallTypes.RIGHTICONSMALL_FAVORITE) {
				setRightIconSmall(viewHolder, view, R.drawable.list_favorite);
				setText_line1_rightSmall(viewHolder, view, text);
			}
		}
	}

	/**
	 * Returns 0 for NONE or null, the value the setters treat as no icon, so the result can go
	 * straight into setRightIconSmall(View, int).
	 */
	public static int getRightIconSmallIdByType(RightIconSmallTypes type) {
		int rightIconSmallId = 0;
		if (type != null) {
			switch (type) {
			case RIGHTICONSMALL_FAVORITE:
				rightIconSmallId = R.drawable.list_favorite;
				break;
			default:
				break;
			}
		}

		return rightIconSmallId;
	}

	/**
	 * The 'small' right icons are in line1 of UI
	 * 
	 * @param view
	 * @param rightIconSmallDrawable
	 */
	public static void setRightIconSmall(View view,
			Drawable rightIconSmallDrawable) {
		// These overloads pass one source and null or 0 for the rest. setRightIconSmall_impl takes
		// its arguments in the order drawable, bitmap, id, the reverse of the left and right
		// impls.
		setRightIconSmall_impl(null, view, rightIconSmallDrawable, null, 0);
	}

	public static void setRightIconSmall(View view, Bitmap rightIconSmallBmp) {
		setRightIconSmall_impl(null, view, null, rightIconSmallBmp, 0);
	}

	public static void setRightIconSmall(View view, int rightIconSmallId) {
		setRightIconSmall_impl(null, view, null, null, rightIconSmallId);
	}
	
	// holder version
	public static void setRightIconSmall(LineHolder viewHolder, View view,
			Drawable rightIconSmallDrawable) {
		setRightIconSmall_impl(viewHolder, view, rightIconSmallDrawable, null, 0);
	}

	public static void setRightIconSmall(LineHolder viewHolder, View view, Bitmap rightIconSmallBmp) {
		setRightIconSmall_impl(viewHolder, view, null, rightIconSmallBmp, 0);
	}

	public static void setRightIconSmall(LineHolder viewHolder, View view, int rightIconSmallId) {
		setRightIconSmall_impl(viewHolder, view, null, null, rightIconSmallId);
	}

	/**
	 * The 'small' right icons are in line1 of UI
	 * 
	 * @param completeListItemLayout
	 * @param drawable
	 * @param image
	 * @param icon
	 */
	private static void setRightIconSmall_impl(LineHolder viewHolder, View completeListItemLayout,
			Drawable drawable, Bitmap image, int icon) {
		if (completeListItemLayout == null) {
			Log.d(TAG, "null param: view(" + completeListItemLayout + ")");
		} else {
			// With no source given, the small icon container is hidden below.
			boolean doSetIconViews = (icon != 0) || (image != null) || (drawable != null);

			// get active elements
			ImageView iv_right = null;
			RelativeLayout ll_container = null;

			// The small icon is searched only inside its own RelativeLayout container.
			if (viewHolder != null) {
				ll_container = viewHolder.rightIconSmall
						.getIconViewContainer_rightSmall(completeListItemLayout);
				if (ll_container != null) {
					iv_right = viewHolder.rightIconSmall
							.getIconView_rightSmall(ll_container);
				}
			} else {
				ll_container = getIconViewContainer_rightSmall(completeListItemLayout);
				if (ll_container != null) {
					iv_right = getIconView_rightSmall(ll_container);
				}
			}

			if (iv_right != null && ll_container != null) {
				if (!doSetIconViews) {
					ll_container.setVisibility(View.GONE);
				} else {
					try {
						// Precedence is drawable, then bitmap, then resource id; an unknown id
						// caught as Resources.NotFoundException hides the container.
						if (drawable != null) {
							iv_right.setImageDrawable(drawable);
						} else if (image != null) {
							iv_right.setImageBitmap(image);
						} else {
							iv_right.setImageResource(icon);
						}

						iv_right.setVisibility(View.VISIBLE);
						ll_container.setVisibility(View.VISIBLE);
					} catch (Resources.NotFoundException ex) {
						Log.d(TAG, "cannot find icon resId");
						ex.printStackTrace();
						ll_container.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Sets the label inside the small right icon container without changing any visibility, so the
	 * label shows only while setRightIconSmall keeps that container visible. A null text reaches
	 * setText, which shows an empty label.
	 */
	public static void setText_rightIconSmall(LineHolder viewHolder, View view,
			String text) {
		try {
			if (view == null) {
				Log.d(TAG, "null param: view(" + view + "), text(" + text + ")");
			} else {
				// get active elements
				TextVallalor tv = null;

				if (viewHolder != null) {
					RelativeLayout rl_container = viewHolder.rightIconSmall
							.getIconViewContainer_rightSmall(view);

					if (rl_container != null) {
						tv = viewHolder.rightIconSmall
								.getTextView_rightIconSmall(rl_container);
					}
				} else {
					RelativeLayout rl_container = getIconViewContainer_rightSmall(view);
					if (rl_container != null) {
						tv = getTextView_rightIconSmall(rl_container);
					}

				}

				if (tv != null) {
					tv.setText(text);
					tv.setSelected(true);
				}
			}

		} catch (NullPointerException ex) {
			Log.d(TAG + "::setText_1line", "cannot set text");
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the small text on the right of line 1; the text view is hidden when
	 * no text is given.
	 * 
	 * @param view
	 * @param text
	 */
	public static void setText_line1_rightSmall(View view, String text) {
		setText_line1_rightSmall_impl(null, view, text, 0);
	}

	public static void setText_line1_rightSmall(View view, int textId) {
		setText_line1_rightSmall_impl(null, view, null, textId);
	}

	public static void setText_line1_rightSmall(LineHolder viewHolder, View view,
			String text) {
		setText_line1_rightSmall_impl(viewHolder, view, text, 0);
	}
	public static void setText_line1_rightSmall(LineHolder viewHolder, View view,
            int textId) {
	    setText_line1_rightSmall_impl(viewHolder, view, null, textId);

    }
	/**
	 * 
	 * @param completeListItemLayout
	 * @param text
	 * @param textId
	 */
	private static void setText_line1_rightSmall_impl(LineHolder viewHolder, View completeListItemLayout,
			String text, int textId) {
		if (completeListItemLayout == null) {
			Log.d(TAG, "null param: view(" + completeListItemLayout + ")");
		} else {
			// Unlike the icon setters, the text view itself is shown or hidden rather than a
			// container.
			boolean doSetIconViews = (textId != 0) || (text != null);

			// get active elements
			TextVallalor tv = null;

			// Both paths search the whole item for the text view, not a container.
			if (viewHolder != null) {
				tv = viewHolder.rightTextSmall.getTextView_rightSmall(completeListItemLayout);
			} else {
				tv = ListViewAdapterUtil.getTextView_rightSmall(completeListItemLayout);
			}

			if (tv != null) {
				if (!doSetIconViews) {
					tv.setVisibility(View.GONE);
				} else {
					try {
						// A non-null text wins over textId. setText(int) throws
						// Resources.NotFoundException for an unknown id, and the catch then hides
						// the view.
						if (text != null) {
							tv.setText(text);
						} else if (textId != 0) {
						    tv.setText(textId);
						}

						tv.setVisibility(View.VISIBLE);
						tv.setSelected(true);
					} catch (Resources.NotFoundException ex) {
						Log.d(TAG, "cannot find icon resId");
						ex.printStackTrace();
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Sets the background of the left part. A background of 0 goes straight to
	 * setBackgroundResource, which removes the background.
	 */
	public static void setBackground_leftContainer(LineHolder viewHolder, View view,
			int background) {
		if (view == null) {
			Log.d(TAG, "null param: view(" + view + ")");
		} else {
			RelativeLayout container = null;

			if (viewHolder != null) {
				container = viewHolder.getIconTextViewContainer_left(view);
			} else {
				container = getIconTextViewContainer_left(view);
			}

			// A missing container is skipped without logging.
			if (container != null) {
				container.setBackgroundResource(background);
			}
		}
	}

	/**
	 * The background will be set on the base view that holds the layout
	 * elements -> also usable for 2 line layouts!
	 * 
	 * @param view
	 * @param background
	 */
	public static void setBackground_base(LineHolder viewHolder, View view, int background) {
		if (view == null) {
			Log.d(TAG, "null param: view(" + view + ")");
		} else {
			LinearLayout container = null;

			if (viewHolder != null) {
				container = viewHolder.getIconViewContainer_base(view);
			} else {
				container = getIconViewContainer_base(view);
			}

			// As with the left container, a missing container is skipped and a background of 0
			// removes the current background.
			if (container != null) {
				container.setBackgroundResource(background);
			}
		}
	}

	/**
	 * Same source convention as the other icon overloads: 0 or null for the unused sources, and an
	 * empty source hides the line-2 icon container.
	 */
	public static void setIcon_line2(View view, Bitmap icon) {
		setIcon_line2impl(null, view, 0, icon, null);
	}

	public static void setIcon_line2(View view, Drawable icon) {
		setIcon_line2impl(null, view, 0, null, icon);
	}

	public static void setIcon_line2(View view, int icon) {
		setIcon_line2impl(null, view, icon, null, null);
	}

	// holder version
	public static void setIcon_line2(LineHolder viewHolder, View view, Bitmap icon) {
		setIcon_line2impl(viewHolder, view, 0, icon, null);
	}

	public static void setIcon_line2(LineHolder viewHolder, View view, Drawable icon) {
		setIcon_line2impl(viewHolder, view, 0, null, icon);
	}

	public static void setIcon_line2(LineHolder viewHolder, View view, int icon) {
		setIcon_line2impl(viewHolder, view, icon, null, null);
	}

	private static void setIcon_line2impl(LineHolder viewHolder, View linear,
			int icon, Bitmap image, Drawable drawable){
		if (linear == null) {
			Log.d(TAG, "null param: view(" + linear + ")");
		} else {
			// get active elements
			ImageView iv = null;
			LinearLayout ll = null;

			boolean doSetIconViews = ((drawable != null) || (image != null) || (icon != 0));

			// If the container is not found, the icon is searched in the whole item instead. The
			// check below still needs the container, though, so in that case nothing changes.
			if (viewHolder != null) {
				ll = viewHolder.getIconViewContainer_line2_left(linear); // find
																			// linearlayout
				iv = viewHolder.getIconView_line2_left(ll != null ? ll : linear);
			} else {
				ll = getIconViewContainer_line2_left(linear);
				iv = getIconView_line2_left(ll != null ? ll : linear);

			}

			if (iv != null && ll != null) {
				if (!doSetIconViews) {
					ll.setVisibility(View.GONE);
				} else {
					try {
						// Precedence is drawable, then bitmap, then resource id.
						if (drawable != null) {
							iv.setImageDrawable(drawable);
						} else if (image != null) {
							iv.setImageBitmap(image);
						} else {
							iv.setImageResource(icon);
						}

						// Only the container is made visible; the icon view's own visibility is
						// not set here, unlike in the left and right impls.
						ll.setVisibility(View.VISIBLE);
					} catch (Resources.NotFoundException ex) {
						Log.d(TAG, "cannot find icon resId:" + ex.getCause());
						ex.printStackTrace();
						ll.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	// SEPERATOR
	public static void setSeperatorText(View view, String text) {
		setSeperatorText(null, view, text);
	}
	
	public static void setSeperatorText(SeparatorHolder viewHolder, View view,
			String text) {
		
		// A null item view is only logged.
		if (view == null) {
			Log.d(TAG, "null param: view(" + view + ")");
		} else {
			TextVallalor tv = null;

			if (viewHolder == null) {
				tv = getTextView_Seperator(view);
			} else {
				tv = viewHolder.getTextView_Seperator(view);
			}

			// If the label is not found, neither the item nor the label changes visibility.
			if (tv != null) {
				if (text != null) {
					tv.setText(text);
					// A non-null text also re-shows the item view and the label and selects it so
					// a long title can scroll.
					tv.setScrollContainer(true);
					view.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
					tv.setSelected(true);
				} else {
					// A null text hides the whole item view, not just the label. The label's own
					// visibility is left as it is.
					view.setVisibility(View.GONE);
				}
			}
		}

	}

	// =========================================================================
	// CHECKBOX
	// =========================================================================
	public enum CheckboxStyles {
		CHECKBOXSTYLE_CHECKMARK, CHECKBOXSTYLE_CROSS
	}

	   /**
	    * Maps a style to its checkbox drawable. A null style throws NullPointerException at the
	    * switch, and 0 is returned only for a constant with no case.
	    */
	   public static int getCheckboxDrawableById(CheckboxStyles style) {
	        int resId = 0;
	        switch (style) {
	        case CHECKBOXSTYLE_CHECKMARK:
	            resId = R.drawable.cm_checkbox;
	            break;
	        case CHECKBOXSTYLE_CROSS:
	            resId = R.drawable.cm_checkbox_cross;
	            break;
	        }
	        
	        return resId;
	    }

	/**
	 * Reads only the plain right checkbox, whatever its visibility. The result is null when the
	 * view or the checkbox is not found, so callers must test it before unboxing.
	 */
	public static Boolean getCheckbox_right_isChecked(LineHolder viewHolder, View view) {
		Boolean b = null;

		if (view == null) {
			Log.d(TAG, "null param: view(" + view + ")");
		} else {
			CheckBox v = null;

			if (viewHolder != null) {
				v = viewHolder.rightBox.getCheckboxView_right(view);
			} else {
				v = getCheckboxView_right(view);
			}

			if (v != null) {
				b = v.isChecked();
			}
		}

		return b;
	}

	/**
	 * Returns the state of whichever checkbox is showing: the plain one if the right container and
	 * it are VISIBLE, otherwise the overlay one if its container is VISIBLE. The result is null
	 * when the container is hidden or neither box is visible. Example: after setCheckbox put true
	 * on the overlay, the plain box is GONE, so true is read from the overlay.
	 */
	public static Boolean getCheckbox_isChecked(LineHolder viewHolder, View view) {
		Boolean rv = null;

		if (view == null) {
			Log.d(TAG, "null param: view(" + view + ")");
		} else {
			try {
				LinearLayout container = null;

				if (viewHolder != null) {
					container = viewHolder.rightBox.getIconViewContainer_right(view);
				} else {
					container = getIconViewContainer_right(view);
				}

				// A container, checkbox or overlay that is not found throws NullPointerException
				// on these calls, and the empty catch turns that into a null result.
				if (container.getVisibility() == View.VISIBLE) {
					CheckBox cb = null;

					if (viewHolder != null) {
						cb = viewHolder.rightBox.getCheckboxView_right(container);
					} else {
						cb = getCheckboxView_right(container);
					}

					if (cb.getVisibility() == View.VISIBLE) {
						rv = cb.isChecked();
					} else {
						RelativeLayout rel = null;
						if (viewHolder != null) {
							// The overlay container is searched in the whole item here, while
							// setCheckbox searches it inside the right container.
							rel = viewHolder.rightBox.iconCheckbox
									.getIconViewContainer_OverlayCheckbox_right(view);
						} else {
							rel = getIconViewContainer_OverlayCheckbox_right(view);
						}

						if (rel.getVisibility() == View.VISIBLE) {
							if (viewHolder != null) {
								cb = viewHolder.rightBox.iconCheckbox
										.getCheckboxView_onOverlayCheckbox_right(rel);
							} else {
								cb = getCheckboxView_onOverlayCheckbox_right(rel);
							}

							rv = cb.isChecked();
						}
					}
				}

			} catch (Exception ex) {

			}
		}

		return rv;

	}

	/**
	 * the visibility of this checkbox depends on a potential chkbox-activation
	 * overlay container and the chkbox container
	 * 
	 * @param viewHolder
	 * @param completeListItemLayout
	 * @param state
	 *            the checkbox state -> if null the checkbox will be made
	 *            invisible
	 * 
	 * @return view of the checkbox that was changed or null if there was no
	 *         checkbox activated
	 */
	public static CheckBox setCheckbox(LineHolder viewHolder,
			View completeListItemLayout, Boolean state) {
		CheckBox activeCb = null;

		if (completeListItemLayout == null) {
			Log.d(TAG, "null param: view(" + completeListItemLayout + ")");
		} else {
			try {
				// get active elements
				LinearLayout ll_container = null;
				RelativeLayout rl_icon_chkbox_overlay_container = null;
				RelativeLayout rl_chkbox_overlay_container = null;
				CheckBox cb_nooverlay = null;
				CheckBox cb_overlay = null;

				if (viewHolder != null) {
					ll_container = viewHolder.rightBox
							.getIconViewContainer_right(completeListItemLayout);
					if (ll_container != null) {
						rl_icon_chkbox_overlay_container = viewHolder.rightBox.iconCheckbox
								.getIconViewContainer_right_IconCheckboxOverlay(ll_container);

						rl_chkbox_overlay_container = viewHolder.rightBox.iconCheckbox
								.getIconViewContainer_OverlayCheckbox_right(ll_container);

						cb_nooverlay = viewHolder.rightBox
								.getCheckboxView_right(ll_container);
						cb_overlay = viewHolder.rightBox.iconCheckbox
								.getCheckboxView_onOverlayCheckbox_right(ll_container);
					}
				} else {
					ll_container = getIconViewContainer_right(completeListItemLayout);
					if (ll_container != null) {
						rl_icon_chkbox_overlay_container = getIconViewContainer_right_IconCheckboxOverlay(ll_container);

						rl_chkbox_overlay_container = getIconViewContainer_OverlayCheckbox_right(ll_container);

						cb_nooverlay = getCheckboxView_right(ll_container);
						cb_overlay = getCheckboxView_onOverlayCheckbox_right(ll_container);
					}
				}

				// ll_container needs no check of its own, because the other four are looked up
				// only when it is non-null. If any of the four is missing, nothing changes and
				// null is returned.
				if (rl_icon_chkbox_overlay_container != null
						&& rl_chkbox_overlay_container != null
						&& cb_nooverlay != null
						&& cb_overlay != null) {
				    
					// With a null state and no icon wrapper showing, the plain box and the whole
					// right container are hidden. When an icon is showing, only the overlay is
					// hidden, so the icon stays visible.
					if (state == null) {
						if (rl_icon_chkbox_overlay_container.getVisibility() == View.GONE) {
							// if there is no alternate checkbox (icon-overlay-based) then make the gone checkbox invisible!
							cb_nooverlay.setVisibility(View.GONE);
							ll_container.setVisibility(View.GONE);
						} else {
							rl_chkbox_overlay_container.setVisibility(View.GONE);
						}
					} else {
						// Example: setIcon_right(view, id) followed by setCheckbox(holder, view,
						// true) finds both the container and the icon wrapper VISIBLE. The overlay
						// box is checked and returned, and the plain box is set to GONE.
						if (ll_container.getVisibility() == View.VISIBLE) {
							if (rl_icon_chkbox_overlay_container.getVisibility() == View.VISIBLE) {
								// in this case there is an icon and we use the
								// overlay checkbox
								rl_chkbox_overlay_container
										.setVisibility(View.VISIBLE);
								cb_overlay.setVisibility(View.VISIBLE);
								cb_overlay.setChecked(state);

								// in this case no checkbox shall be visible -> but container shall be visible (icon-view)!
								cb_nooverlay.setVisibility(View.GONE);
								activeCb = cb_overlay;
							} else {
								// no icon: the plain checkbox is used
								cb_nooverlay.setChecked(state);
								// In this branch the plain box's visibility is not touched, so it
								// stays as an earlier call left it.
								activeCb = cb_nooverlay;
							}
						} else {
							// normal checkbox sets icon itself and visibility to VISIBLE
							ll_container.setVisibility(View.VISIBLE);
							cb_nooverlay.setVisibility(View.VISIBLE);
							cb_nooverlay.setChecked(state);
							activeCb = cb_nooverlay;
						}
					}
				}
			} catch (Exception ex) {
				// checkbox possibly not found
				Log.d(TAG,
						"couldn\ufffdt enable checkbox in menuitem."
								+ ex.getStackTrace());
			}
		}

		return activeCb;
	}

	// -------- ON off
	public static ToggleButton setButtonOnOff(View view, Boolean state) {
		return setButtonOnOff(null, view, state);
	}
	
	/**
	 * Shows the toggle with the given state and hides the icon-checkbox wrapper. A null state
	 * hides only the toggle container and returns null. If any of the three views is not found,
	 * nothing changes and null is returned.
	 */
	public static ToggleButton setButtonOnOff(LineHolder viewHolder, View view, Boolean state) {
		ToggleButton activeElem =  null;
				
		if (view == null) {
			Log.d(TAG, "null param: view(" + view + ")");
		} else {
			ToggleButton onOffButton = null;
			RelativeLayout onOff_container = null;
			RelativeLayout rl_icon_chkbox_overlay_container = null;

			if (viewHolder != null) {
				onOff_container = viewHolder.rightBox.onOff
						.getToggleButtonViewContainer_OnOff(view);

				if (onOff_container != null) {
					onOffButton = viewHolder.rightBox.onOff
							.getToggleButtonView_OnOff(onOff_container);
				}

				// The icon wrapper is searched in the whole item here, not inside the right
				// container.
				rl_icon_chkbox_overlay_container = viewHolder.rightBox.iconCheckbox
						.getIconViewContainer_right_IconCheckboxOverlay(view);

			} else {
				onOff_container = getToggleButtonViewContainer_OnOff(view);

				if (onOff_container != null) {
					// The button is searched in the whole item rather than in onOff_container; the
					// container only has to exist.
					onOffButton = getToggleButtonView_OnOff(view);
				}

				rl_icon_chkbox_overlay_container = getIconViewContainer_right_IconCheckboxOverlay(view);
			}

			if (onOff_container == null || onOffButton == null || rl_icon_chkbox_overlay_container == null) {
				activeElem =  null;
			} else {
				if (state == null) {
					onOff_container.setVisibility(View.GONE);
				} else {
					// With the icon wrapper hidden, a later setCheckbox with a state takes the
					// plain-checkbox path, until setIcon_right shows the wrapper again.
					rl_icon_chkbox_overlay_container.setVisibility(View.GONE);
					onOff_container.setVisibility(View.VISIBLE);
					onOffButton.setChecked(state);
					activeElem = onOffButton;
				}
			}
		}

		return activeElem;
	}

	// ----------------------------------------------------------------

	public static String getLineString(Context ctx, String literal,
			int resId) {
		String line = "";

		if (ctx == null) {
			Log.d(TAG, "context was null. text:" + literal + " textId:" + resId);
		} else {
            if (literal != null && literal.length() > 0) {
				line = literal;
            } else  if (resId != 0) {
           	    line = ctx.getString(resId);
            }
        }

		return line;
	}

}

/*
 * Feeds a list view with call-log rows built from a list of HistoryBean entries supplied through
 * setmList. getView reuses row views through a holder stored as the view tag. It picks an icon and
 * label from the call type and whether the call lasted any time, and adds a rounded duration from
 * getStringDuration. It also shows the call's day and clock time, plus a SIM badge when a slot is
 * known. A null list makes the adapter report no rows, and the click position is only stored for
 * callers.
 */
package com.vallalor.control;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.common.list.EmpListSubViewClickListener;
import com.vallalor.common.list.EmpListSubViewClickProvider;
import com.vallalor.contacts.R;
import com.vallalor.model.HistoryBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallHistoryListAdapter extends BaseAdapter implements EmpListSubViewClickProvider {
	private LayoutInflater mInflater;
	private ArrayList<HistoryBean> mList;
	private Context mContext;
	
	/**
	 * Clicked row position kept for callers; -1 means none, and nothing in this class reads it.
	 */
	private int ClickPos = -1;

	public ArrayList<HistoryBean> getmList() {
		return mList;
	}

	public void setmList(ArrayList<HistoryBean> mList) {
		this.mList = mList;
	}

	public CallHistoryListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before data is set.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		CallHistoryItemHolder mCallHolder;
		// Only new rows look up their child views; recycled rows read the holder back from their
		// tag, so the lookups run once per row view.
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.call_history_item, null);
			mCallHolder = new CallHistoryItemHolder();
			mCallHolder.mCallIcon = (ImageView) contentView
					.findViewById(R.id.call_type_pic);
			mCallHolder.mCallTop = (TextView) contentView
					.findViewById(R.id.history_item_tev_top);
			mCallHolder.mCallBottom = (TextView) contentView
					.findViewById(R.id.history_item_tev_bottom);
			mCallHolder.mSlotid = (ImageView) contentView
					.findViewById(R.id.history_slotid);
			contentView.setTag(mCallHolder);
		} else {
			mCallHolder = (CallHistoryItemHolder) contentView.getTag();
		}
		HistoryBean mBean = mList.get(position);
		// The duration is held as a string and parsed here only to decide between the connected
		// and unconnected labels; getStringDuration treats the same number as seconds.
		int duration = Integer.parseInt(mBean.getTime());
		// Incoming call, cancelled when it has no duration
		if (mBean.getType() == CallLog.Calls.INCOMING_TYPE) {
			if (duration > 0) {
				mCallHolder.mCallIcon
						.setBackgroundResource(R.drawable.list_history_call_incoming);
				setCallTypeAddDuration(mCallHolder.mCallTop,
						mContext.getString(R.string.call_list_call),
						mBean.getTime());
			} else {
				mCallHolder.mCallIcon
						.setBackgroundResource(R.drawable.list_history_call_missed);
				setCallTypeAddDuration(mCallHolder.mCallTop,
						mContext.getString(R.string.call_list_cancelled_call),
						mBean.getTime());
			}

		} else if (mBean.getType() == CallLog.Calls.OUTGOING_TYPE) {
			// Outgoing calls always get the outgoing icon; only the label depends on whether the
			// duration is above zero.
			mCallHolder.mCallIcon
					.setBackgroundResource(R.drawable.list_history_call_outgoing);
			if (duration > 0)
				setCallTypeAddDuration(mCallHolder.mCallTop,
						mContext.getString(R.string.call_list_call),
						mBean.getTime());
			else
				setCallTypeAddDuration(mCallHolder.mCallTop,
						mContext.getString(R.string.call_list_no_answer),
						mBean.getTime());
		}
		// missed call
		else if (mBean.getType() == CallLog.Calls.MISSED_TYPE) {
			mCallHolder.mCallIcon
					.setBackgroundResource(R.drawable.list_history_call_missed);
			setCallTypeAddDuration(mCallHolder.mCallTop,
					mContext.getString(R.string.call_list_missed_call),
					mBean.getTime());
		}
		// Selecting the text views is what lets marquee-ellipsized text scroll, if the layout uses
		// marquee.
		mCallHolder.mCallBottom.setSelected(true);
		mCallHolder.mCallTop.setSelected(true);
		// Day and clock time are both formatted from the same millisecond timestamp and joined
		// with " - ".
		mCallHolder.mCallBottom.setText(getDate(mBean.getDate())+" - "+getTime(mBean.getDate()));
		// Slot -1 hides the badge, slot 0 shows the first-SIM icon and any other slot the
		// second-SIM icon; both branches are needed because row views are recycled.
		if(mBean.getSlotId()!=-1){
			mCallHolder.mSlotid.setVisibility(View.VISIBLE);
			mCallHolder.mSlotid.setBackground(mContext.getDrawable(mBean.getSlotId()==0?
					com.vallalor.common.R.drawable.duoqu_black_sim1:com.vallalor.common.R.drawable.duoqu_black_sim2));
		}else{
			mCallHolder.mSlotid.setVisibility(View.GONE);
		}
		
		return contentView;
	}

	/**
	 * A zero duration shows the bare label, otherwise the label with getStringDuration in
	 * parentheses; for 125 seconds that is built from 125 / 60 = 2 minutes.
	 */
	private void setCallTypeAddDuration(TextView mTev, String type, String time) {
		int duration = Integer.parseInt(time);

		if (duration != 0)
			mTev.setText(type + " (" + getStringDuration(duration) + ")");
		else
			mTev.setText(type);
	}
	/**
	 * @Description Get date from long format
	 * @param date
	 * @return
	 */
	private String getDate(long date) {
		// A new formatter is built on each call and uses the default locale and time zone.
		SimpleDateFormat fomat = new SimpleDateFormat("dd.MM.yy");
		Date mDate = new Date(date);
		return fomat.format(mDate);
	}
	/**
	 * @Description Get time from long format
	 * @param date
	 * @return
	 */
	private String getTime(long date) {
		SimpleDateFormat fomat = new SimpleDateFormat("HH:mm");
		Date mDate = new Date(date);
		return fomat.format(mDate);
	}

	/**
	 * Holds one row's four child views, stored as that row's tag.
	 */
	class CallHistoryItemHolder {
		ImageView mCallIcon;
		TextView mCallTop;
		TextView mCallBottom;
		ImageView mSlotid;
	}

	/**
	 * Required by the provider interface but ignores the listener, so no sub-view clicks are
	 * reported from here.
	 */
	@Override
	public void setEmpListSubViewClickListener(
			EmpListSubViewClickListener empListSubViewClickListener) {
	}
	/**
	 * Rounds down to whole units: up to 60 seconds, including zero or negative, gives 1 minute,
	 * 125 gives 2 minutes, and 3725 gives 1 hour plus 3725 % 3600 / 60 = 2 minutes.
	 */
	private String getStringDuration(int time) {
		String duration;

		// <= 1 min
		if (time < 60 || time == 60) {
			duration = mContext
					.getResources()
					.getQuantityString(
							com.vallalor.common.R.plurals.abbrev_num_minutes, 1,
							1);

		} else if (time > 60 && time < 3600) {
			// > 1 min && < 1 hour
			duration = mContext
					.getResources()
					.getQuantityString(
							com.vallalor.common.R.plurals.abbrev_num_minutes,
							(time / 60), (time / 60));

		} else {
			// >= 1 hour
			duration = mContext
					.getResources()
					.getQuantityString(
							com.vallalor.common.R.plurals.abbrev_num_hours,
							(time / 3600), (time / 3600))
					+ " "

					+ mContext
					.getResources()
							.getQuantityString(
									com.vallalor.common.R.plurals.abbrev_num_minutes,
									(time % 3600 / 60), (time % 3600 / 60));
		}

		return duration;
	}

	public int getClickPos() {
		return ClickPos;
	}

	public void setClickPos(int clickPos) {
		ClickPos = clickPos;
	}
}

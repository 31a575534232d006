/*
 * Builds, once in the constructor, an array that maps each filtered position to a row position of
 * the wrapped cursor. Every count, move and position query is then answered from that array and
 * from mPos, the wrapper's own position, which runs from -1 (before first) to mRows.length (after
 * last). All moves funnel into moveToPosition, which translates the index and moves the wrapped
 * cursor. The whole wrapped cursor is read during construction, so the filtering cost is paid
 * there and not while scrolling.
 */
package com.vallalor.common;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows only the rows of a cursor whose text in one column contains the filter, ignoring case.
 * A null or empty filter keeps every row.
 */
public class FilterCursorWrapper extends CursorWrapper {

	/**
	 * mRows[i] is the wrapped cursor's position of the i-th matching row, in ascending order; it
	 * never changes after construction.
	 */
	private final int[] mRows;
	private int mPos = -1;

	public FilterCursorWrapper(Cursor cursor, String filter, int column) {
		super(cursor);
		ArrayList<Integer> rows = new ArrayList<Integer>();
		if (cursor != null) {
			// Both the filter and each value are lowercased with the default locale, so "AN"
			// matches "Anna".
			String needle = filter == null ? "" : filter.toLowerCase(Locale.getDefault());
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				String value = cursor.getString(column);
				if (needle.length() == 0
						|| (value != null && value.toLowerCase(Locale.getDefault()).contains(needle))) {
					rows.add(cursor.getPosition());
				}
			}
		}
		mRows = new int[rows.size()];
		for (int i = 0; i < mRows.length; i++) {
			mRows[i] = rows.get(i);
		}
		if (cursor != null) {
			// The scan leaves the wrapped cursor after its last row; resetting it to -1 keeps it
			// in step with mPos starting at -1.
			cursor.moveToPosition(-1);
		}
	}

	@Override
	public int getCount() {
		return mRows.length;
	}

	@Override
	public int getPosition() {
		return mPos;
	}

	@Override
	public boolean moveToPosition(int position) {
		// Out-of-range targets clamp mPos without moving the wrapped cursor; with 3 matches,
		// moveToPosition(5) leaves mPos at 3, so isAfterLast is true and moveToPrevious goes to 2.
		if (position >= mRows.length) {
			mPos = mRows.length;
			return false;
		}
		if (position < 0) {
			mPos = -1;
			return false;
		}
		mPos = position;
		return super.moveToPosition(mRows[position]);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(mPos + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(mRows.length - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(mPos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPos - 1);
	}

	@Override
	public boolean isFirst() {
		return mRows.length != 0 && mPos == 0;
	}

	@Override
	public boolean isLast() {
		return mRows.length != 0 && mPos == mRows.length - 1;
	}

	@Override
	public boolean isBeforeFirst() {
		// With no matches, isBeforeFirst and isAfterLast are both true, as for an empty cursor.
		return mRows.length == 0 || mPos == -1;
	}

	@Override
	public boolean isAfterLast() {
		return mRows.length == 0 || mPos == mRows.length;
	}
}

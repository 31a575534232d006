package com.vallalor.common.contacts;

import android.provider.ContactsContract.Data;

/**
 * A favorite's star position is stored in DATA1 of a Data row whose mimetype is
 * STAR_POSITION_TYPE.
 */
public class FavoritesBase {

	/**
	 * custom type for star position
	 */
	public static final String STAR_POSITION_TYPE = "com.vallalor/star_position";

	/**
	 * the columnkey for saving pos_number in db
	 */
	public static final String STAR_POSITION = Data.DATA1;
}

/*
 * Builds SQL selection strings with "?" placeholders and the matching argument arrays for database
 * queries. The caller must supply the arguments in the same order as the columns. The AND and OR
 * builders share generateLogicSelection.
 */
package com.vallalor.common.util;

import android.database.DatabaseUtils;

public class CursorUtilFunctions {

	@SuppressWarnings("unused")
	private static final String TAG = CursorUtilFunctions.class.getSimpleName();

	/**
	 * generate array from single string
	 * 
	 * @param number
	 * @param size
	 * @return string array
	 */
	public static String[] generateRepeatedArray(String number, int size) {
		// A negative size throws NegativeArraySizeException; a size of zero gives an empty array.
		String[] numbers = new String[size];
		for (int i = 0; i < size; i++) {
			numbers[i] = number;
		}
		return numbers;
	}

	public static String[] appendToArray(String[] selectionArgs, String appended) {
		return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { appended });
	}

	public static String generateORSelection(String... columns) {
		return generateLogicSelection(columns, "OR");
	}

	public static String generateANDSelection(String... columns) {
		return generateLogicSelection(columns, "AND");
	}

	public static String generateSelection(String column) {
		return column + "=?";
	}

	public static String[] generateArguments(Object... appendix) {
		String[] selectionArgs = new String[appendix.length];
		for (int i = 0; i < appendix.length; i++) {
			// String.valueOf turns a null element into the text "null", not into a null argument.
			selectionArgs[i] = String.valueOf(appendix[i]);
		}
		return selectionArgs;
	}

	private static boolean inParenthesis(String str) {
		// An empty string makes charAt(0) throw, so column strings must not be empty.
		return str.charAt(0) == '(' && str.charAt(str.length() - 1) == ')';
	}

	/**
	 * Any column already wrapped in parentheses is copied without "=?". For example, ("name",
	 * "(age>?)") with OR gives "(name=? OR (age>?))", and an empty array gives "()".
	 */
	private static String generateLogicSelection(String[] columns, String logicOP) {
		String OPSelection = "(";
		for (int i = 0; i < columns.length; i++) {
			OPSelection += columns[i];
			if (!inParenthesis(columns[i])) {
				OPSelection += "=?";
			}
			if (i != columns.length - 1) {
				OPSelection += " " + logicOP + " ";
			}
		}
		OPSelection += ")";
		return OPSelection;
	}
}

/*
 * Holds a string check that treats null the same as an empty string.
 */
package com.cyveren.lib.util;

public class Tools {

	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}
}

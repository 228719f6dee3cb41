package com.android.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small string and collection helpers.
 */
public class Tools {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private static final Pattern URL = Pattern
			.compile("^(https?|ftp|file)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

	private Tools() {
	}

	/**
	 * True when no string is given, or when any of them is null, empty or only blanks.
	 */
	public static boolean isNull(String... values) {
		// A missing or empty varargs array counts as blank, so isNull() with no arguments is true.
		if (values == null || values.length == 0) {
			return true;
		}
		for (String value : values) {
			// trim() removes only characters up to U+0020, so a string of non-breaking spaces is
			// not blank.
			if (value == null || value.trim().length() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for an address of the form name@domain.tld (surrounding blanks are ignored).
	 */
	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		return EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * True for an http, https, ftp or file URL without blanks.
	 */
	public static boolean isUrl(String url) {
		if (url == null) {
			return false;
		}
		return URL.matcher(url.trim()).matches();
	}

	/**
	 * The given strings as a new modifiable list, in the same order. A null array gives an
	 * empty list.
	 */
	public static List<String> getList(String... values) {
		List<String> list = new ArrayList<String>();
		if (values != null) {
			for (String value : values) {
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Pairs keys and values by position. Extra entries of the longer list are ignored.
	 */
	public static HashMap<String, String> getHashMap(List<String> keys,
			List<String> values) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (keys == null || values == null) {
			return map;
		}
		int size = Math.min(keys.size(), values.size());
		for (int i = 0; i < size; i++) {
			// When a key repeats, it keeps the value at its last position.
			map.put(keys.get(i), values.get(i));
		}
		return map;
	}
}

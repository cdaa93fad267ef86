/*
 * Shared helpers: the delimiters that split server messages into parts (";"), fields (":") and
 * sub-fields (","), an empty-string test, and the default locale's language.
 */
package com.dalretia.pandabus.protocol.utils;

import java.util.Locale;

public class Utils {
	public final static String MESSAGE_PART_DELIMITER =";";
	public final static String SUB_MESSAGE_COMMA_DELIMITER =",";
	public final static String SUB_MESSAGE_COLON_DELIMITER =":";
    /**
     * True only for null or zero length; a string of spaces counts as non-empty.
     */
    public static boolean isEmptyString(String str) {
        if (str == null || "".equals(str)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static String getLanguage(){
		return Locale.getDefault().getLanguage();
	}
}

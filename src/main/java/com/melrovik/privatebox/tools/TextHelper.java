/*
 * Tests whether text matches either of two patterns compiled once from CTools strings at class
 * load; null or empty input returns false.
 */
package com.melrovik.privatebox.tools;

import java.util.regex.Pattern;

public final class TextHelper {

    public static final Pattern titlePattern = Pattern.compile(CTools.titleSection());
    public static final Pattern txtPattern = Pattern.compile(CTools.txtSection());

    public static boolean titleSectionMatch(String input) {
        if (input == null || input.isEmpty()) {
            return false;
        }

        // txtPattern is tried first, and a match there returns true without checking titlePattern.
        if (txtPattern.matcher(input).matches()) {
            return true;
        }

        return titlePattern.matcher(input).matches();
    }

}

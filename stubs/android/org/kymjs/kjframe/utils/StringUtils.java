/*
 * Stand-in for KJFrameForAndroid's org.kymjs.kjframe.utils.StringUtils, which no public registry
 * serves. Holds only the member the app calls.
 */
package org.kymjs.kjframe.utils;

/**
 * Text checks.
 */
public class StringUtils {
    /**
     * True for null, empty text or text made only of spaces, tabs and line breaks.
     */
    public static boolean isEmpty(CharSequence input) {
        if (input == null || input.length() == 0) {
            return true;
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }
}

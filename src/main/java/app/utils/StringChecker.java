package app.utils;

public class StringChecker {

    /**
     * True for null and for the empty string. A string of blanks is not empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

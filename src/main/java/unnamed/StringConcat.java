/*
 * Joins two strings; by Java string concatenation, a null argument becomes the text "null".
 */
package unnamed;

public final class StringConcat {
    public static String concat(String str, String str2) {
        return str + str2;
    }
}

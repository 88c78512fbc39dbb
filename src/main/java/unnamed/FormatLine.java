/*
 * Parses a "Format:" header line into the zero-based positions of its start, end, style and text
 * columns, plus the total column count. Later lines split on commas can then read each field by
 * index.
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.exoplayer2.util.Assertions;
import com.google.common.base.Ascii;

public final class FormatLine {
    public final int styleIndex;
    public final int fieldCount;
    public final int textIndex;
    public final int endIndex;
    public final int startIndex;

    public FormatLine(int startIndex, int endIndex, int styleIndex, int textIndex, int fieldCount) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.styleIndex = styleIndex;
        this.textIndex = textIndex;
        this.fieldCount = fieldCount;
    }

    /**
     * Names are matched case-insensitively after trimming, and a repeated name keeps its last
     * position. The result is null when start, end or text is missing, while style may stay -1.
     * Example: "Format: Layer, Start, End, Style, Text" gives start 1, end 2, style 3, text 4 and
     * fieldCount 5.
     */
    public static FormatLine fromFormatLine(String formatLine) {
        // The prefix check is case-sensitive, and the text after the colon is split on every
        // comma.
        Assertions.checkArgument(formatLine.startsWith("Format:"));
        String[] fields = TextUtils.split(formatLine.substring("Format:".length()), ",");
        // -1 marks a column that was not found
        int startTimeIndex = -1;
        int endTimeIndex = -1;
        int styleIndex = -1;
        int textIndex = -1;
        for (int i = 0; i < fields.length; i++) {
            switch (Ascii.toLowerCase(fields[i].trim())) {
                case "start":
                    startTimeIndex = i;
                    break;
                case "end":
                    endTimeIndex = i;
                    break;
                case "style":
                    styleIndex = i;
                    break;
                case "text":
                    textIndex = i;
                    break;
                default:
                    break;
            }
        }
        return startTimeIndex != -1 &&
                endTimeIndex != -1 &&
                textIndex != -1
                ? new FormatLine(startTimeIndex, endTimeIndex, styleIndex, textIndex, fields.length)
                : null;
    }
}

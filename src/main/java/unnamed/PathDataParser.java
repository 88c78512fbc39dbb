package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash logo path (CTools.drawStr(), SVG-like commands) and the segments LoadDrawable2 splits
 * it into.
 */
public final class PathDataParser {
    public final String source;
    public final List<PathSegment> segments = new ArrayList<>();

    public PathDataParser(String source) {
        this.source = source;
    }

    /**
     * Multiplies every number in builder by ratio, in place; the separators stay as they are.
     * "24 44" with ratio 10 becomes "240.0 440.0".
     */
    public final void scaleValues(float ratio, StringBuilder builder) {
        StringBuilder out = new StringBuilder();
        StringBuilder number = new StringBuilder();
        for (int i = 0; i <= builder.length(); i++) {
            char c = i < builder.length() ? builder.charAt(i) : ' ';
            boolean sign = c == '-' && number.length() == 0;
            if (Character.isDigit(c) || c == '.' || sign) {
                number.append(c);
                continue;
            }
            if (number.length() > 0) {
                out.append(Float.parseFloat(number.toString()) * ratio);
                number.setLength(0);
            }
            if (i < builder.length()) {
                if (c == '-') {
                    // A minus right after a number starts the next number.
                    out.append(' ');
                    number.append(c);
                } else {
                    out.append(c);
                }
            }
        }
        builder.setLength(0);
        builder.append(out);
    }
}

package unnamed;

/**
 * Contains helper classes and method to determine the direction of a
 * section of text.
 */
public final class TextDirections {

    /**
     * These must match the values documented on TextDirectionHeuristic.isRtl, which BaseDirection
     * switches on.
     */
    private static final int STATE_LTR = 1;
    private static final int STATE_RTL = 0;
    private static final int STATE_UNKNOWN = 2;

    /**
     * "First strong" heuristic: the first character of the text that has
     * strong directionality decides the result. Returns the unknown state if no
     * such character is found.
     */
    public static final class FirstStrongHeuristic implements TextDirectionHeuristic {

        /**
         * Shared instance.
         */
        public static final FirstStrongHeuristic INSTANCE = new FirstStrongHeuristic();

        @Override
        public int isRtl(CharSequence cs, int count) {
            int result = STATE_UNKNOWN;
            // The loop stops at the first character with a strong direction. Neutral characters
            // such as spaces and digits keep it going; for example, "  abc" returns LTR at index
            // 2.
            for (int i = 0; i < count && result == STATE_UNKNOWN; i++) {
                // charAt yields UTF-16 units, so a supplementary character is checked as two
                // surrogates, which have no strong direction.
                switch (Character.getDirectionality(cs.charAt(i))) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        result = STATE_LTR;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        result = STATE_RTL;
                        break;
                    default:
                        result = STATE_UNKNOWN;
                        break;
                }
            }
            return result;
        }

    }

    public interface TextDirectionHeuristic {
        /**
         * Detects the text direction of the first {@code count} chars of {@code cs}.
         *
         * @param cs the {@link CharSequence} to process
         * @param count the number of chars to process
         * @return 0 for RTL, 1 for LTR, 2 if unknown
         */
        int isRtl(CharSequence cs, int count);
    }

    public abstract static class BaseDirection implements DirectionPolicy {

        public final TextDirectionHeuristic heuristic;

        public BaseDirection(TextDirectionHeuristic heuristic){
            this.heuristic = heuristic;
        }

        /**
         * Throws {@link IllegalArgumentException} for null text or a count
         * outside the text.
         */
        public final boolean isRtl(CharSequence cs, int count) {
            // count may equal the length. A count of 0 always falls back to isRtlText.
            if (cs == null || count < 0 || cs.length() - count < 0) {
                throw new IllegalArgumentException();
            }

            // With no heuristic, the fixed default decides without scanning the text.
            if (heuristic == null) return isRtlText();

            switch(heuristic.isRtl(cs, count)) {
                case STATE_LTR:
                    return false;
                case STATE_RTL:
                    return true;
                default:
                    return isRtlText();
            }
        }

        public abstract boolean isRtlText();
    }

    public static final class FixedDirection extends BaseDirection{

        public final boolean rtl;

        public FixedDirection(TextDirectionHeuristic helper, boolean rtlValue){
            super(helper);
            this.rtl = rtlValue;
        }

        @Override
        public final boolean isRtlText() {
            return rtl;
        }
    }

    /**
     * LTR and RTL ignore the text. FIRST_STRONG_LTR and FIRST_STRONG_RTL scan it and use their
     * flag only when no strong character is found.
     */
    public static final FixedDirection LTR = new FixedDirection(null, false);

    public static final FixedDirection RTL = new FixedDirection(null, true);

    public static final FixedDirection FIRST_STRONG_LTR = new FixedDirection(FirstStrongHeuristic.INSTANCE, false);

    public static final FixedDirection FIRST_STRONG_RTL = new FixedDirection(FirstStrongHeuristic.INSTANCE, true);

}

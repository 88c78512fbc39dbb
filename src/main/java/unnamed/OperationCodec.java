package unnamed;

/**
 * R8 enum-unboxing helper for the folder operation passed through the "FolderOperation" bundle
 * argument: the int (ordinal + 1, 0 = none) travels as a name and is read back from it.
 */
public final class OperationCodec {

    public static String toName(int operation) {
        return "OPERATION_" + operation;
    }

    public static int fromName(String name) {
        try {
            return Integer.parseInt(name.substring("OPERATION_".length()));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

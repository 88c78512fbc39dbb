package unnamed;

/**
 * Moves a reader's record to the previous or next section and page 1. Numbered files (numeric
 * remark) count sections from 0 in blocks of 100; other files step through their save records.
 * Returns false when there is no such section.
 */
public final class SectionMover {
    private SectionMover() {
    }

    public static boolean move(String path, boolean forward) {
        RecordDatabase db = RecordDatabase.INSTANCE;
        PdfRecord rec = db.findFileInfoByName(path);
        if (rec == null) {
            return false;
        }
        String remark = db.getFileRemark(path);
        long id;
        if (PermissionUtils.isNumeric(remark)) {
            id = rec.lastAccess + (forward ? 1 : -1);
            if (id < 0 || id * 100 > Integer.parseInt(remark)) {
                return false;
            }
        } else {
            id = forward ? db.findNextFileSaveId(rec.offset, rec.lastAccess) : db.findPreviousFileSaveId(rec.offset, rec.lastAccess);
            if (id <= 0 || id == rec.lastAccess) {
                return false;
            }
        }
        db.updateFileInfoParentAndLength(rec.offset, id, 1);
        return true;
    }
}

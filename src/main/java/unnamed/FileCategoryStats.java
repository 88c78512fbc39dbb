package unnamed;

/**
 * Count and size of the box files of one category on the overview screen: 1 documents and text,
 * 2 images, 3 audio, 4 video, 5 other.
 */
public final class FileCategoryStats {
    public int category;
    public int count;
    public long size;

    public void setCategory(int category) {
        this.category = category;
    }

    /** The category's name as shown in the list. */
    public String label() {
        switch (category) {
            case 1:
                return "文档";
            case 2:
                return "图片";
            case 3:
                return "音频";
            case 4:
                return "视频";
            default:
                return "其他";
        }
    }
}

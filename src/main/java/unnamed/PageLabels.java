package unnamed;

import android.util.SparseArray;

/**
 * Names of the parts of a text exported as several PDFs (1..16): the cover subtitle and the
 * file name suffix "title(label).pdf".
 */
public final class PageLabels {
    private PageLabels() {
    }

    public static final SparseArray<String> labels = new SparseArray<>();

    static {
        String[] numbers = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
                "十一", "十二", "十三", "十四", "十五", "十六"};
        for (int i = 0; i < numbers.length; i++) {
            labels.put(i + 1, "第" + numbers[i] + "部分");
        }
    }
}

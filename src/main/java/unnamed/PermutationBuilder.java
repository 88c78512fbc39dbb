/*
 * Builds every ordered selection of distinct values from 0 to mod - 1 that fills arr from idx
 * onward, and keeps a raw list of SizeProvider entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PermutationBuilder {

    public final ArrayList entries = new ArrayList();

    public static void permute(List<int[]> output, int mod, int[] arr, int idx) {
        // The array is reused across branches, so each result is cloned; mod 3 with length 2 gives
        // six arrays, [0,1] through [2,1].
        if (idx >= arr.length) {
           output.add(arr.clone());
        } else {
            for (int i = 0; i < mod; i++) {// 每轮迭代
                boolean f = false;// 标志是否已选过当前数
                // 以下for循环为查看当前数i是否已选过，true则修改其标志值，反则无操作
                for (int j = 0; j < idx; j++) {
                    if (i == arr[j]) {
                        f = true;
                        break;
                    }
                }

                if (!f) {
                    arr[idx] = i;
                    PermutationBuilder.permute(output, mod, arr, idx + 1);
                }
            }
        }
    }
    public final boolean addEntry(SizeProvider scriptsFromActionsPlist) {
        return this.entries.add(scriptsFromActionsPlist);
    }
}

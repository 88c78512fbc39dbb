/*
 * Holds one variable of a linear equation solver: its id, type, value, the rows that reference it,
 * and float arrays sized by strength level. addRow keeps the row references unique and doubles the
 * array when it is full, while removeRow shifts later entries down to keep their order.
 * updateFromRows fixes the value and pushes it into every referencing row, and removeFromAllRows
 * substitutes a given row into each of them; both then forget all row references. reset restores
 * the defaults so the object can be reused.
 */
package unnamed;

import java.util.Arrays;

// 代表方程组中的一个变量，包含该变量的值和关联的行约束。
public final class SolverVariable {
    // 唯一标识符，用于区分不同变量。
    public int id = -1;
    // 变量的类型。
    public int type;
    // 当前变量的逻辑计算结果。
    public float value;
    // 存储与此变量相关的行约束列表。
    public SolverRow[] rows = new SolverRow[MAX];
    // 实际使用的行数。
    public int rowCount = 0;
    public int refCount = 0;

    public boolean isResolved;

    @Override
    public String toString() {
        return "" + id;
    }

    // 构造函数，初始化变量的类型
    public SolverVariable(int type) {
        this.type = type;
    }

    /**
     * Initial capacity of the rows array; addRow grows it past this.
     */
    private static final int MAX = 16;

    // 将一个新的约束行添加到这个变量的引用列表中，避免重复添加。
    public void addRow(SolverRow row) {
        for (int i = 0; i < rowCount; i++) {
            if (rows[i] == row) {
                return;
            }
        }
        // When full, capacity doubles, for example from 16 to 32, and existing entries are kept.
        if (rowCount >= rows.length) {
            int rowCount = rows.length;
            int max = rowCount * 2;
            rows = Arrays.copyOf(rows, max);
        }
        rows[rowCount] = row;
        this.rowCount++;
    }

    // 从变量的引用列表中移除一个特定的约束行
    public void removeRow(SolverRow row) {
        for (int i = 0; i < rowCount; i++) {
            if (rows[i] == row) {
                // Later rows shift down one slot to close the gap, keeping their order.
                for (int j = i; j < rowCount - 1; j++) {
                    rows[j] = rows[j + 1];
                }
                rowCount--;
                return;
            }
        }
    }

    private static final int MAX_STRENGTH = 9;

    public int index = -1;

    public int usageCount = 0;

    public boolean isUpdated = false;
    public float[] strengthVector = new float[MAX_STRENGTH];
    public float[] tempValues = new float[MAX_STRENGTH];

    public void reset() {
        // Type is reset to 5, not to the type given at construction.
        type = 5;
        usageCount = 0;
        id = -1;
        index = -1;
        value = 0.0f;
        isUpdated = false;
        for (int i = 0; i < rowCount; i++) {
            rows[i] = null;
        }
        rowCount = 0;
        // 重置引用计数
        refCount = 0;
        isResolved = false;
        Arrays.fill(tempValues, 0.0f);
    }

    // 更新变量值，并更新与之关联的所有行
    public void updateFromRows(LinearSystem system, float value) {
        // The value is stored before the rows are updated, so each row sees the final value.
        // Afterward rowCount becomes 0 and the old entries are ignored.
        this.value = value;//更新变量的计算结果
        this.isUpdated = true;
        for (int i = 0; i < rowCount; i++) {
            rows[i].updateFromFinalVariable(this, false);
        }
        rowCount = 0;//清空该变量的引用列表
    }

    // 用给定的行更新所有相关行，并清空引用列表
    public void removeFromAllRows(SolverRow row) {
        for (int i = 0; i < rowCount; i++) {
            rows[i].updateFromRow(row, false);
        }
        rowCount = 0;
    }
}

package unnamed;

import java.util.List;

/**
 * One loaded list for an AdapterHolder (stands where the paged data of androidx.paging was; the
 * paging library is not used here). items is the whole list, in display order.
 */
public final class ResultData<T> {
    public final List<T> items;

    public ResultData(List<T> items) {
        this.items = items;
    }
}

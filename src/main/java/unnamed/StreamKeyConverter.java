package unnamed;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

/**
 * 类型转换器
 * 根据 StreamKey 列表生成目标类型的对象
 */
public interface StreamKeyConverter<T> {
    /**
     * 执行类型转换操作
     * @param streamKeys 需要转换的 StreamKey 列表
     * @return 转换后的目标类型对象
     */
    T convert(List<StreamKey> streamKeys);
}

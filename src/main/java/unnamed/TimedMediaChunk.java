package unnamed;

import com.google.android.exoplayer2.Format;

import java.util.Objects;

/**
 * 定时媒体块.
 *
 */
public abstract class TimedMediaChunk
        extends LoadableChunk {
    /** 分片序号.*/
    public final long chunkIndex;

    /**
     * 构建分片.
     *
     * @param dataSource 数据源
     * @param dataSpec 数据规格
     * @param format 格式
     * @param selectionReason 选择原因
     * @param selectionData 选择数据
     * @param startTimeUs 开始时间
     * @param endTimeUs 结束时间
     * @param chunkIndex 分片序号
     */
    public TimedMediaChunk(final ChunkDataSource dataSource,
                                  final ChunkDataSpec dataSpec,
                                  final Format format,
                                  final int selectionReason,
                                  final Object selectionData,
                                  final long startTimeUs,
                                  final long endTimeUs,
                                  final long chunkIndex) {
        super(dataSource, dataSpec, 1,
                format, selectionReason, selectionData,
                startTimeUs, endTimeUs);
        // This null check on format runs only after the superclass constructor has already
        // received format.
        Objects.requireNonNull(format);
        this.chunkIndex = chunkIndex;
    }

    /**
     * 文件是否结束.
     *
     * @return {@code true} 已结束
     */
    public abstract boolean isLoadFinished();

    /**
     * 下一分片序号.
     *
     * @return 序号, 未知时为 -1
     */
    public long getNextSegmentNumber() {
        // -1 marks an unknown index and stays -1. Otherwise this is the next index, e.g. 7 gives
        // 8. No overflow check is made at Long.MAX_VALUE.
        return (chunkIndex != -1L) ? (chunkIndex + 1L)
                : -1L;
    }
}

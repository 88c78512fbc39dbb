package unnamed;

import java.util.List;

/**
 * A source of media chunks.
 */
public interface ChunkSource {

    /**
     * Paired with stop. The other methods carry no rule about being called only between the two.
     */
    void start();

    void stop();

    /**
     * Fills {@code out} with the next chunk to load.
     *
     * @param queue The queue of buffered chunks.
     * @param out A holder to populate.
     */
    void getChunk(long playbackPositionUs, long bufferedDurationUs,
                  List<? extends TimedMediaChunk> queue, NextChunkHolder out);

    /**
     * Returns the preferred queue size.
     *
     * @param queue The queue of buffered chunks.
     */
    int evaluateQueueSize(long playbackPositionUs, List<? extends TimedMediaChunk> queue);

    long readData(long positionUs, PositionParameters buffer);

    /**
     * The decision uses the position, the candidate chunk and the current queue together.
     */
    boolean shouldDiscard(long positionUs, DataChunk chunk, List<? extends TimedMediaChunk> queue);

    /**
     * Notifies the source that a chunk is completely consumed.
     *
     * @param chunk The chunk whose data have been consumed.
     */
    void onChunkCompleted(DataChunk chunk);

    /**
     * Called when an error is encountered while loading a chunk.
     *
     * @param chunk The chunk that threw the error.
     * @param cancelable Whether the load can be canceled as a result of the error.
     * @param e The error.
     * @return True if the error was handled by the source and the load should be canceled. False
     *     otherwise.
     */
    boolean onLoadError(DataChunk chunk, boolean cancelable, Exception e,
                        long blacklistDurationMs);
}

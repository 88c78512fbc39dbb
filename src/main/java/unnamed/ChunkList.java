package unnamed;

import java.util.List;

/**
 * A collection of chunks at a particular {@link #generation}.
 */
public final class ChunkList {

    /** A chunk in a {@link ChunkList}. */
    public static final class Chunk {

        /** The name of the chunk. */
        public final String name;
        /** The offset of the chunk. */
        public final long offset;
        /** The length of the chunk. */
        public final long length;

        /**
         * Creates a new chunk.
         *
         * @param name See {@link #name}.
         * @param offset See {@link #offset}.
         * @param length See {@link #length}.
         */
        public Chunk(String name, long offset, long length) {
            // Fields are stored as given; offset and length are not checked.
            this.name = name;
            this.offset = offset;
            this.length = length;
        }
    }

    /** The generation of the chunk list. */
    public final long generation;
    /** The chunks in the chunk list. */
    public final List<Chunk> chunks;

    /**
     * Creates a new chunk list.
     *
     * @param generation See {@link #generation}.
     * @param chunks See {@link #chunks}.
     */
    public ChunkList(long generation, List<Chunk> chunks) {
        this.generation = generation;
        // The list is kept by reference, not copied, so later changes to the caller's list show
        // through here.
        this.chunks = chunks;
    }
}

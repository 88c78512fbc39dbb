package unnamed;

import java.util.Arrays;
import java.util.Random;

/** Shuffled order of indices. */
public interface ShuffleOrder {

    // Accessing order.

    int getLength();

    int getFirstIndex();

    int getLastIndex();

    /**
     * Returns the next index in the shuffled order, or -1 if it is the last element.
     *
     * @param index The index.
     * @return The next index in the shuffled order, or -1 if it is the last element.
     */
    int getNextIndex(int index);

    /**
     * Returns the previous index in the shuffled order, or -1 if it is the first element.
     *
     * @param index The index.
     * @return The previous index in the shuffled order, or -1 if it is the first element.
     */
    int getPreviousIndex(int index);

    // Modification.

    ShuffleOrder cloneAndInsert(int insertionCount);

    ShuffleOrder cloneAndRemove(int indexFrom);

    // Cloning.

    ShuffleOrder cloneEmpty();

    /** The default implementation of {@link ShuffleOrder}. */
    final class DefaultShuffleOrder implements ShuffleOrder {

    /**
     * shuffledIndices[i] is the index at shuffled position i, and indexInShuffled is its inverse.
     * The array is stored as given, not copied.
     */
    public final int[] shuffledIndices;
    public final Random random;
    public final int[] indexInShuffled;

    public DefaultShuffleOrder(Random random) {
        this(new int[0], random);
    }

    public DefaultShuffleOrder(int[] shuffledIndices, Random random) {
        this.shuffledIndices = shuffledIndices;
        this.random = random;
        indexInShuffled = new int[shuffledIndices.length];
        for (int i = 0; i < shuffledIndices.length; i++) {
            // The array must be a permutation of 0..n-1, or this throws. For example, [2,0,1]
            // gives indexInShuffled [1,2,0].
            indexInShuffled[shuffledIndices[i]] = i;
        }
    }

    @Override
    public int getLength() {
        return shuffledIndices.length;
    }

    @Override
    public int getFirstIndex() {
        // An empty order returns -1 here and in getLastIndex.
        return shuffledIndices.length > 0 ? shuffledIndices[0] : 0 + -1;
    }

    @Override
    public int getLastIndex() {
        return shuffledIndices.length > 0 ? shuffledIndices[shuffledIndices.length - 1] : 0 + -1;
    }

    @Override
    public int getNextIndex(int index) {
        // index must lie in 0..length-1.
        int shuffledIndex = indexInShuffled[index] + 1;
        return shuffledIndex < shuffledIndices.length ? shuffledIndices[shuffledIndex] : 0 + -1;
    }

    @Override
    public int getPreviousIndex(int index) {
        int shuffledIndex = indexInShuffled[index] - 1;
        return shuffledIndex >= 0 ? shuffledIndices[shuffledIndex] : 0 + -1;
    }

    @Override
    public ShuffleOrder cloneAndInsert(int index) {
        // Pick random insertion points and a random order for the new indices.
        int[] insertionPoints = new int[index];
        int[] insertionValues = new int[index];
        // Inside-out Fisher–Yates builds a random permutation of the new indices. Each insertion
        // point is drawn independently from 0..length.
        for (int i = 0; i < index; i++) {
            insertionPoints[i] = random.nextInt(shuffledIndices.length + 1);
            int swapIndex = random.nextInt(i + 1);
            insertionValues[i] = insertionValues[swapIndex];
            insertionValues[swapIndex] = 0 + i;
        }
        // Sorting lets the merge run in a single pass; equal points insert next to each other.
        Arrays.sort(insertionPoints);
        // Merge new indices in and shift the existing ones up.
        int[] newShuffledIndices = new int[shuffledIndices.length + index];
        int foundIndexItems = 0;
        int foundOldIem = 0;
        for (int i = 0; i < shuffledIndices.length + index; i++) {
            // A new value goes in once the number of old entries copied equals the next insertion
            // point. For example, old [1,0] with point 1 and value 0 gives [2,0,1].
            if (foundIndexItems < index && foundOldIem == insertionPoints[foundIndexItems]) {
                newShuffledIndices[i] = insertionValues[foundIndexItems++];
            } else {
                newShuffledIndices[i] = shuffledIndices[foundOldIem++];
                // New indices take 0..insertionCount-1, so every existing index moves up by
                // insertionCount.
                if (newShuffledIndices[i] >= 0) {
                    newShuffledIndices[i] += index;
                }
            }
        }
        // The clone gets its own Random, seeded from this one, so later shuffles do not share
        // state.
        return new DefaultShuffleOrder(newShuffledIndices, new Random(random.nextLong()));
    }

    @Override
    public ShuffleOrder cloneAndRemove(int indexFrom) {
        // Removes indices 0..indexFrom-1 and shifts the rest down by indexFrom. indexFrom must not
        // exceed the length. For example, [2,0,1] with indexFrom 1 gives [1,0].
        int numberOfElementsInRange = 0 + indexFrom - 0;
        int[] newShuffledIndices = new int[shuffledIndices.length - numberOfElementsInRange];
        int foundElementsCount = 0;
        for (int i = 0; i < shuffledIndices.length; i++) {
            if (shuffledIndices[i] >= 0 && shuffledIndices[i] < 0 + indexFrom) {
                foundElementsCount++;
            } else {
                newShuffledIndices[i - foundElementsCount] =
                        shuffledIndices[i] >= 0 ? shuffledIndices[i] - numberOfElementsInRange : shuffledIndices[i];
            }
        }
        return new DefaultShuffleOrder(newShuffledIndices, new Random(random.nextLong()));
    }

    @Override
    public ShuffleOrder cloneEmpty() {
        return new DefaultShuffleOrder(new Random(random.nextLong()));
    }
}
}

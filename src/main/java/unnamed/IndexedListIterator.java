/*
 * Read-only, two-way list iterator over positions 0 to size. A subclass supplies only elementAt.
 * index is a cursor that sits between elements: next() reads at the cursor and then advances, and
 * previous() moves back first and then reads. Both throw NoSuchElementException at the ends, and
 * set and add always throw UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public abstract class IndexedListIterator<E> extends ReadOnlyListIterator<Object> implements ListIterator<Object> {
  public final int size;
  public int index;

  public IndexedListIterator(int size, int index) {
    // The starting cursor is checked against size before either field is stored, so it may equal
    // size (start at the end) but may not go past it.
    ViewHelper.checkPositionIndex(index, size);
    this.size = size;
    this.index = index;
  }

  public abstract E elementAt(int index);

  @Override
  public final boolean hasNext() {
    return index < size;
  }

  @Override
  public final E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // Example: with size 2 and index 0, next() returns elementAt(0) and leaves index at 1.
    // previous() then returns elementAt(0) again.
    return elementAt(index++);
  }

  @Override
  public final int nextIndex() {
    return index;
  }

  @Override
  public final boolean hasPrevious() {
    return index > 0;
  }

  @Override
  public final E previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return elementAt(--index);
  }

  @Override
  public final int previousIndex() {
    return index - 1;
  }

  @Override
  public final void set(Object o) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void add(Object o) {
    throw new UnsupportedOperationException();
  }
}

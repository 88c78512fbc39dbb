package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

public final class SequenceId {

  public static final AtomicLong COUNTER = new AtomicLong();

  public final long number;




  public SequenceId(long number) {

    this.number = number;
  }

  /**
   * Returns the next value of the sequence.
   */
  public static long nextValue() {
    // Returns the value before incrementing, so the first call gives 0. It is atomic across
    // threads.
    return COUNTER.getAndIncrement();
  }

  public SequenceId(long number, DataSpec initialRequest, long initialRequestPosition) {
    // The number is the one passed in.
    this(number);
    Uri uri = initialRequest.uri;
    Collections.emptyMap();
  }

}

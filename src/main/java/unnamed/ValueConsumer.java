/*
 * Single-method callback taking one value of type O, with its nullability left unannotated.
 */
package unnamed;

import android.annotation.SuppressLint;

public interface ValueConsumer <O> {
    void accept(@SuppressLint("UnknownNullness") O t);
}

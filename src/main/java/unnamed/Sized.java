/*
 * Declares an abstract size holder with a shared DEFAULT from Platform.INSTANCE and a serializable
 * singleton Serialized whose size() reads DEFAULT at call time. Serialized writes itself as
 * SerializedHolder.INSTANCE, and reading that holder back yields SERIALIZED_INSTANCE, so
 * deserialization returns the shared instance.
 */
package unnamed;

import java.io.Serializable;

public abstract class Sized {
    public static final class Serialized extends Sized implements Serializable {

        @Override
        public final int size() {
            return DEFAULT.size();
        }

        private final Object writeReplace() {
            return SerializedHolder.INSTANCE;
        }

        public static final class SerializedHolder implements Serializable {
            private static final long serialVersionUID = 0;

            public static final SerializedHolder INSTANCE = new SerializedHolder();

            private final Object readResolve() {
                return SERIALIZED_INSTANCE;
            }
        }
    }

    public abstract int size();

    public static final Serialized SERIALIZED_INSTANCE = new Serialized();
    public static final Sized DEFAULT = Platform.INSTANCE.createDefault();
}

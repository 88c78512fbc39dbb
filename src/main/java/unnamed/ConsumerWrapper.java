/*
 * Holds a q3.a, a flag and an int code; c ignores them and calls n0() on the q3 it receives.
 */
package unnamed;

public final class ConsumerWrapper implements nb0.a {
    public final q3.a target;
    public final boolean enabled;
    public final int code;

    public ConsumerWrapper(q3.a consumer, boolean autoEmit, int filterStrength) {
        this.target = consumer;
        this.enabled = autoEmit;
        this.code = filterStrength;
    }

    @Override
    public final void c(Object consumer) {
        ((q3) consumer).n0();
    }
}

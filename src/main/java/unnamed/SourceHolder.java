/*
 * Holds a ResolveTarget as a CallbackAdapter.Resolver implementation.
 */
package unnamed;

public final class SourceHolder implements CallbackAdapter.Resolver {
    public final ResolveTarget target;

    public SourceHolder(ResolveTarget target) {
        this.target = target;
    }
}

/*
 * Holds a host so that refresh() triggers onRefresh on the host's manager.
 */
package unnamed;

public final class RefreshHolder {
    public final HostCallback<?> host;

    public RefreshHolder(HostCallback<?> host) {
        this.host = host;
    }

    public final void refresh() {
        host.manager.onRefresh();
    }
}

/*
 * Holds one track-selector result as parallel per-renderer arrays of configurations and
 * selections, both indexed by renderer.
 */
package unnamed;

public final class TrackSelectorResult {
    public final com.google.android.exoplayer2.trackselection.b[] trackSelections;
    public final Object tag;
    public final RendererConfig[] rendererConfigurations;
    public final int rendererCount;

    public TrackSelectorResult(RendererConfig[] configurations, com.google.android.exoplayer2.trackselection.b[] selections, Object tag) {
        this.rendererConfigurations = configurations;
        // The selection array is cloned so that later writes to the caller's array do not reach
        // it, while the configuration array is stored as given.
        this.trackSelections = (com.google.android.exoplayer2.trackselection.b[]) selections.clone();
        this.tag = tag;
        this.rendererCount = configurations.length;
    }

    /**
     * Index i must be valid in both results, and a null other result is never equivalent.
     */
    public final boolean isEquivalentTo(TrackSelectorResult trackSelectorResult, int i) {
        if (trackSelectorResult != null) {
            if (ObjectUtil.areEqual(rendererConfigurations[i], trackSelectorResult.rendererConfigurations[i])) {
                if (ObjectUtil.areEqual(trackSelections[i], trackSelectorResult.trackSelections[i])) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean isRendererEnabled(int i) {
        // A null configuration marks a disabled renderer.
        return this.rendererConfigurations[i] != null;
    }
}

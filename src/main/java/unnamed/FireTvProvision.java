/*
 * Holds the UUID, data and provisioning flag of a DRM session for ExoPlayer, plus a static flag
 * worked out once per process from the device's manufacturer and model strings. The constructor
 * keeps the given array itself and does not clone it.
 */
package unnamed;

import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.util.Util;

import java.util.UUID;

public final class FireTvProvision implements ExoMediaCrypto {
    public static final boolean isFireTv;
    public final byte[] data;
    public final boolean provisionRequired;
    public final UUID uuid;

    // true on Amazon devices of model AFTM or AFTB
    static {
        // Both comparisons use equals on constant strings, so they are exact and case-sensitive,
        // and a null manufacturer or model just yields false.
        boolean fireTv;
        if (!"Amazon".equals(Util.MANUFACTURER)) {
            fireTv = false;
        } else {
            String model = Util.MODEL;
            if (!"AFTM".equals(model) && !"AFTB".equals(model)) {
                fireTv = false;
            } else {
                fireTv = true;
            }
        }
        isFireTv = fireTv;
    }

    public FireTvProvision(UUID uuid, byte[] data, boolean provisionRequired) {
        this.uuid = uuid;
        this.data = data;
        this.provisionRequired = provisionRequired;
    }
}

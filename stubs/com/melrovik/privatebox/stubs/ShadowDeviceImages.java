package com.melrovik.privatebox.stubs;

// STAND-IN (tests only): two places where Robolectric's (legacy graphics) pictures differ from a
// device's. Its ImageDecoder shadow has no decoder for a file descriptor in Android 15's form, which
// ImageView.setImageURI uses for a file:// picture (the box lists' thumbnails), so the decoder comes
// back null; this shadow reads such a descriptor as a stream, which Robolectric's shadow decodes.
// And its Bitmap compresses a recycled bitmap, which a device refuses (IllegalStateException);
// ShadowDeviceImages.RecycledBitmap refuses it too. Tests register them with
// @Config(shadows = {ShadowDeviceImages.class, ShadowDeviceImages.RecycledBitmap.class}).

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class ShadowDeviceImages extends ShadowImageDecoder {

    @Implementation(minSdk = 35)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
    }

    @Implements(value = Bitmap.class, isInAndroidSdk = false)
    public static class RecycledBitmap extends ShadowLegacyBitmap {
        @Override
        @Implementation
        protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            if (isRecycled()) {
                throw new IllegalStateException("Can't compress a recycled bitmap");
            }
            return super.compress(format, quality, stream);
        }
    }
}

/*
 * Declares static methods implemented in the native library "boxctool", which loads once when the
 * class is initialized. In the code shown, InitSectionsWorker calls isTitle, and TextHelper uses
 * titleSection and txtSection as regular expression sources.
 */
package com.melrovik.privatebox.tools;

public final class CTools {

    static {
        // If the library cannot be loaded, the first use of this class fails and none of its
        // methods can be called.
        System.loadLibrary("boxctool");
    }

    public static native boolean isLogin(long currTime, long ltoken);

    public static native boolean differentLogin(long currTime, long ltoken);

    public static native String getPacketName();

    public static native byte[] fontVendor();

    public static native byte[] fontVersion();

    public static native long leftNumber(long adv);

    public static native long rightNumber(long adv);

    public static native byte[] combineBytes(byte[] header, byte[] content);

    public static native byte[] combineByteArray(byte[]... slice);

    public static native byte[] linkbytes(String keyBytes, String content);

    public static native String cipherStr();

    public static native String drawStr();

    public static native String shaStr();

    public static native String getDownloadPermission();

    public static native String getDownloadProgress();

    public static native byte[][] split(byte[] content);

    /**
     * InitSectionsWorker passes lines here after trimming them.
     */
    public static native boolean isTitle(String content);

    public static native String titleSection();

    public static native String txtSection();
}

/*
 * Deferred call that passes a tag, offset and size to a seek owner's listener on whichever thread
 * runs it.
 */
package unnamed;

public final class ReportRunnable implements Runnable {
    public final long size;
    public final ReportListener.SeekOwner holder;
    public final String tag;
    public final long offset;

    public ReportRunnable(ReportListener.SeekOwner aHolder, String aTag, long aOffset, long aSize) {
        this.holder = aHolder;
        this.tag = aTag;
        this.offset = aOffset;
        this.size = aSize;
    }

    @Override
    public final void run() {
        ReportListener.SeekOwner holder = this.holder;
        String tag = this.tag;
        long offset = this.offset;
        long l = this.size;
        // The listener is read from the holder at run time, not when the runnable is built.
        ReportListener listener = holder.listener;
        int sdkInt = DeviceInfo.SDK_INT;
        listener.report(tag, offset, l);
    }
}

/*
 * A SampleStream that holds no data: it is always ready, never throws, skips zero samples, and
 * every read sets the buffer flags to 4 and returns -4.
 */
package unnamed;

public final class EmptySampleStream implements SampleStream {

    @Override
    public void maybeThrowError() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int skipData(long positionUs) {
        return 0;
    }

    @Override
    public int readData(PdfTextCache pdfTextCache, SampleBuffer sampleBuffer, int hd) {
        // Always reports the end of the stream.
        sampleBuffer.flags = 4;
        return -4;
    }
}

/*
 * Declares a readable source that is opened with a DataRequest, reports its Uri and response
 * headers, accepts transfer listeners and is closed afterwards. open returns a long, and both open
 * and close may throw several source-specific exceptions.
 */
package unnamed;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public interface DataSource extends ReadableSource {

    void close() throws FileSource.FileSourceException, AssetSource.AssetSourceException, HttpSourceException,
            ContentSource.ContentSourceException, RawResourceSource.RawResourceSourceException;

    Uri getUri();

    Map<String, List<String>> getResponseHeaders();

    long open(DataRequest dataSpec) throws UnsupportedEncodingException, FileSource.FileSourceException,
            AssetSource.AssetSourceException, MediaParseException, UdpSource.UdpSourceException,
            ContentSource.ContentSourceException, SourceException, RawResourceSource.RawResourceSourceException;

    void addTransferListener(TransferObserver transferListener);

    /**
     * Lets callers obtain DataSource instances while holding only a factory.
     */
    public interface Factory {
        DataSource create();
    }
}

/*
 * Checks an incoming metadata buffer and hands its backing ByteBuffer to the subclass's
 * decodeBuffer, or returns null at end of stream. It also declares abstract session, view, path
 * and font operations for subclasses. create is the factory: it treats the given context as a
 * SessionConfig and builds a DefaultMetadataDecoder sized from that config's buffer size.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import com.google.android.exoplayer2.metadata.Metadata;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@SuppressLint("AddedAbstractMethod")
public abstract class BufferMetadataDecoder implements MetadataSource {

  @Override
  public Metadata decode(MetadataBuffer inputBuffer) {
    ByteBuffer buffer = inputBuffer.buffer;
    Objects.requireNonNull(buffer);
    // Precondition: the buffer must start at position 0 and be array-backed with array offset 0,
    // so the backing array and the buffer cover the same bytes from index 0.
    Checks.checkArgument(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0);
    // An end-of-stream buffer yields null without calling decodeBuffer, so subclasses only ever
    // see buffers that carry data.
    return inputBuffer.isEndOfStream() ? null : decodeBuffer(inputBuffer, buffer);
  }

  public abstract Metadata decodeBuffer(MetadataBuffer inputBuffer, ByteBuffer buffer);

  public static BufferMetadataDecoder create(SessionContext context) {
    // The context must also implement SessionConfig; any other context fails here with
    // ClassCastException.
    SessionConfig config = (SessionConfig) context;
    return new DefaultMetadataDecoder(context, config.getBufferSize());
  }

  public abstract WorkResult createDefaultSession();

  public WorkResult createSingleSession(String id, SessionRequest request) {
    // Wraps the one request in a singleton list, so subclasses implement only the list form in
    // createSession.
    return createSession(id, Collections.singletonList(request));
  }

  public abstract WorkResult createSession(String id, List requests);

  public abstract Path buildPath(float x1, float y1, float x2, float y2);

  public abstract View findView(int id);

  public abstract void setMode(int mode);

  public abstract void setFont(Typeface typeface, boolean isShow);

  public abstract boolean isReady();

  public abstract BufferMetadataDecoder withOptions(List options);

  @Deprecated
  public abstract void dump(String prefix, PrintWriter writer);
}

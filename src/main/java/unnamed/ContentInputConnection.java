/*
 * Wraps an input connection so that content committed by the keyboard first goes to a listener.
 * The wrapped connection sees the content only when the listener does not take it.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

/**
 * Passes content committed by the IME to a listener before falling back to the wrapped connection.
 */
public final class ContentInputConnection extends InputConnectionWrapper {
    public final ContentListener contentListener;

    public ContentInputConnection(InputConnection inputConnection, ContentListener contentListener) {
        super(inputConnection, false);
        this.contentListener = contentListener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // Content is null when the info is null or the platform is below API 25, where
        // InputContentInfo does not exist. The listener is still called with that null.
        ContentInfoHolder content = inputContentInfo != null && Build.VERSION.SDK_INT >= 25
                ? new ContentInfoHolder(new ContentInfoHolder.FrameworkImpl(inputContentInfo)) : null;
        // The listener must also be a ContentHandler, or this cast throws ClassCastException. A
        // true result consumes the content.
        if (((ContentHandler) contentListener).handleContent(content, flags, opts)) {
            return true;
        }
        // Reached only when the handler returns false, so the wrapped connection handles the
        // commit as usual.
        return super.commitContent(inputContentInfo, flags, opts);
    }
}

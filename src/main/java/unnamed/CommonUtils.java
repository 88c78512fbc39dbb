/*
 * Static helpers that share little: building a coroutine scope and running a block in one, handing
 * out executors, locating PDF cache folders under the app cache directory, finding a toolbar text
 * view by its text, and growing a one-or-many value. Both PDF subfolder getters go through
 * getPdfCacheDir, so the parent folder is checked first.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobImpl;
import kotlinx.coroutines.internal.ContextScope;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.intrinsics.UndispatchedKt;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public class CommonUtils {
    public static final Symbol NO_DECISION = new Symbol("NO_DECISION");

    /**
     * When the context has no Job, a parentless JobImpl is added, so the whole scope can be
     * cancelled at once; an existing Job is kept.
     */
    public static final CoroutineScope createScope(CoroutineContext coroutineContext) {
        if (coroutineContext.get(Job.Key) == null) {
            coroutineContext = coroutineContext.plus(new JobImpl(null));
        }
        return new ContextScope(coroutineContext);
    }

    public static final Object runInScope(Function2 block, Continuation consumer) {
        ScopeCoroutine coroutineScope;
        // The scope coroutine takes the consumer's context and is handed to the block as both
        // receiver and completion.
        coroutineScope = new ScopeCoroutine(consumer.getContext(), consumer);
        // Runs the block at once on the calling thread and returns either its value or the
        // suspension marker, after which the consumer resumes through the scope coroutine.
        return UndispatchedKt.startUndispatchedOrReturn(coroutineScope, coroutineScope, block);
    }

    public static Executor getBackgroundExecutor() {
        // Checked again under the class lock, so a caller that waited reuses the instance the
        // caller ahead of it stored.
        if (BackgroundExecutor.instance == null) {
            Class<BackgroundExecutor> c = BackgroundExecutor.class;
            synchronized (c) {
                if (BackgroundExecutor.instance == null) {
                    BackgroundExecutor.instance = new BackgroundExecutor();
                }
            }
        }
        return BackgroundExecutor.instance;
    }

    public static File getPdfCacheDir() {
        File f = FileUtils.getPbCacheDir();
        File f2 = new File(f, ".pdfCache");
        if (!f2.exists()) FileUtils.ensureDirectory(f2);
        return f2;
    }

    public static File getPdfCacheImageDir() {
        File f = getPdfCacheDir();
        File f2 = new File(f, "pdfCacheImage");
        if (!f2.exists()) FileUtils.ensureDirectory(f2);
        return f2;
    }

    public static File getPdfCacheSectionsDir() {
        File f = getPdfCacheDir();
        File sections = new File(f, "pdfCacheSections");
        if (!sections.exists()) FileUtils.ensureDirectory(sections);
        return sections;
    }

    /**
     * Scans only direct children and returns the first TextView whose text matches by
     * TextUtils.equals, or null if none matches.
     */
    public static TextView findTextViewByText(Toolbar toolbar, CharSequence c) {
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            View child = toolbar.getChildAt(index);
            if (!(child instanceof TextView)) continue;
            TextView textView;
            textView = (TextView) child;
            if (!TextUtils.equals(textView.getText(), c)) continue;
            return textView;
        }
        return null;
    }

    public static Executor getSerialExecutor() {
        // One high-priority worker thread, created on first use.
        return CameraXExecutors.highPriorityExecutor();
    }

    public static Executor getParallelExecutor() {
        // The shared IO thread pool, created on first use.
        return CameraXExecutors.ioExecutor();
    }

    public static ScheduledExecutorService getMainScheduledExecutor() {
        return CameraXExecutors.mainThreadExecutor();
    }

    /**
     * One value holds zero, one or many items: null plus a gives a, a plus b gives a new list [a,
     * b], and that list plus c gets c added in place. A lone item that is itself an ArrayList is
     * treated as the list.
     */
    public static final Object appendToList(Object obj, Object obj2) {
        if (obj == null) {
            return obj2;
        }
        if (obj instanceof ArrayList) {
            ((ArrayList<Object>) obj).add(obj2);
            return obj;
        }
        ArrayList arrayList = new ArrayList(4);
        arrayList.add(obj);
        arrayList.add(obj2);
        return arrayList;
    }
}

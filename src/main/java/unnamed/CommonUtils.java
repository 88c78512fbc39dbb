package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public class CommonUtils {
    public static final Sentinel NO_DECISION = new Sentinel("NO_DECISION");

    /**
     * Adds a fresh DefaultJob when the context has none, so the scope always has a job; a context
     * that already has a job is used unchanged.
     */
    public static final TaskScope createScope(ExecutionContext coroutineContext) {
        int n = JobHandle.defaultValue;
        if (coroutineContext.get(JobHandle.Companion.INSTANCE) == null) {
            coroutineContext = coroutineContext.plus(new DefaultJob(null));
        }
        return new ContextBoundScope(coroutineContext);
    }

    public static final Object runInScope(TwoArgFunction block, ResumeCallback consumer) {
        AbstractSubscriber coroutineScope;
        // The subscriber takes the consumer's context and is handed to invokeBlock as both
        // receiver and completion.
        coroutineScope = new AbstractSubscriber(consumer.getContext(), consumer);
        return TaskUtils.invokeBlock(coroutineScope, coroutineScope, block);
    }

    /**
     * Double-checked lazy creation: the class lock is taken only while the instance is still null,
     * so at most one instance is built.
     */
    public static Executor getBackgroundExecutor() {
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
        File f = StorageUtils.getPbCacheDir();
        File f2 = new File(f, ".pdfCache");
        if (!f2.exists()) StorageUtils.createDir(f2);
        return f2;
    }

    /**
     * Going through getPdfCacheDir first makes sure the parent ".pdfCache" directory exists before
     * the child is made.
     */
    public static File getPdfCacheImageDir() {
        File f = getPdfCacheDir();
        File f2 = new File(f, "pdfCacheImage");
        if (!f2.exists()) StorageUtils.createDir(f2);
        return f2;
    }

    public static File getPdfCacheSectionsDir() {
        File f = getPdfCacheDir();
        File sections = new File(f, "pdfCacheSections");
        if (!sections.exists()) StorageUtils.createDir(sections);
        return sections;
    }

    /**
     * Checks direct children only and returns the first TextView whose text equals c, or null.
     * TextUtils.equals treats two nulls as equal.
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
        if (SerialExecutor.instance == null) {
            Class<SerialExecutor> c = SerialExecutor.class;
            synchronized (c) {
                if (SerialExecutor.instance == null) {
                    SerialExecutor.instance = new SerialExecutor();
                }
            }

        }
        return SerialExecutor.instance;
    }

    public static Executor getParallelExecutor() {
        if (ParallelExecutor.instance == null) {
            Class<ParallelExecutor> c = ParallelExecutor.class;
            synchronized (c) {
                if (ParallelExecutor.instance == null) {
                    ParallelExecutor.instance = new ParallelExecutor();
                }
            }
        }
        return ParallelExecutor.instance;
    }

    public static ScheduledExecutorService getMainScheduledExecutor() {
        if (MainExecutorHolder.instance == null) {
            Class<MainExecutorHolder> c = MainExecutorHolder.class;
            synchronized (c) {
                if (MainExecutorHolder.instance == null) {
                    // Tasks on this executor run on the main (UI) thread.
                    MainExecutorHolder.instance = new HandlerScheduledExecutor(new Handler(Looper.getMainLooper()));
                }
            }
        }
        return MainExecutorHolder.instance;
    }

    /**
     * Keeps a single value bare until a second one arrives. null plus b gives b; a plus b gives
     * [a, b]; [a, b] plus c appends c in place. A first value that is itself an ArrayList is
     * therefore extended, not wrapped.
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

    /**
     * Merges the styles named by interiorNodes, in array order, into node. With a null node, one
     * name returns the map's own entry, several build a new combined style, and null or empty
     * names give null. A non-null node is changed in place.
     */
    public static CueStyle collectNodes(CueStyle node, String[] interiorNodes, Map rootMap) {
        if (node == null) {
            if (interiorNodes == null) {
                return null;
            }
            if (interiorNodes.length == 1) {
                return (CueStyle) rootMap.get(interiorNodes[0]);
            }
            if (interiorNodes.length > 1) {
                CueStyle combined = new CueStyle();
                int n = 0;
                for (int i = interiorNodes.length; n < i; ++n) {
                    combined.inherit((CueStyle) rootMap.get(interiorNodes[n]));
                }
                return combined;
            }
        } else {
            if (interiorNodes != null && interiorNodes.length == 1) {
                node.inherit((CueStyle) rootMap.get(interiorNodes[0]));
                return node;
            }
            if (interiorNodes != null && interiorNodes.length > 1) {
                int n2 = 0;
                for (int i2 = interiorNodes.length; n2 < i2; ++n2) {
                    node.inherit((CueStyle) rootMap.get(interiorNodes[n2]));
                }
            }
        }
        return node;
    }
}

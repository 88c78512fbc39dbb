package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * App-wide state: the application context and the private box root folder. AppInitializer sets
 * the context and, on the first start, creates the root and records it in the database; later
 * starts read the recorded root back (see {@link #getInstance()}).
 * The root is read under several names: rootPath, rootDir, basePath, dataPath and parentPath;
 * context is also appContext; currentFolderPath (the folder the lists open) starts at the root.
 */
public final class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    public Context context;
    public Context appContext;
    public String rootPath;
    public String rootDir;
    public String basePath;
    public String dataPath;
    public String parentPath;
    public String currentFolderPath;

    private AppContextHolder() {
    }

    /**
     * The shared state. An unknown root is read back from the database (the folder recorded at the
     * first start); the other names are brought in line with context and rootPath.
     */
    public static synchronized AppContextHolder getInstance() {
        AppContextHolder holder = INSTANCE;
        if (TextUtils.isEmpty(holder.rootPath) && RecordDatabase.INSTANCE != null) {
            String recorded = RecordDatabase.INSTANCE.getFolderPath();
            if (!TextUtils.isEmpty(recorded)) {
                holder.rootPath = recorded;
            }
        }
        holder.appContext = holder.context;
        holder.rootDir = holder.rootPath;
        holder.basePath = holder.rootPath;
        holder.dataPath = holder.rootPath;
        holder.parentPath = holder.rootPath;
        if (TextUtils.isEmpty(holder.currentFolderPath)) {
            holder.currentFolderPath = holder.rootPath;
        }
        return holder;
    }

    public static AppContextHolder get() {
        return getInstance();
    }
}

/*
 * Renders a file path as a row of tappable folder labels inside a horizontal scroller, one label
 * per path segment, after a separate root button. buildPathViews inflates the layout, resolves
 * rootPath and currentPath through setPath, then fills the folder grid. refreshPath later rebuilds
 * that grid for a new path, so it relies on buildPathViews having set pathScrollView. When
 * isNotMainPath is true, the root prefix is hidden from the labels but kept in each label's full
 * path. The last label marks the current location and is disabled, and onMeasure can narrow the
 * width by a margin set through setLRight.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovik.privatebox.R;

import java.io.File;

import unnamed.AppContextHolder;
import unnamed.FadeRunnable;
import unnamed.FileUtils;
import unnamed.FolderClickListener;
import unnamed.GlobalState;
import unnamed.MiscUtils2;
import unnamed.UiHelper;
import unnamed.ViewClickListener2;

public final class PathNavigatorView extends LinearLayout {
    public static final int INITIAL_OFFSET = 0;
    /**
     * Assigned only in buildPathViews; refreshPath and clearFolders read it, so they need
     * buildPathViews to have run first.
     */
    public HorizontalScrollView pathScrollView;
    public String rootPath;
    public String currentPath;
    /**
     * Margin in dp that onMeasure takes off the screen width; zero or less leaves the parent's
     * width spec untouched.
     */
    public int rightMargin = 0;
    public OnItemClickListener itemClickListener;

    public PathNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Label width here is (segment length + 2) * 28 raw pixels, with no density scaling and no
     * cap, unlike refreshPath; e.g. a segment "Music" gives 7 * 28 = 196.
     */
    public final void buildPathViews(Context context, String path, boolean isNotMainPath) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.folder_path_navigator, this);

        // Must run before the segment loop, because pathTemp below starts from the currentPath
        // that setPath assigns.
        setPath(path, isNotMainPath);
        Button rootBtn = view.findViewById(R.id.path_root);
        rootBtn.setOnClickListener(new ViewClickListener2(this, 10));

        pathScrollView = view.findViewById(R.id.path_folder);
        GridLayout pathFolderList = pathScrollView.findViewById(R.id.path_folder_list);
        // Clearing first keeps repeated calls from stacking a second set of labels.
        pathFolderList.removeAllViews();

        String pathTemp = currentPath;
        // replace removes every occurrence of rootPath, not just a leading one; e.g. root
        // /storage/x and path /storage/x/a/b leave /a/b.
        if (isNotMainPath) pathTemp = pathTemp.replace(rootPath, "");
        if (!pathTemp.trim().isEmpty()) {
            String[] pathFolders = pathTemp.split("/");
            TextView clickItem = null;

            // When the root was stripped from the display, each label's full path starts from
            // rootPath again, so the hints stay absolute.
            String folderPath = "";
            if (isNotMainPath) {
                folderPath = rootPath;
            }
            for (String f : pathFolders) {
                // split("/") gives an empty first element for a leading slash and empty elements
                // for doubled slashes; these are skipped.
                if (f.isEmpty()) continue;

                folderPath = MiscUtils2.concat3(folderPath, "/", f);
                clickItem = createFolderView(context, folderPath, ((f.length() + 2) * 28), isNotMainPath);
                clickItem.setBackgroundResource(R.drawable.background_t_selector);
                pathFolderList.addView(clickItem);
            }
            // The final label is the current folder, so it is disabled and drawn light grey;
            // clickItem stays null if every segment was empty.
            if (clickItem != null) {
                clickItem.setEnabled(false);
                clickItem.setTextColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Rebuilds the labels without inflating again and without touching rootPath; unlike setPath it
     * stores path exactly as given.
     */
    public final void refreshPath(String path, boolean isNotMainPath) {
        currentPath = path;
        GridLayout pathFolderList = pathScrollView.findViewById(R.id.path_folder_list);
        pathFolderList.removeAllViews();

        String pathTemp = path;
        if (isNotMainPath) pathTemp = pathTemp.replace(rootPath, "");
        if (!pathTemp.trim().isEmpty()) {
            String[] pathFolders = pathTemp.split("/");
            TextView clickItem = null;

            Context context = AppContextHolder.getInstance().context;
            String folderPath = "";
            if (isNotMainPath) {
                folderPath = rootPath;
            }
            for (String f : pathFolders) {
                if (f.isEmpty()) continue;

                folderPath = MiscUtils2.concat3(folderPath, "/", f);
                // Width is the segment length plus 2, times 14, times the display density,
                // rounded, plus 10, and is then capped at 200; e.g. "Photos" at density 2.0 gives
                // round(8 * 14 * 2.0) + 10 = 234, which becomes 200.
                int width = Math.round(((folderPath.substring(folderPath.lastIndexOf('/') + 1).length() + 2) * 14) * UiHelper.getDensity(context)) + 10;
                if (width > 200) width = 200;
                clickItem = createFolderView(context, folderPath, width, isNotMainPath);
                clickItem.setBackgroundResource(R.drawable.background_t_selector);
                pathFolderList.addView(clickItem);
            }
            if (clickItem != null) {
                clickItem.setTextColor(Color.LTGRAY);
                clickItem.setEnabled(false);
            }

            // The FadeRunnable is posted 100 ms later and only when the stripped path is not
            // blank.
            pathScrollView.postDelayed(new FadeRunnable(this, 22), 100);
        }
    }

    /**
     * The visible text is only the last name of folderPath, while the full path is kept as the
     * hint. A single line with an end ellipsis keeps long names inside the fixed width.
     */
    public final TextView createFolderView(Context context, String folderPath, int width, boolean isNotMainPath) {
        TextView folderView = new TextView(context);
        folderView.setText(new File(folderPath).getName());
        folderView.setTypeface(Typeface.MONOSPACE);
        folderView.setHint(folderPath);
        folderView.setMaxLines(1);
        folderView.setTextColor(Color.BLACK);
        folderView.setEllipsize(TextUtils.TruncateAt.END);
        folderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        folderView.setWidth(width);
        folderView.setPadding(0, 0, 0, 0);
        folderView.setGravity(Gravity.CENTER);
        folderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        folderView.setOnClickListener(new FolderClickListener(this, isNotMainPath));
        return folderView;
    }

    /**
     * With an empty path and isNotMainPath, both fields take the holder's rootPath, or storageRoot
     * if that is null. With an empty path otherwise, currentPath becomes the downloads directory
     * and rootPath keeps its old value. With a non-empty main path, rootPath is storageRoot and
     * currentPath is the path as given.
     */
    public final void setPath(String path, boolean isNotMainPath) {
        if (path == null || path.isEmpty()) {
            if (isNotMainPath) {
                String fristPathFolderName = AppContextHolder.getInstance().rootPath;
                if (fristPathFolderName == null)
                    fristPathFolderName = GlobalState.storageRoot;
                currentPath = fristPathFolderName;
                rootPath = fristPathFolderName;
                return;
            } else {
                path = FileUtils.getDownloadsDirPath();
            }
        } else {
            currentPath = path;
            if (!isNotMainPath) {
                rootPath = GlobalState.storageRoot;
                return;
            }
            // outside the main tree the stored path is relative to the holder's root
            rootPath = AppContextHolder.getInstance().rootPath;
            // With no holder root, storageRoot is used and the path stays whole; otherwise every
            // occurrence of the root is removed, e.g. root /a and path /a/b store /b.
            if (rootPath == null) rootPath = GlobalState.storageRoot;
            else path = path.replace(rootPath, "");
        }
        currentPath = path;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the width spec with AT_MOST of the screen width less the margin in pixels; e.g.
        // a 1080 px screen, margin 40 and density 2.75 give 1080 - 110 = 970.
        if (rightMargin > 0) {
            int width = UiHelper.getScreenSize(AppContextHolder.getInstance().context).x;
            float density = UiHelper.getDensity(AppContextHolder.getInstance().context);

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width - ((int) (rightMargin * density)), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void clearFolders() {
        GridLayout fospList = pathScrollView.findViewById(R.id.path_folder_list);
        // removeAllViewsInLayout removes the labels without requesting a new layout pass.
        fospList.removeAllViewsInLayout();
    }

    /**
     * Takes effect at the next measure pass; nothing here requests one.
     */
    public void setLRight(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;

    }

    public interface OnItemClickListener{
        void onItemClick(String currentPath);
    }

}

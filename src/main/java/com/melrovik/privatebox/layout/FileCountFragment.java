/*
 * Counts the files under the root path held by AppContextHolder and shows the totals on an
 * overview screen, with the file walk queued on BackgroundExecutor so onCreateView returns at
 * once. The inner FileCountTask owns the per-category map: initCategories seeds it, scanStorage
 * walks the root and feeds each entry to countFile, and onScanFinished moves the results into the
 * RecyclerView and total text views. Order matters: categories must be seeded before counting, and
 * onScanFinished nulls the map, so each scan needs a new FileCountTask.
 */
package com.melrovik.privatebox.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.BottomNavView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import unnamed.ActionDispatcher;
import unnamed.AppContextHolder;
import unnamed.BackgroundExecutor;
import unnamed.BaseFragment;
import unnamed.CategoryClickListener;
import unnamed.FileCategoryStats;
import unnamed.FileCountAdapter;
import unnamed.FileListFilter;
import unnamed.PageDividerDecoration;
import unnamed.MimeTypes;
import unnamed.NavigateClickListener;
import unnamed.PermissionUtils;
import unnamed.ScanRunnable;
import unnamed.UiHelper;

/**
 * Overview screen: a background scan of the box root path fills per-category counts plus the
 * total file count and size.
 */
public class FileCountFragment extends BaseFragment
{

    public static final int DEFAULT_VALUE = 0;
    public FileCountTask countTask;
    public ProgressBar progressBar;
    public RecyclerView countList;
    public View rootView;
    /**
     * Running size that countFile adds to across every scan of this fragment instance and never
     * resets. A name containing ".txtz" adds twice the length, so a 100-byte a.txtz adds 200.
     */
    public long totalSize = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_file_count, container,
                false);
        UiHelper.setMainTitle(this.requireActivity(), "总览");
        progressBar = rootView.findViewById(R.id.progress_count);
        // Stays visible until onScanFinished hides it.
        progressBar.setVisibility(View.VISIBLE);

        countList = rootView.findViewById(R.id.count_list);
        countList.setLayoutManager(new LinearLayoutManager(progressBar.getContext()));
        countList.addItemDecoration(new PageDividerDecoration(countList.getContext()));

        BottomNavView operations = rootView.findViewById(R.id.operations_refresh);
        operations.setOnItemSelectedListener(new ActionDispatcher(this,15));


        rootView.findViewById(R.id.count_to_camera).setOnClickListener(new CategoryClickListener(this.getActivity(),0));

        rootView.findViewById(R.id.count_to_file_explorer).setOnClickListener(new NavigateClickListener(this.getActivity(),0));
        rootView.findViewById(R.id.count_to_video_player).setOnClickListener(new CategoryClickListener(this.getActivity(),1));

        rootView.findViewById(R.id.count_to_audio_player).setOnClickListener(new NavigateClickListener(this.getActivity(),1));
        rootView.findViewById(R.id.count_to_image_nav).setOnClickListener(new CategoryClickListener(this.getActivity(), 2));

        // A fresh task with an empty map is built on every view creation, before the scan is
        // queued.
        countTask = new FileCountTask();
        BackgroundExecutor.get().execute(new ScanRunnable(this, 0));

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view's progress bar.
        progressBar = null;
    }


    /**
     * Inner (non-static) class so it can add to the fragment's totalSize and reach progressBar,
     * countList and rootView.
     */
    public final class FileCountTask
    {
        
        /**
         * Keys are Integer category codes chosen in countFile: 1 document or text, 2 image, 3
         * audio, 4 video, 5 anything else or unknown type.
         */
        public HashMap statsByType;
        public int fileCount ;
        public long totalBytes ;
        
        public FileCountTask()
        {
            statsByType = new HashMap();
            fileCount = 0;
            totalBytes = 0L;
        }


        /**
         * Recursive counter. Directories are walked through EXISTING_ENTRIES, and a null listing is
         * skipped without error. Entries that are neither file nor directory are ignored.
         */
        public final void countFile(File file) {
            // Anything that is not a regular file returns here, whether or not it was a directory.
            if (!file.isFile()) {
                if (file.isDirectory()) {
                    File[] children = file.listFiles(FileListFilter.EXISTING_ENTRIES);
                    if (children != null) {
                        for (File child : children) {
                            countFile(child);
                        }
                    }
                }
                return;
            }

            if (file.isFile()) {
                // Counted before the category lookup, so the file counts toward the totals even
                // when its category has no stats entry and the method returns early.
                fileCount++;
                totalBytes += file.length();
                FileCategoryStats stats;

                // contains rather than endsWith, so "notes.txtz.bak" is also counted at double
                // size.
                if(file.getName().toLowerCase().contains(".txtz")) {
                    FileCountFragment.this.totalSize += file.length() * 2;
                }else{
                    FileCountFragment.this.totalSize += file.length();
                }

                MimeTypes.MimeEntry mimeEntry = MimeTypes.fromFileName(file.getName());

                // Stays 5 for a null MIME entry and for the final else branch.
                int categoryType = 5;
                if (mimeEntry == null) {
                    stats = (FileCategoryStats) statsByType.get(5);
                    if (stats == null) return;
                }
                else if (MimeTypes.isDocument(mimeEntry.subtype) || MimeTypes.isText(mimeEntry.subtype)) {
                    categoryType = 1;
                    stats = (FileCategoryStats) statsByType.get(1);
                    if (stats == null) return;
                } else if (MimeTypes.isImage(mimeEntry.type)) {
                    categoryType = 2;
                    stats = (FileCategoryStats) statsByType.get(2);
                    if (stats == null) return;
                } else if (MimeTypes.isAudio(mimeEntry.type)) {
                    categoryType = 3;
                    stats = (FileCategoryStats) statsByType.get(3);
                    if (stats == null) return;
                } else if (MimeTypes.isVideo(mimeEntry.type)) {
                    categoryType = 4;
                    stats = (FileCategoryStats) statsByType.get(4);
                    if (stats == null) return;
                } else {
                    stats = (FileCategoryStats) statsByType.get(5);
                    if (stats == null) return;
                }

                // Mutates the stored object in place; the put below stores that same object under
                // its own key, leaving the map as it was.
                stats.count++;
                stats.size += file.length();

                statsByType.put(categoryType, stats);
                return;
            }

        }



        public final Boolean scanStorage()
        {
            File rootDir = new File(AppContextHolder.getInstance().rootPath);
            // A missing root reports failure, which onScanFinished turns into a toast.
            if (!rootDir.exists()) return Boolean.FALSE;

            // The top level is listed without a filter; a null listing still reports success with
            // every count at zero.
            File[] children = rootDir.listFiles();
            if(children != null)
            {

                for (File child : children)
                {

                    // Hidden entries are skipped only at this top level; deeper levels depend on
                    // EXISTING_ENTRIES.
                    if(!child.isHidden())
                    {
                        countFile(child);
                    }
                }
            }

            return Boolean.TRUE;

        }

        
        /**
         * Updates views, so it has to be called on the main thread; a null success would throw
         * when unboxed in the if.
         */
        public final void onScanFinished(Boolean success)
            {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
            if (success) {
                Collection statsValues = statsByType.values();
                RecyclerView.Adapter adapter = countList.getAdapter();
                
                // The first finish builds the adapter on a copied list; later finishes refill the
                // existing FileCountAdapter's items in place. Row order follows HashMap iteration,
                // not insertion order.
                if (adapter == null) {
                    ArrayList<FileCategoryStats> statsList = new ArrayList();
                    if (statsValues != null && !statsValues.isEmpty()) {
                        statsList.addAll(statsValues);
                    }
                    adapter = new FileCountAdapter(statsList);
                    countList.setAdapter((RecyclerView.Adapter)adapter);
                } else {
                    List items = ((FileCountAdapter)adapter).items;
                    items.clear();
                    
                    items.addAll(statsValues);
                    adapter.notifyDataSetChanged();
                }
                
                ((TextView)rootView.findViewById(R.id.file_count_total)).setText(String.valueOf(fileCount));

                // Shows totalBytes (plain lengths), not the fragment's totalSize with its doubled
                // ".txtz" sizes.
                String formattedSize = PermissionUtils.formatSize(totalBytes);
                ((TextView)rootView.findViewById(R.id.space_count_total)).setText(formattedSize);
            } else {
                Toast.makeText(progressBar.getContext(), "统计失败", Toast.LENGTH_SHORT).show();
            }
            
            // The adapter list holds the stats objects themselves, so clearing the map does not
            // empty the list. Afterwards any countFile or initCategories call on this task throws
            // NullPointerException.
            statsByType.clear();
            statsByType = null;
        }
        
        /**
         * Must run before any countFile; on an empty map every lookup is null, so countFile
         * returns early, category rows stay absent, and only fileCount and totalBytes grow.
         */
        public final void initCategories() {

            FileCategoryStats docStats = new FileCategoryStats();
            docStats.setCategory(1);
            statsByType.put(1, docStats);
            
            FileCategoryStats imgStats = new FileCategoryStats();
            imgStats.setCategory(2);
            statsByType.put(2, imgStats);
            
            FileCategoryStats videoStats = new FileCategoryStats();
            videoStats.setCategory(4);
            statsByType.put(4, videoStats);
            
            FileCategoryStats audioStats = new FileCategoryStats();
            audioStats.setCategory(3);
            statsByType.put(3, audioStats);
            
            FileCategoryStats otherStats = new FileCategoryStats();
            otherStats.setCategory(5);
            statsByType.put(5, otherStats);
        }

    }
}

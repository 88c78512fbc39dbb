/*
 * Reads the page count and first-page size once in the constructor and sizes every row from that
 * ratio. Binding shows the cached image for a position, or starts a render job for a block of
 * pages. pendingStart keeps at most one job per adapter in flight. When a job succeeds, the whole
 * list is rebound so the new images are picked up.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.melrovik.privatebox.file.pdf.PdfFileWorker;
import com.melrovik.privatebox.file.pdf.PdfImageWorker;
import com.melrovik.privatebox.view.TouchScaleImageView;

import java.io.File;
import java.util.UUID;

/**
 * The pages of a PDF as zoomable images. A device file (PDFReaderActivity) is read from its
 * plain copy and rendered by PdfFileWorker; a file in the box (PdfExplorerFragment) is decrypted
 * and rendered by PdfImageWorker. A page without an image in PdfCache asks for a block of pages
 * from it on; the work is unique per file (named by path), so closing the reader can cancel it.
 * A tap on a page tells the reader (PdfReadListener).
 */
public final class PdfPageAdapter extends RecyclerView.Adapter<PdfPageAdapter.PageHolder> {
    public final Activity context;
    public final String path;
    public final String renderPath;
    public final boolean inBox;
    public final TouchScaleImageView.PdfReadListener listener;
    /**
     * Random per instance, so this adapter never matches cache keys written for an earlier
     * adapter; it is passed to the worker and read back as keyPrefix + position.
     */
    public final String keyPrefix = UUID.randomUUID().toString();
    /**
     * The different first letter keeps device-file and box-file prefixes apart even when both
     * paths hash alike.
     */
    public final String filePrefix;
    /**
     * Stays 0 when the file can't be read, which leaves the list empty.
     */
    public int pageCount;
    /**
     * Fallback size when the first page can't be opened; it keeps the row height formula valid.
     */
    public int pageWidth = 595;
    public int pageHeight = 842;
    /**
     * -1 means no job is running; otherwise it holds the start page of the running block.
     */
    private int pendingStart = -1;

    public PdfPageAdapter(Activity context, String filePath, String tmpPath, TouchScaleImageView.PdfReadListener listener) {
        this.context = context;
        this.path = filePath;
        this.renderPath = tmpPath;
        this.inBox = false;
        this.listener = listener;
        this.filePrefix = "p" + Math.abs(filePath.hashCode()) + "_";
        // With a null tmpPath nothing is read and pageCount stays 0; render also returns early on
        // the null renderPath.
        readPageInfo(tmpPath == null ? null : new File(tmpPath));
    }

    public PdfPageAdapter(FragmentActivity context, PdfRecord record, TouchScaleImageView.PdfReadListener listener) {
        this.context = context;
        this.path = record.path;
        this.renderPath = record.path;
        this.inBox = true;
        this.listener = listener;
        this.filePrefix = "b" + Math.abs(record.path.hashCode()) + "_";
        // Any failure in the copy or read is swallowed and leaves the page info at its defaults,
        // and the finally block deletes the copy either way.
        File copy = new File(FileUtils.getTempCacheDir(), new File(record.path).getName() + ".count");
        FileUtils.recreateFile(copy);
        try {
            FileUtils.copyStream(new java.io.FileInputStream(record.path), new java.io.FileOutputStream(copy));
            File plain = FileUtils.getImageCacheFile(copy);
            readPageInfo(plain);
        } catch (Exception ignored) {
        } finally {
            FileUtils.deleteFile(copy);
        }
    }

    private void readPageInfo(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pageCount = renderer.getPageCount();
            // An empty document has no page 0 to open, so the size keeps its defaults.
            if (pageCount > 0) {
                try (PdfRenderer.Page page = renderer.openPage(0)) {
                    // At least 1, so the row height division in onCreateViewHolder can't divide by
                    // zero.
                    pageWidth = Math.max(1, page.getWidth());
                    pageHeight = Math.max(1, page.getHeight());
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final class PageHolder extends RecyclerView.ViewHolder {
        public final TouchScaleImageView imageView;

        public PageHolder(TouchScaleImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TouchScaleImageView view = new TouchScaleImageView(parent.getContext(), null);
        // Before layout the parent width is 0, so the screen width is used instead.
        int width = parent.getWidth() > 0 ? parent.getWidth() : UiHelper.getScreenSize(context).x;
        // Row height keeps the first page's ratio, e.g. width 1080 with 595x842 gives 1080*842/595
        // = 1527 px; every page gets this height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * pageHeight / pageWidth));
        view.setBackgroundColor(Color.WHITE);
        view.setPdfReadListener(listener);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        String image = PdfCache.index.get(keyPrefix + position);
        // A missing cache entry and an undecodable file both give null.
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeFile(image);
        // Setting null also clears the image left over from this holder's previous position.
        holder.imageView.setImageBitmap(bitmap);
        if (bitmap == null) {
            // The row height becomes the render height, so images match the rows.
            render(position, holder.itemView.getLayoutParams().height);
        }
    }

    /**
     * Renders a block of pages from start on, unless a block is already on its way.
     */
    private void render(int start, int height) {
        // While a block is pending, other missing pages are skipped; they ask again when a later
        // rebind finds them still uncached.
        if (pendingStart >= 0 || renderPath == null) {
            return;
        }
        pendingStart = start;
        // The render width is the screen width, not the row width.
        int width = UiHelper.getScreenSize(context).x;
        Data input = new Data.Builder()
                .putString("PDF_PATH", renderPath)
                .putInt("PDF_START_PAGE", start)
                .putInt("PDF_FILE_WIDTH", Math.max(1, width))
                .putInt("PDF_FILE_HEIGHT", Math.max(1, height))
                .putString("PDF_KEY_PREFIX", keyPrefix)
                .putString("PDF_FILE_PREFIX", filePrefix)
                .build();
        Class<? extends ListenableWorker> worker = inBox ? PdfImageWorker.class : PdfFileWorker.class;
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input).addTag(path).build();
        WorkManager manager = WorkManager.getInstance(context.getApplicationContext());
        // REPLACE cancels any unfinished work already queued under this path's name before this
        // request runs.
        manager.enqueueUniqueWork(path, ExistingWorkPolicy.REPLACE, request);
        final LiveData<WorkInfo> info = manager.getWorkInfoByIdLiveData(request.getId());
        // observeForever has no lifecycle owner, so the observer must remove itself once the work
        // finishes.
        info.observeForever(new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                // Finished covers succeeded, failed and cancelled; all of them free the slot.
                if (workInfo != null && workInfo.getState().isFinished()) {
                    info.removeObserver(this);
                    pendingStart = -1;
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        // Only success rebinds, which lets the bound rows find their new cache
                        // entries.
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }
}

package unnamed;

import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Loads the MediaStore thumbnail of one image off the UI thread, keeps it in BitmapCache and shows
 * it, or the extension's icon when there is none, in the row that asked for it while the row still
 * shows that file.
 */
public final class ThumbnailTask implements Runnable {
    public final FolderAdapter adapter;
    public final FolderAdapter.FolderViewHolder holder;
    public final int imageId;
    public final String extension;
    /** The file the row showed when the task was made; a recycled row shows another one. */
    public final FileItem item;

    public ThumbnailTask(FolderAdapter adapter, FolderAdapter.FolderViewHolder holder, int imageId, String extension) {
        this.adapter = adapter;
        this.holder = holder;
        this.imageId = imageId;
        this.extension = extension;
        this.item = holder.item;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(holder.thumbnail.getContext().getContentResolver(),
                    imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (RuntimeException ignored) {
        }
        final Bitmap thumbnail = bitmap;
        if (thumbnail != null) {
            synchronized (BitmapCache.INSTANCE) {
                BitmapCache.INSTANCE.memoryCache.put(KeyLabels.build("", imageId), thumbnail);
            }
        }
        holder.thumbnail.post(() -> {
            if (holder.item != item) {
                return;
            }
            if (thumbnail != null) {
                holder.thumbnail.setImageBitmap(thumbnail);
            } else {
                adapter.loadThumbnail(holder, extension);
            }
        });
    }
}

/*
 * Binds file items to rows that show the display name and, for image types only, a thumbnail.
 * Other types keep an empty image. An image row takes a bitmap from BitmapCache's memory cache,
 * keyed by the media id that FileSelection finds for its path. On a cache miss it queues a
 * ThumbnailTask on the background executor. With no media id, it shows a type icon instead. In
 * selectable mode a click also moves one visible check box to the clicked row, and
 * selectedCheckBox is shared by all holders.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.util.Util;
import com.melrovik.privatebox.R;

/**
 * Lists files of a folder, showing an icon or cached thumbnail for each.
 */
public final class FolderAdapter extends AdapterHolder {

    /**
     * Both checks compare only the path. An item whose other fields change while its path stays
     * the same counts as unchanged and is not rebound.
     */
    public static final DiffUtil.ItemCallback<FileItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<FileItem>() {
        @Override
        public boolean areItemsTheSame(FileItem oldItem, FileItem newItem) {
            // Items are identified by their path.
            return oldItem.path.equals(newItem.path);
        }
        @Override
        public boolean areContentsTheSame(FileItem oldItem, FileItem newItem) {
            return oldItem.path.equals(newItem.path);
        }
    };

    /**
     * A click listener for the fragment to call when an item is selected in the RecyclerView.
     */
    public final ResultListener listener;

    /**
     * The check box of the last selected item; only set when {@link FolderAdapter#selectable} is true.
     */
    public CheckBox selectedCheckBox = null;

    /**
     * When true, clicks also mark the row with the check box. The field can be changed after
     * construction.
     */
    public boolean selectable;
    public final FragmentActivity fragment;


    public FolderAdapter(ResultListener listener, boolean selectable, FragmentActivity fragment) {
        super(DIFF_CALLBACK);
        this.listener = listener;
        this.selectable = selectable;
        this.fragment = fragment;
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.fragment_folder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FolderViewHolder holder = (FolderViewHolder) viewHolder;
        // A null item leaves the row blank after the reset below.
        holder.item = (FileItem) getItem(position);
        final String content = holder.item != null ? holder.item.displayName : "";
        holder.title.setText(content);
        // Holders are recycled, so the image, brief text and visibility are reset on every bind.
        // Without this, a row could show the previous item's thumbnail.
        holder.title.setVerticalScrollBarEnabled(true);
        final ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.thumbnail.setLayoutParams(layoutParams);
        holder.thumbnail.setImageDrawable(null);
        holder.brief.setText("");
        holder.brief.setVisibility(View.GONE);
        holder.title.setVisibility(View.VISIBLE);
        // The reset above must come before this return, or a null item would keep stale content.
        if (holder.item == null) {
            return;
        }
        String extension = holder.item.extension;
        // The entry's type is read without a null check, so fromExtension must return an entry for
        // every extension.
        MimeTypes.MimeEntry imageMime = MimeTypes.fromExtension(extension);
        if (!MimeTypes.isImage(imageMime.type)) {
            return;
        }
        // A result of -1 means no media id was found, which leads to the icon fallback.
        int iconRes = FileSelection.getImageId(holder.thumbnail.getContext(), holder.item.path);
        if (iconRes != -1) {
            BitmapCache cache = BitmapCache.INSTANCE;
            String cacheKey = KeyLabels.build("", iconRes);
            Bitmap bitmap;
            // The memory cache is read under the cache object's monitor.
            synchronized (cache) {
                bitmap = cache.memoryCache.get(cacheKey);
            }
            if (bitmap == null) {
                // On a miss the row stays empty until the background task fills it.
                BackgroundExecutor.getExecutor().execute(new ThumbnailTask(this, holder, iconRes, extension));
                return;
            } else {
                holder.thumbnail.setImageBitmap(bitmap);
            }
        } else {
            loadThumbnail(holder, extension);
        }
    }

    /**
     * A null extension leaves the image cleared by onBindViewHolder.
     */
    public final void loadThumbnail(FolderViewHolder holder, String extension) {
        if (extension == null) {
            return;
        }
        Drawable drawable;
        if ("png".equalsIgnoreCase(extension)) {
            // Png, jpg and jpeg share cached drawables, with jpeg using the "jpg" key. Every other
            // extension gets a new TextIconDrawable showing the extension text.
            drawable = (Drawable) IconProvider.DEFAULT.cache.get("png");
        } else if ("jpeg".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension)) {
            drawable = (Drawable) IconProvider.DEFAULT.cache.get("jpg");
        } else {
            final TextIconDrawable sd = new TextIconDrawable(holder.thumbnail.getContext(), extension);
            drawable = sd;
        }
        holder.thumbnail.setImageDrawable(drawable);
    }


    /**
     * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    public final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public FileItem item;
        public final TextView title;
        public final ImageView thumbnail;
        public final TextView brief;
        public final CheckBox checkBox;

        public FolderViewHolder(View view) {
            super(view);
            // The whole row is the click target, including the check box area.
            view.setOnClickListener(this);
            title = view.findViewById(R.id.content);
            thumbnail = view.findViewById(R.id.file_image);
            brief = view.findViewById(R.id.content_brief);
            checkBox = view.findViewById(R.id.folder_check);
            // INVISIBLE keeps the check box's layout space, so rows do not shift when it appears.
            checkBox.setVisibility(View.INVISIBLE);
        }

        @Override
        public final void onClick(View view) {
            // Clicks are ignored when there is no listener or no bound item, and the check box is
            // not touched then.
            if (listener != null && item != null) {
                listener.onResult(item);
                if (selectable) {
                    // Hides the previously selected box so that at most one is visible at a time.
                    if (selectedCheckBox != null){
                        selectedCheckBox.setVisibility(View.INVISIBLE);
                    }
                    selectedCheckBox = checkBox;
                    selectedCheckBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(true);
                    checkBox.setButtonDrawable(R.drawable.checkbox_select);
                }
            }
        }

        @Override
        public final String toString() {
            // Gives the base description followed by the title in single quotes.
            return Util.formatInvariant("%s '%s'", super.toString(), title.getText());
        }
    }
}

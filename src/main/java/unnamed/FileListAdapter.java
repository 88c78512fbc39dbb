/*
 * Shows FileItem entries as RecyclerView rows in a folder browser. The layout is either a compact
 * one-line row or the other folder layout, chosen by oneLine, which is fixed at construction.
 * onCreateViewHolder inflates a FileViewHolder. onBindViewHolder resets each recycled row, then
 * picks its checkbox, brief text and icon from the item's type, directory flag and a MIME lookup
 * of its extension, reading the file system as it goes. Image and video rows can show thumbnails
 * taken from a ".thumbfiles" folder while GlobalState.showThumbnails is set. The public
 * selectionMode and viewMode fields are read on every bind, and row clicks reach itemClickListener
 * through the holder.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderItemClickHandler;
import com.melrovik.privatebox.layout.FolderListFragment;

import java.io.File;
import java.util.Objects;

public final class FileListAdapter extends AdapterHolder<FileItem, RecyclerView.ViewHolder> {
    /**
     * Handed to the base class in the constructor, so rows with equal paths count as the same
     * entry and are redrawn when selection, path or type changes. Both methods cast every entry to
     * FileItem, so any other element type fails with ClassCastException.
     */
    public static final DiffUtil.ItemCallback DIFF_CALLBACK =
            new DiffUtil.ItemCallback() {
                // Compares selection state, path and kind.
                @Override
                public final boolean areContentsTheSame(Object oldObject, Object newObject) {
                    FileItem oldItem = (FileItem) oldObject;
                    FileItem newItem = (FileItem) newObject;
                    // A null new item throws NullPointerException here, while a null old item only
                    // makes the result false.
                    Objects.requireNonNull(newItem);
                    return oldItem != null
                            && newItem.selected == oldItem.selected
                            && newItem.path.equals(oldItem.path)
                            && newItem.type == oldItem.type;
                }

                // Compares the path only.
                @Override
                public final boolean areItemsTheSame(Object oldObject, Object newObject) {
                    FileItem oldItem = (FileItem) oldObject;
                    FileItem newItem = (FileItem) newObject;
                    // A null old path makes the two entries different even when the new path is
                    // null too, so entries without a path are never matched to each other.
                    String path = oldItem.path;
                    return path != null && path.equals(newItem.path);
                }
            };

    /**
     * Selects the inflated layout in onCreateViewHolder and, during binding, turns on the brief
     * text line and the narrower thumbnail width.
     */
    public final boolean oneLine;

    /**
     * Only the value 1 lets a folder row show a selection checkbox; with any other value only
     * plain files can get one.
     */
    public int viewMode;
    /**
     * Read on every bind, so a change shows only on rows that are bound again; it offers
     * checkboxes only for items whose type is 0 or more.
     */
    public boolean selectionMode = false;
    /**
     * FileViewHolder.onClick casts this listener to FolderItemClickHandler, so a listener of
     * another type makes item clicks throw ClassCastException; a null listener makes item clicks
     * do nothing.
     */
    public final FolderListFragment.FolderItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns FileViewHolder.
        FileViewHolder viewHolder = (FileViewHolder) holder;
        FileItem item = getItemAt(position);
        // The holder takes the item before the null check, so a null item clears the holder's item
        // and returns before any view is reset, and the row keeps the widgets of its previous
        // item.
        viewHolder.item = item;
        if (item == null) {
            return;
        }
        viewHolder.nameText.setText(item.name);
        viewHolder.nameText.setVerticalScrollBarEnabled(true);
        // Holders are recycled, so the checkbox is hidden on every bind and only the cases below
        // show it again.
        viewHolder.checkBox.setVisibility(View.GONE);
        // The checkbox is offered for files and for folders without visible entries
        if (selectionMode && viewHolder.item.type >= 0) {
            // The path is checked on disk at each bind. A folder qualifies only when viewMode is 1
            // and listFiles returns an array: an empty folder shows the box at once. A null
            // listing, which File gives for an unreadable path or a path that is not a folder,
            // leaves the box hidden.
            File filesDir = new File(viewHolder.item.path);
            if (filesDir.isFile()) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else if (viewMode == 1) {
                boolean cont = false;
                File[] dir = filesDir.listFiles();
                if (dir != null) {
                    if (dir.length == 0) {
                        viewHolder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        for (File f : dir) {
                            if (!f.isHidden()) {
                                cont = true;
                                break;
                            }
                        }
                        // Reached only when every entry is hidden, for example a folder that holds
                        // just a dot-named file. Each of those entries is passed to
                        // FileUtils.clearDirectory during binding, and then the folder becomes
                        // selectable.
                        if (!cont) {
                            for (File dirFile : dir) {
                                FileUtils.clearDirectory(dirFile);
                            }
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        // Restores the box from the item's stored selection, then attaches a fresh
        // FolderCheckListener bound to this holder.
        viewHolder.checkBox.setChecked(viewHolder.item.selected);
        viewHolder.checkBox.setOnCheckedChangeListener(new FolderCheckListener(viewHolder, 1));
        // The width goes back to WRAP_CONTENT on every bind because the thumbnail branches below
        // may have set MATCH_PARENT for an earlier item in this holder.
        ViewGroup.LayoutParams params = viewHolder.iconView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.iconView.setLayoutParams(params);
        // Clears the brief text, hides the name editor and shows the name, so no rename state is
        // left over from a recycled row; the one-line branches below show the brief text again.
        viewHolder.briefText.setText("");
        viewHolder.briefText.setVisibility(View.GONE);
        viewHolder.nameText.setVisibility(View.VISIBLE);
        viewHolder.nameEdit.setVisibility(View.GONE);
        String ext = viewHolder.item.extension;
        int kind = viewHolder.item.type;
        // Only -4 and -3 are special here. Every other type goes to default, which decides by
        // isDirectory and then by extension.
        switch (kind) {
            // Empty placeholder entry
            case -4: {
                viewHolder.iconView.setImageResource(R.drawable.ic_empty);
            }
            break;
            // "Add folder" entry
            case -3: {
                viewHolder.iconView.setImageResource(R.drawable.ic_add);
                viewHolder.nameText.setText("添加目录");
            }
            break;
            default: {
                if (viewHolder.item.isDirectory) {
                    viewHolder.iconView.setImageResource(R.drawable.ic_folder);
                    if (oneLine) {
                        viewHolder.briefText.setVisibility(View.VISIBLE);
                        // Counts go through FileListFilter.EXISTING_FILES, and any entry that is
                        // not a file counts as a folder. For example, 2 files and 1 subfolder give
                        // 1 folder first and then 2 files in the text. A null listing leaves both
                        // counts at 0.
                        int countFiles = 0;
                        int countFolders = 0;
                        File folder = new File(viewHolder.item.path);
                        File[] filesList = folder.listFiles(FileListFilter.EXISTING_FILES);
                        if (filesList != null) {
                            for (File f : filesList) {
                                if (f.isFile()) {
                                    countFiles++;
                                } else {
                                    countFolders++;
                                }
                            }
                        }
                        viewHolder.briefText.setText(PermissionUtils.format("包含 %d 个文件夹， %d 个文件", countFolders, countFiles));
                        viewHolder.briefText.setOnClickListener(new ViewClickListener2(viewHolder, 5));
                    }
                } else {
                    boolean textFlag = false;
                    if (oneLine) {
                        viewHolder.briefText.setVisibility(View.VISIBLE);
                        File folder = new File(viewHolder.item.path);
                        // The time and size come from File.lastModified and File.length, and both
                        // are 0 when the path does not exist.
                        String changeDate = PermissionUtils.formatTime(folder.lastModified());
                        String fileSize = PermissionUtils.formatSize(folder.length());
                        String type = viewHolder.item.extension;
                        // A "txtz" extension is shown as type "txt"; any other extension is shown
                        // exactly as stored, case included.
                        if ("txtz".equalsIgnoreCase(type)) {
                            viewHolder.briefText.setText(PermissionUtils.format(
                                    "更新时间:%s  %s  类型:%s", changeDate, fileSize, "txt"));
                        } else {
                            viewHolder.briefText.setText(PermissionUtils.format(
                                    "更新时间:%s  %s  类型:%s", changeDate, fileSize, type));
                        }
                        viewHolder.briefText.setOnClickListener(new ItemClickListener(viewHolder, 1));
                    }
                    // A null entry means MimeTypes does not know the extension; that case is
                    // handled in the final else branch below.
                    MimeTypes.MimeEntry entry = MimeTypes.lookup(ext);
                    // textFlag matches txt and txtz in any case. It is read only after the image,
                    // audio, video, application and empty-extension checks have failed, and in the
                    // branch for unknown MIME types.
                    if ("txt".equalsIgnoreCase(ext)
                            || "txtz".equalsIgnoreCase(ext)) {
                        textFlag = true;
                    }
                    if (entry != null) {
                        if (MimeTypes.isImage(entry.kind)) {
                            // Thumbnails are shown only while GlobalState.showThumbnails is set. They are
                            // read from a ".thumbfiles" folder beside the file, under
                            // item.thumbName, and copied into ".pbthumbnailcache" before display.
                            if (GlobalState.showThumbnails) {
                                // enabled records whether a cached thumbnail was used; if any step
                                // below fails, the row falls back to setDefaultIcon.
                                boolean enabled = false;
                                File file = new File(viewHolder.item.path);
                                File thumbfiles = new File(file.getParent(), ".thumbfiles");
                                if (thumbfiles.exists()) {
                                    File tf = new File(thumbfiles, viewHolder.item.thumbName);
                                    if (tf.exists()) {
                                        File tc = FileUtils.copyToCache(tf, ".pbthumbnailcache");
                                        if (tc != null) {
                                            // Outside one-line mode the thumbnail spans
                                            // MATCH_PARENT width; the reset at the top of the next
                                            // bind undoes this.
                                            if (!oneLine) {
                                                ViewGroup.LayoutParams lp = viewHolder.iconView.getLayoutParams();
                                                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                                viewHolder.iconView.setLayoutParams(lp);
                                            } else {
                                                ViewGroup.LayoutParams lp = viewHolder.iconView.getLayoutParams();
                                                params.width = viewHolder.iconView.getResources()
                                                        .getDimensionPixelSize(R.dimen.image_default_width);
                                                viewHolder.iconView.setLayoutParams(lp);
                                            }
                                            if (tc.exists()) {
                                                Uri uri = Uri.fromFile(tc);
                                                viewHolder.iconView.setImageURI(uri);
                                            }
                                            enabled = true;
                                        }
                                    }
                                }
                                if (!enabled) {
                                    setDefaultIcon(viewHolder, ext);
                                }
                            } else {
                                setDefaultIcon(viewHolder, ext);
                            }
                        } else if (MimeTypes.isAudio(entry.kind)) {
                            // Extension mp3, in any case, uses the shared drawable from the
                            // registry; every other audio extension gets a drawable from
                            // forExtension.
                            viewHolder.iconView.setImageDrawable(
                                    !"mp3".equalsIgnoreCase(ext) ?
                                            IconProvider.Resolver.forExtension(viewHolder.iconView.getContext(), ext) :
                                            (Drawable) IconProvider.Resolver.registry.get("mp3"));
                        } else if (MimeTypes.isVideo(entry.kind)) {
                            // Uses the same thumbnail lookup as for images. When there is no
                            // thumbnail, mp4 takes the registry drawable and other extensions take
                            // forVideo, rather than setDefaultIcon.
                            if (GlobalState.showThumbnails) {
                                boolean enabled = false;
                                File file = new File(viewHolder.item.path);
                                File thumbfiles = new File(file.getParent(), ".thumbfiles");
                                if (thumbfiles.exists()) {
                                    File tf = new File(thumbfiles, viewHolder.item.thumbName);
                                    if (tf.exists()) {
                                        File tc = FileUtils.copyToCache(tf, ".pbthumbnailcache");
                                        if (tc != null) {
                                            if (!oneLine) {
                                                ViewGroup.LayoutParams lp = viewHolder.iconView.getLayoutParams();
                                                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                                viewHolder.iconView.setLayoutParams(lp);
                                            } else {
                                                ViewGroup.LayoutParams lp = viewHolder.iconView.getLayoutParams();
                                                params.width = viewHolder.iconView.getResources()
                                                        .getDimensionPixelSize(R.dimen.image_default_width);
                                                viewHolder.iconView.setLayoutParams(lp);
                                            }
                                            Uri uri = Uri.fromFile(tc);
                                            viewHolder.iconView.setImageURI(uri);
                                            enabled = true;
                                        }
                                    }
                                }
                                if (!enabled) {
                                    viewHolder.iconView.setImageDrawable(
                                            !"mp4".equalsIgnoreCase(ext) ?
                                                    IconProvider.Resolver.forVideo(viewHolder.iconView.getContext(), ext) :
                                                            (Drawable) IconProvider.Resolver.registry.get("mp4"));
                                }
                            } else {
                                viewHolder.iconView.setImageDrawable(
                                        !"mp4".equalsIgnoreCase(ext) ?
                                                IconProvider.Resolver.forVideo(viewHolder.iconView.getContext(), ext) :
                                                (Drawable) IconProvider.Resolver.registry.get("mp4"));
                            }
                        } else if (entry.mimeType.startsWith("application")) {
                            // Any MIME type that starts with "application" takes this branch
                            // before the empty, text and zipped checks are tried.
                            viewHolder.iconView.setImageDrawable(
                                    IconProvider.Resolver.forApplication(viewHolder.iconView.getContext(), ext));
                        } else if (TextUtils.isEmpty(ext)) {
                            viewHolder.iconView.setImageResource(R.drawable.ic_unknown);
                        } else if (textFlag) {
                            viewHolder.iconView.setImageDrawable(
                                    (Drawable) IconProvider.Resolver.registry.get("txt"));
                        } else {
                            MimeTypes.MimeEntry me = MimeTypes.lookup(ext);
                            Drawable d;
                            // For types that MimeTypes.isZipped accepts, the last character of the
                            // extension is dropped before the icon lookup, so an extension of n
                            // characters becomes its first n-1, for example "docz" to "doc".
                            if (MimeTypes.isZipped(me.mimeType)) {
                                int endIndex = ext.length();
                                d = IconProvider.Resolver.forName(
                                        viewHolder.iconView.getContext(),
                                        ext.substring(0, endIndex - 1));
                            } else {
                                d = IconProvider.Resolver.forName(viewHolder.iconView.getContext(), ext);
                            }
                            viewHolder.iconView.setImageDrawable(d);
                        }
                    } else {
                        // Unknown MIME type: a non-empty extension gets the txt drawable when
                        // textFlag is set and forName otherwise, and an empty extension gets
                        // ic_unknown.
                        if (!TextUtils.isEmpty(ext)) {
                            viewHolder.iconView.setImageDrawable(textFlag ?
                                    (Drawable) IconProvider.Resolver.registry.get("txt") :
                                    IconProvider.Resolver.forName(viewHolder.iconView.getContext(), ext));
                        } else {
                            viewHolder.iconView.setImageResource(R.drawable.ic_unknown);
                        }
                    }
                }
            }
            break;
        }
        // Listeners are attached again on every bind, including for the -4 and -3 entries, so each
        // one holds the current holder; the rename listener also gets the extension read above.
        viewHolder.iconView.setOnLongClickListener(new LongClickHandler2(viewHolder, 2));
        viewHolder.nameText.setOnLongClickListener(new NameLongClickListener(viewHolder, 0));
        viewHolder.nameEdit.setOnFocusChangeListener(new FileRenameListener(this, viewHolder, ext, 0));
        viewHolder.nameText.setOnClickListener(new ItemClickListener(viewHolder, 0));
        viewHolder.iconView.setOnClickListener(new SearchClickListener(this, viewHolder, 5));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflates with the context from AppContextHolder, not the parent's. attachToRoot is false
        // because RecyclerView adds the row itself.
        if (oneLine) {
            view = LayoutInflater.from(AppContextHolder.get().context).inflate(
                    R.layout.fragment_folder_one_line, parent, false);
        } else {
            view = LayoutInflater.from(AppContextHolder.get().context).inflate(
                    R.layout.fragment_folder, parent, false);
        }
        return new FileViewHolder(view);
    }

    /**
     * Used when image thumbnails are off or cannot be found. png and jpg/jpeg, in any case, share
     * registry drawables; any other extension gets a TextIconDrawable built from the extension
     * text.
     */
    public final void setDefaultIcon(FileViewHolder viewHolder, String ext) {
        if ("png".equalsIgnoreCase(ext)) {
            viewHolder.iconView.setImageDrawable(
                    (Drawable) IconProvider.Resolver.registry.get("png"));
        } else if ("jpeg".equalsIgnoreCase(ext)
                || "jpg".equalsIgnoreCase(ext)) {
            viewHolder.iconView.setImageDrawable(
                    (Drawable) IconProvider.Resolver.registry.get("jpg"));
        } else {
            viewHolder.iconView.setImageDrawable(
                    new TextIconDrawable(viewHolder.iconView.getContext(), ext));
        }
    }

    /**
     * Gives DIFF_CALLBACK to the base class. oneLine cannot change later, and all holders are
     * inflated to match it.
     */
    public FileListAdapter(FolderListFragment.FolderItemClickListener itemClickListener, boolean oneLine) {
        super(DIFF_CALLBACK);
        this.itemClickListener = itemClickListener;
        this.oneLine = oneLine;
    }

    /**
     * Public wrapper around the base class's getItemAt.
     */
    public FileItem getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Holds the views of one row, and onBindViewHolder fills in item. The whole row is its click
     * target, while the name text and icon get their own listeners at bind time.
     */
    public final class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView briefText;
        public final TextView nameText;
        public FileItem item;
        public final EditText nameEdit;
        public final CheckBox checkBox;
        public final ImageView iconView;

        public FileViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            nameEdit = view.findViewById(R.id.folder_name_txt);
            nameText = view.findViewById(R.id.content);
            iconView = view.findViewById(R.id.file_image);
            checkBox = view.findViewById(R.id.folder_check);
            // The custom checkbox drawable is set once here at creation, not on each bind.
            checkBox.setButtonDrawable(R.drawable.checkbox_select);
            briefText = view.findViewById(R.id.content_brief);
        }

        @Override
        public void onClick(View view) {
            // "Add folder" entry: first click shows the name editor
            if (item != null && item.type == -3) {
                // The first click shows the editor and hides the name. A later click while the
                // editor is visible clears its focus, which fires the focus-change listener that
                // onBindViewHolder set on nameEdit.
                if (nameEdit.getVisibility() == View.GONE) {
                    nameEdit.setVisibility(View.VISIBLE);
                    nameEdit.requestFocus();
                    nameText.setVisibility(View.GONE);
                    return;
                }
                nameEdit.clearFocus();
                return;
            }
            // For other entries an open editor is closed through focus loss instead of opening the
            // item; only when no editor is open is the item passed to the listener.
            if (nameEdit.getVisibility() == View.VISIBLE) {
                nameEdit.clearFocus();
            } else if (itemClickListener != null && item != null) {
                ((FolderItemClickHandler) itemClickListener).onItemClick(item);
            }
        }

        @Override
        public String toString() {
            // Adds the displayed name in quotes to the default holder description.
            return PermissionUtils.format("%s '%s'", super.toString(), nameText.getText());
        }
    }
}

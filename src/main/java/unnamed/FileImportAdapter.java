/*
 * RecyclerView adapter that lists FileItems for import selection. Each row shows the item's name,
 * an icon chosen from its kind, directory flag and extension's MIME type, and a checkbox for files
 * only, checked when the path is in selectedPaths. When oneLineMode is on, rows use a one-line
 * layout and an info line listing a folder's contents or a file's date and size. Clicks on rows,
 * names, checkboxes and info lines go to HolderClickListener with a mode number. Icon clicks go to
 * SearchClickListener.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderImportListFragment;

import java.io.File;
import java.util.List;
import java.util.Set;

public final class FileImportAdapter extends RecyclerView.Adapter<FileImportAdapter.FileImportViewHolder> {

    /**
     * Read by position in onBindViewHolder; its size is the item count.
     */
    public final List<FileItem> items;

    public final FolderImportListFragment.ImportCallback listener;

    /**
     * Only read here. It may be null, in which case every file checkbox is left unchecked.
     */
    public final Set<String> selectedPaths;

    /**
     * Read both when a holder is created, to pick its layout, and on each bind, to decide whether
     * to fill the info line.
     */
    public boolean oneLineMode;

    public FileImportAdapter(List<FileItem> items, Set<String> selectedPaths, FolderImportListFragment.ImportCallback listener, boolean oneLineMode) {
        this.items = items;
        this.listener = listener;
        this.selectedPaths = selectedPaths;
        this.oneLineMode = oneLineMode;
    }

    @Override
    public FileImportViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view;
        // Inflates through the application context from AppContextHolder. attachToRoot is false
        // because RecyclerView attaches the view itself.
        if (oneLineMode)
            view = LayoutInflater.from(AppContextHolder.getInstance().context).inflate(R.layout.fragment_import_folder_one_line, parent, false);
        else
            view = LayoutInflater.from(AppContextHolder.getInstance().context).inflate(R.layout.fragment_import_folder, parent, false);
        return new FileImportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileImportViewHolder holder, int position) {

        // Kept on the holder so that the click listeners created below act on the item currently
        // bound.
        holder.item = items.get(position);
        // Holders are recycled, so the info line is cleared and hidden here. Only the one-line
        // folder and file branches show it again.
        holder.infoView.setText("");
        holder.infoView.setVisibility(View.GONE);
        holder.nameView.setText(holder.item.name);
        // The image-thumbnail branch may have widened the icon to MATCH_PARENT on an earlier bind,
        // so its width goes back to WRAP_CONTENT first.
        ViewGroup.LayoutParams layoutParams = holder.iconView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        holder.iconView.setLayoutParams(layoutParams);

        // Kind -1 and -4 get fixed icons. Any other kind is handled by its directory flag and
        // extension.
        switch (holder.item.kind) {
            case -1:
                holder.iconView.setImageResource(R.drawable.ic_root);
                break;
            case -4:
                holder.iconView.setImageResource(R.drawable.ic_empty);
                break;
            default:
                if (holder.item.directory) {
                    holder.iconView.setImageResource(R.drawable.ic_folder);
                    if (oneLineMode) {
                        holder.infoView.setVisibility(View.VISIBLE);
                        File f = new File(holder.item.path);
                        // listFiles returns null when the path cannot be listed. The info line is
                        // then visible but empty, with no click listener.
                        File[] fs = f.listFiles(FileListFilter.EXISTING_ENTRIES);
                        if (fs != null) {
                            int dirNum = 0;
                            int fileNum = 0;
                            // Anything that is not a regular file counts as a folder. For example,
                            // 3 subfolders and 5 files give "包含 3 个文件夹， 5 个文件".
                            for (File file : fs) {
                                if (file.isFile()) {
                                    fileNum++;
                                } else {
                                    dirNum++;
                                }
                            }
                            holder.infoView.setText("包含 " + dirNum + " 个文件夹， " + fileNum + " 个文件");
                            holder.infoView.setOnClickListener(new HolderClickListener(holder, 1));
                        }
                    }
                } else {//file

                    if (oneLineMode) {
                        holder.infoView.setVisibility(View.VISIBLE);
                        File f = new File(holder.item.path);
                        // For a missing file, File.length and lastModified both return 0, so the
                        // line still shows, built from those zeros.
                        long size = f.length();
                        String date = PermissionUtils.formatTime(f.lastModified());
                        String strSize = PermissionUtils.formatSize(size);
                        holder.infoView.setText(PermissionUtils.format("更新时间:%s  %s", date, strSize));
                        holder.infoView.setOnClickListener(new HolderClickListener(holder, 1));
                    }

                    // mime stays null for an empty extension or an unknown one, which sends the
                    // item to the non-MIME branch below.
                    String mime = null;
                    String extension = holder.item.extension;
                    if (!TextUtils.isEmpty(extension)) {
                        mime = MimeTypes.getMimeType(extension);
                    }

                    // Both txt and txtz use the built-in "txt" icon in the text and no-MIME
                    // branches.
                    boolean useDefaultTxt = "txt".equalsIgnoreCase(extension) || "txtz".equalsIgnoreCase(extension);
                    if (mime != null) {
                        // Thumbnails are looked up only when GlobalState.showThumbnails is set. A missing
                        // thumbnail path or file falls back to setFileIcon.
                        if (mime.contains("image")) {
                            //是图片
                            String path = GlobalState.showThumbnails ?
                                    FileUtils.getThumbnailPath(holder.iconView.getContext(), holder.item.path) : null;
                            if (path != null) {
                                File f = new File(path);
                                if (f.exists()) {
                                    // The thumbnail fills the row width only in the regular
                                    // layout. The one-line layout keeps WRAP_CONTENT.
                                    if (!oneLineMode) {
                                        holder.iconView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                                        holder.iconView.setLayoutParams(layoutParams);
                                    }
                                    holder.iconView.setImageURI(Uri.fromFile(f));
                                    // Leaves the whole switch, so setFileIcon is skipped; the
                                    // checkbox setup after the switch still runs.
                                    break;
                                }
                            }
                            setFileIcon(holder, extension);
                        } else if (mime.startsWith("audio")) {
                            //是音频
                            if (!"mp3".equalsIgnoreCase(extension)) {
                                // MP3 uses the built-in drawable; any other audio extension asks
                                // IconProvider for a drawable based on the extension.
                                holder.iconView.setImageDrawable(IconProvider.INSTANCE.getAudioIcon(holder.iconView.getContext(), extension));
                            } else
                                holder.iconView.setImageDrawable(IconProvider.INSTANCE.builtIn.get("mp3"));
                        } else if (mime.startsWith("video")) {
                            //是视频
                            if (!"mp4".equalsIgnoreCase(extension)) {
                                // Same split for video: MP4 is built in, and other extensions go
                                // through getVideoIcon.
                                holder.iconView.setImageDrawable(IconProvider.INSTANCE.getVideoIcon(holder.iconView.getContext(), extension));
                            } else
                                holder.iconView.setImageDrawable(IconProvider.INSTANCE.builtIn.get("mp4"));
                        } else if (mime.startsWith("application")) {
                            //应用程序
                            holder.iconView.setImageDrawable(IconProvider.INSTANCE.getApplicationIcon(holder.iconView.getContext(), extension));
                        } else {//text开始或者其他
                            if (!TextUtils.isEmpty(extension)) {
                                if (useDefaultTxt)
                                    holder.iconView.setImageDrawable(IconProvider.INSTANCE.builtIn.get("txt"));
                                else
                                    holder.iconView.setImageDrawable(IconProvider.INSTANCE.getFileIcon(holder.iconView.getContext(), extension));
                            } else holder.iconView.setImageResource(R.drawable.ic_unknown);
                        }
                    } else {
                        // Reached when no MIME type was found. A non-empty extension still gets a
                        // text or extension icon, and only an empty one gets ic_unknown.
                        if (!TextUtils.isEmpty(extension)) {
                            if (useDefaultTxt)
                                holder.iconView.setImageDrawable(IconProvider.INSTANCE.builtIn.get("txt"));
                            else
                                holder.iconView.setImageDrawable(IconProvider.INSTANCE.getFileIcon(holder.iconView.getContext(), extension));
                        } else {
                            holder.iconView.setImageResource(R.drawable.ic_unknown);
                        }
                    }

                }
        }

        if (holder.item != null) {
            // Folders get no checkbox, so only files can be selected. The checked state is set
            // again on every bind because views are recycled.
            if (holder.item.directory) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (selectedPaths != null && selectedPaths.contains(holder.item.path))
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
            }
        }
        // New listeners are made on each bind. Checkbox and name share mode 0, while the whole
        // row, set in the holder's constructor, uses mode 2.
        holder.checkBox.setOnClickListener(new HolderClickListener(holder, 0));
        holder.nameView.setOnClickListener(new HolderClickListener(holder, 0));
        holder.iconView.setOnClickListener(new SearchClickListener(this, holder, 6));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Icon for images that have no usable thumbnail. PNG and JPEG/JPG use built-in drawables, and
     * any other extension gets a TextIconDrawable made from the extension text.
     */
    public final void setFileIcon(FileImportViewHolder holder, String extension) {
        if ("png".equalsIgnoreCase(extension))
            holder.iconView.setImageDrawable(IconProvider.INSTANCE.builtIn.get("png"));
        else if ("jpeg".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension))
            holder.iconView.setImageDrawable(IconProvider.INSTANCE.builtIn.get("jpg"));
        else holder.iconView.setImageDrawable(new TextIconDrawable(holder.iconView.getContext(), extension));
    }

    /**
     * Looks up its views once. The row-level click listener (mode 2) is attached here rather than
     * in onBindViewHolder, because it reads the holder's current item.
     */
    public final class FileImportViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final ImageView iconView;
        public final CheckBox checkBox;
        public final TextView infoView;
        public FileItem item;

        public FileImportViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.file_import_content);
            iconView = itemView.findViewById(R.id.file_import_image);
            checkBox = itemView.findViewById(R.id.file_import_box);
            checkBox.setButtonDrawable(R.drawable.checkbox_select);
            infoView = itemView.findViewById(R.id.import_brief);
            itemView.setOnClickListener(new HolderClickListener(this, 2));
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

}

/*
 * Backs a RecyclerView of FileItem entries for a file browser. onCreateViewHolder inflates one of
 * two row layouts, fixed by showDetails, and onBindViewHolder fills each FolderBrowserHolder with
 * the name, a selection checkbox, an icon and, in detail mode, a summary line. The checkbox
 * appears only for items that pass checks against the file on disk, and the icon is chosen from
 * the item type and extension. A row tap goes to the holder's onClick, which either opens the name
 * editor for the type -3 entry or hands the item to the ResultListener. Icon, name and editor taps
 * go to listener objects created during binding.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;

import java.io.File;
import java.util.List;

public final class FileListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When false, binding hides every checkbox regardless of the item or the file state.
     */
    public boolean selectionMode = false;
    public final boolean showDetails;
    /**
     * Only the value 1 is tested: in that mode empty directories get a checkbox, and in any other
     * mode directories never do. Files are unaffected by it.
     */
    public int operationMode;
    /**
     * Receives the bound item when a row is tapped outside rename; it may be null, in which case
     * onClick does nothing.
     */
    public final ResultListener listener;
    /**
     * Held as passed in; getItemCount and onBindViewHolder read it live, so positions must match
     * its current contents.
     */
    public final List<FileItem> items;
    public FileListAdapter2(List<FileItem> items, ResultListener listener, boolean showDetails) {
        this.items = items;
        this.listener = listener;
        this.showDetails = showDetails;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets a FolderBrowserHolder. Both branches inflate with
        // the application context from AppContextHolder rather than the parent's, and only the
        // layout differs: the one-line detail layout when showDetails is true.
        int layoutId;
        LayoutInflater inflater;
        if (showDetails) {
            inflater = LayoutInflater.from(AppContextHolder.getInstance().context);
            layoutId = R.layout.fragment_folder_one_line;
        } else {
            inflater = LayoutInflater.from(AppContextHolder.getInstance().context);
            layoutId = R.layout.fragment_folder;
        }
        View itemView = inflater.inflate(layoutId, parent, false);
        return new FolderBrowserHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 final int position) {
        // The cast holds because onCreateViewHolder only returns FolderBrowserHolder.
        FolderBrowserHolder h = (FolderBrowserHolder) holder;

        // Stored on the holder so its onClick and the listeners created below act on the item this
        // recycled row currently shows.
        h.item = items.get(position);
        String name = h.item.displayName;
        h.nameText.setText(name);
        h.nameText.setVerticalScrollBarEnabled(true);

        // Types below zero are the special entries (-3, -4) and never get a checkbox. Example:
        // with selectionMode on and operationMode 1, an existing visible directory whose list()
        // returns an empty array shows a checkbox, while one with any names stays hidden. A
        // visible existing file shows one in every mode.
        if (selectionMode && h.item.type >= 0) {
            File file = new File(h.item.path);
            boolean exists = file.exists();
            if (exists) {
                if (!file.isHidden()) {

                    if (file.isFile()) {
                        h.checkBox.setVisibility(View.VISIBLE);
                        h.checkBox.setChecked(h.item.selected);
                    } else if (file.isDirectory()) {
                        if (operationMode != 1) {
                            h.checkBox.setVisibility(View.GONE);
                        } else {
                            // list() returns null when the directory cannot be read, and that case
                            // is treated like a non-empty directory.
                            String[] names = file.list();
                            if (names != null && names.length == 0) {
                                h.checkBox.setVisibility(View.VISIBLE);
                                h.checkBox.setChecked(h.item.selected);
                            } else {
                                h.checkBox.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    h.checkBox.setVisibility(View.GONE);
                }
            } else {
                h.checkBox.setVisibility(View.GONE);
            }

        } else {
            h.checkBox.setVisibility(View.GONE);
        }

        // Replaced on every bind so the listener refers to this holder and not to the item it
        // showed before recycling.
        h.checkBox.setOnCheckedChangeListener(new FolderCheckListener(h, 3));

        // Width is reset to WRAP_CONTENT on each bind so no width left from an earlier use of this
        // recycled view carries over.
        ViewGroup.LayoutParams params = h.imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        h.imageView.setLayoutParams(params);

        // Defaults for a recycled row: summary empty and hidden, name shown, editor hidden. The
        // detail branches below show the summary again.
        h.briefText.setText("");
        h.briefText.setVisibility(View.GONE);
        h.nameText.setVisibility(View.VISIBLE);
        h.nameEdit.setVisibility(View.GONE);
        String ext = h.item.extension;
        // -4 shows an empty placeholder icon and -3 is the add-folder entry, whose fixed label
        // overrides the name set above. Every other type is drawn from isDirectory and the
        // extension.
        switch (h.item.type) {
            case -4:
                h.imageView.setImageResource(R.drawable.ic_empty);
                break;
            case -3:
                h.imageView.setImageResource(R.drawable.ic_add);
                h.nameText.setText("添加目录");
                break;
            default:
                if (h.item.isDirectory) {
                    h.imageView.setImageResource(R.drawable.ic_folder);
                    if (showDetails){
                        h.briefText.setVisibility(View.VISIBLE);

                        // Counts only direct children, and each entry that is not a regular file
                        // counts as a folder. A null listFiles leaves both counts at 0. Example: 2
                        // subfolders and 3 files give the counts 2 and 3, in that order.
                        File f = new File(h.item.path);
                        int folderCount = 0;
                        int fileCount = 0;

                        File[] files = f.listFiles();

                        if (files != null) {
                            for (File file: files)
                                if (file.isFile()) {
                                    fileCount++;
                                } else {
                                    folderCount++;
                                }
                        }
                        h.briefText.setText(PermissionUtils.format("包含 %d 个文件夹， %d 个文件", folderCount, fileCount));
                        // Tapping the summary behaves like tapping the icon.
                        h.briefText.setOnClickListener(view -> h.imageView.callOnClick());
                    }


                } else {

                    if (showDetails){
                        h.briefText.setVisibility(View.VISIBLE);
                        // For a missing file, File.length and lastModified return 0. The summary
                        // carries the path, then the modified time, size and extension on a second
                        // line.
                        File f = new File(h.item.path);
                        long sizeLong = f.length();
                        String lastModified = PermissionUtils.formatTime(f.lastModified());
                        String size = PermissionUtils.formatSize(sizeLong);
                        h.briefText.setText(PermissionUtils.format("%s\n" +
                                        "更新时间:%s" + "  " + "%s" + "  " + "类型:%s",
                                h.item.path,
                                lastModified,
                                size,
                                h.item.extension));
                        h.briefText.setOnClickListener(new ViewClickListener2(h,8));
                    }
                    // A null entry means MimeTypes does not know the extension; that case is
                    // handled in the final else branch.
                    MimeTypes.MimeEntry entry = MimeTypes.fromExtension(ext);

                    boolean isTxt = false;
                    if ("txt".equalsIgnoreCase(ext) || "txtz".equalsIgnoreCase(ext)){
                        isTxt = true;
                    }

                    if (entry != null) {
                        if (MimeTypes.isImage(entry.category)) {

                            // The thumbnail lookup takes two MediaStore queries: first the image
                            // _ID whose DATA column equals the path, then a thumbnail row for that
                            // _ID. In the first loop a later matching row overwrites an earlier
                            // one. Any exception leaves id at -1, which skips the second query.
                            Context context = AppContextHolder.getInstance().context;
                            String fileName = h.item.path;
                            Integer id = -1;
                            try (Cursor cursor = ContentQueries.queryCursor(
                                    context.getContentResolver(),
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[] {MediaStore.Images.Media._ID},
                                    MediaStore.Images.Media.DATA + " = ?",
                                    new String[] {fileName})) {
                                while (cursor.moveToNext()) {
                                    int columnIdIndex =
                                            cursor.getColumnIndex(MediaStore.Images.Media._ID);
                                    //可以为空，判断属性是否存在，-1不存在
                                    if (columnIdIndex != -1)
                                        id = cursor.getInt(columnIdIndex);
                                }
                            } catch (Exception e) {}

                            String filePath = null;
                            if (id != -1) {
                                try (Cursor cursor = ContentQueries.queryCursor(
                                        context.getContentResolver(),
                                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.Images.Thumbnails.DATA},
                                        MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
                                        new String[]{KeyLabels.concat("", id)})) {
                                    // Stops at the first row that has the DATA column, so filePath
                                    // is that row's path or stays null.
                                    while (cursor.moveToNext()) {
                                        int columnDataIndex = cursor.getColumnIndex(
                                                MediaStore.Images.Thumbnails.DATA);
                                        if (columnDataIndex != -1) {
                                            filePath = cursor.getString(columnDataIndex);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {}

                            }
                            // Fallback order: the thumbnail file, then the cached png or jpg icon,
                            // then a text icon showing the extension.
                            if (filePath != null) {
                                h.imageView.setImageURI(Uri.fromFile(new File(filePath)));
                            } else if ("png".equalsIgnoreCase(ext)) {
                                h.imageView.setImageDrawable(IconProvider.instance.cache.get("png"));
                            } else if ("jpeg".equalsIgnoreCase(ext) ||
                                    "jpg".equalsIgnoreCase(ext)) {
                                h.imageView.setImageDrawable(IconProvider.instance.cache.get("jpg"));
                            } else {
                                h.imageView.setImageDrawable(new TextIconDrawable(h.imageView.getContext(), ext));
                            }
                        }
                        else if (MimeTypes.isAudio(entry.category)) {
                            if ("mp3".equalsIgnoreCase(ext)) {
                                h.imageView.setImageDrawable(IconProvider.instance.cache.get("mp3"));
                            } else {
                                h.imageView.setImageDrawable(IconProvider.instance.getAudioIcon(h.imageView.getContext(), ext));
                            }
                        }
                        else if (MimeTypes.isVideo(entry.category)) {
                            if ("mp4".equalsIgnoreCase(ext)) {
                                h.imageView.setImageDrawable(IconProvider.instance.cache.get("mp4"));
                            } else {
                                h.imageView.setImageDrawable(IconProvider.instance.getVideoIcon(h.imageView.getContext(), ext));
                            }
                        }
                        else if (entry.mimeType.startsWith("application")) {
                            h.imageView.setImageDrawable(IconProvider.instance.getApplicationIcon(h.imageView.getContext(), ext));
                        } else if (TextUtils.isEmpty(ext)) {
                            h.imageView.setImageResource(R.drawable.ic_unknown);
                        } else if (isTxt) {
                            h.imageView.setImageDrawable(IconProvider.instance.cache.get("txt"));
                        } else {
                            // Drops the last character of the extension before asking for the
                            // icon, e.g. "rar" becomes "ra". ext has at least one character here
                            // because the empty case branched off above, so the array length is
                            // never negative.
                            if (MimeTypes.isCompressed(MimeTypes.fromExtension(ext).mimeType)) {
                                char[] str = new char[ext.length() - 1];
                                ext.getChars(0, ext.length() - 1, str, 0);
                                h.imageView.setImageDrawable(IconProvider.instance.getFileIcon(h.imageView.getContext(), String.copyValueOf(str)));
                            } else {
                                h.imageView.setImageDrawable(IconProvider.instance.getFileIcon(h.imageView.getContext(), ext));
                            }
                        }
                    } else {
                        // Unknown extensions still get an icon: the cached txt icon for txt and
                        // txtz, otherwise a file icon for the extension. No extension at all gets
                        // the unknown icon.
                        if (!TextUtils.isEmpty(ext)) {
                            h.imageView.setImageDrawable(isTxt
                                    ? IconProvider.instance.cache.get("txt")
                                    : IconProvider.instance.getFileIcon(h.imageView.getContext(), ext));
                        } else {
                            h.imageView.setImageResource(R.drawable.ic_unknown);
                        }
                    }
                }
                break;
        }

        // All tap and long-press handlers are reattached on each bind so they capture this holder.
        // The rename listener also gets the extension read at bind time.
        h.imageView.setOnLongClickListener(new LongClickHandler2(h, 3));
        h.nameText.setOnLongClickListener(new NameLongClickListener(h, 1));
        h.nameEdit.setOnFocusChangeListener(new FileRenameListener(this, h, ext, 1));
        // Tapping the name is routed to the icon's click handler; callOnClick runs at tap time, so
        // the handler set on the next line is the one used.
        h.nameText.setOnClickListener(view -> h.imageView.callOnClick());
        h.imageView.setOnClickListener(new SearchClickListener(this, h, 8));
    }

    /**
     * Inner class so onClick can reach the adapter's listener. The whole row view uses the holder
     * itself as its click listener.
     */
    public final class FolderBrowserHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public final EditText nameEdit;
        public final TextView nameText;
        public final ImageView imageView;
        public final TextView briefText;
        public final CheckBox checkBox;
        public FileItem item;
        public FolderBrowserHolder(@NonNull View v) {
            super(v);
            v.setOnClickListener(this);
            nameEdit = v.findViewById(R.id.folder_name_txt);
            nameText = v.findViewById(R.id.content);
            imageView = v.findViewById(R.id.file_image);
            checkBox = v.findViewById(R.id.folder_check);
            checkBox.setButtonDrawable(R.drawable.checkbox_select);
            briefText = v.findViewById(R.id.content_brief);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + ((Object) nameText.getText()) + "'";
        }

        /**
         * Example: on the -3 entry with the editor hidden, a tap shows and focuses the editor and
         * hides the name, and a second tap only clears its focus. On other items a tap delivers
         * the item to the listener unless the editor is visible, in which case focus is cleared
         * instead.
         */
        @Override
        public void onClick(View v) {
            if (item.type == -3) {
                if (nameEdit.getVisibility() == View.GONE) {
                    nameEdit.setVisibility(View.VISIBLE);
                    nameEdit.requestFocus();
                    nameText.setVisibility(View.GONE);
                    return;
                }
            } else if (nameEdit.getVisibility() != View.VISIBLE) {
                if (listener == null || item == null) {
                    return;
                }
                listener.onResult(item);
                return;
            }

            nameEdit.clearFocus();
        }
    }
}

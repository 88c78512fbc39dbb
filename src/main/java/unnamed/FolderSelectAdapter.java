/*
 * Shows a list of FileItem entries as rows for picking a folder, using a one-line or a full layout
 * chosen once in the constructor. Rows of type -1, -3 and -4 get fixed icons; directories get a
 * folder icon, and in one-line mode also a count of their visible contents. Each bind attaches new
 * listeners to the name editor, the label and the icon. The icon's ClickDispatcher of kind 10
 * passes clicks on to listener through the holder's current item.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;

import java.io.File;
import java.util.List;

public final class FolderSelectAdapter extends RecyclerView.Adapter<FolderSelectAdapter.FolderViewHolder> {
    /**
     * Chooses the row layout and whether directory rows count their contents.
     */
    public final boolean oneLine;
    public final FolderSelectListener listener;
    /**
     * Read directly on every count and bind, so any change to the list needs a notify call on the
     * adapter.
     */
    public final List<FileItem> items;

    public static final class FolderViewHolder extends RecyclerView.ViewHolder {
        public final TextView contentText;
        public final ImageView iconView;
        public final EditText nameEdit;
        public final TextView briefText;
        /**
         * Set on every bind; click handlers read it when a click comes, so it always matches the
         * row's current position.
         */
        public FileItem item;

        public FolderViewHolder(View view) {
            super(view);
            nameEdit = view.findViewById(R.id.folder_select_name_txt);
            contentText = view.findViewById(R.id.file_select_content);
            iconView = view.findViewById(R.id.file_select_image);
            briefText = view.findViewById(R.id.file_select_brief);
        }

        @Override
        public final String toString() {
            return super.toString() + " '" + contentText.getText() + "'";
        }
    }

    public FolderSelectAdapter(List<FileItem> list, FolderSelectListener listener, boolean oneLine) {
        this.items = list;
        this.listener = listener;
        this.oneLine = oneLine;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final FolderSelectAdapter.FolderViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with the application context from AppConfig rather than with the parent's
        // context.
        LayoutInflater inflater = LayoutInflater.from(AppConfig.getInstance().context);
        View view;
        if (oneLine) {
            view = inflater.inflate(R.layout.fragment_select_folder_one_line, parent, false);
        } else {
            view = inflater.inflate(R.layout.fragment_select_folder, parent, false);
        }
        return new FolderSelectAdapter.FolderViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final FolderSelectAdapter.FolderViewHolder holder, final int position) {
        holder.item = items.get(position);
        String a = holder.item.name;

        // Holders are recycled, so the brief text is cleared and hidden on every
        // bind. Only one-line folder rows show it again.
        holder.briefText.setText("");
        holder.briefText.setVisibility(View.GONE);
        holder.contentText.setText(a);
        switch (holder.item.type) {
            case -1:
                holder.iconView.setImageResource(R.drawable.ic_root);
                break;

            case -3:
                holder.iconView.setImageResource(R.drawable.ic_add);
                break;

            case -4:
                holder.iconView.setImageResource(R.drawable.ic_empty);
                break;

            default:
                if (holder.item.isDirectory) {
                    holder.iconView.setImageResource(R.drawable.ic_folder);

                    if (oneLine) {
                        holder.briefText.setVisibility(View.VISIBLE);

                        int num_file = 0;
                        int num_directory = 0;

                        // listFiles returns null when the path is not a readable directory, and
                        // then both counts stay 0. Every entry that is not a regular file counts
                        // as a folder, so 2 files and 1 subfolder show "包含 1 个文件夹， 2 个文件".
                        File[] list = new File(holder.item.path).listFiles(FileFilters.visible);
                        if (list != null) {
                            for (File i : list) {
                                if (i.isFile())
                                    num_file++;
                                else
                                    num_directory++;
                            }
                        }
                        a = PermissionUtils.formatString("包含 %d 个文件夹， %d 个文件",
                                num_directory, num_file);
                        holder.briefText.setText(a);
                        holder.briefText.setOnClickListener(new ClickHandler(holder, 5));
                    }
                }
        }
        // Recycled holders get fresh listeners on every bind, which replace the ones bound to
        // their previous item.
        holder.nameEdit.setOnFocusChangeListener(new RenameFocusListener(this,holder));

        holder.contentText.setOnClickListener(new ViewClickListener2(holder, 6));

        holder.iconView.setOnClickListener(new ClickDispatcher(this,holder, 10));
    }
}

/*
 * Long-click listener shared by four kinds of view, which picks its behaviour from kind and casts
 * target to the matching type, so a kind paired with the wrong target throws ClassCastException.
 * Kinds 0 and 1 clear the current text input and its error. Kinds 2 and 3 switch a file row into
 * rename mode by showing its edit field.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.melrovik.privatebox.activity.AccessActivity;

import java.io.File;

public final class LongClickHandler2 implements View.OnLongClickListener
{

    public final Object target;
    public final int kind;

    public LongClickHandler2(Object target, int kind) {

        super();

        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View v) {

        switch (kind) {

            case 0: {

                AccessActivity activity = (AccessActivity) target;

                TextView editText = activity.getActiveEditText();

                editText.setText("");
                editText.setError(null);

                return true;
            }

            case 1: {

                ChangePwdFragment fragment = (ChangePwdFragment) target;

                TextView editText = fragment.currentInput();

                editText.setText("");
                editText.setError(null);

                return true;
            }

            case 2: {

                FileListAdapter.FileViewHolder holder = (FileListAdapter.FileViewHolder) target;

                // An entry with a negative type (a special row) does not enter edit mode, but the click is still
                // consumed.
                if (holder.item.type >= 0) {

                    File entry = new File(holder.item.path);

                    if (entry.isDirectory()) {

                        String[] content = entry.list();

                        // A directory that has content, or whose listing fails, cannot be renamed
                        // here. Returning false leaves the long click unconsumed, so other
                        // handling can still run.
                        if (content == null || content.length > 0) {

                            return false;
                        }
                    }

                    // The edit field is shown and focused before it is filled with the current
                    // name, and the plain name label is hidden in its place.
                    holder.nameEdit.setVisibility(View.VISIBLE);
                    holder.nameEdit.requestFocus();

                    holder.nameEdit.setText(holder.item.name);

                    holder.nameText.setVisibility(View.GONE);
                }

                return true;
            }

            case 3:
            // Any kind other than 0 to 2 is handled like kind 3, the folder-browser row, which
            // repeats the rename steps of kind 2.
            default: {

                FileListAdapter2.FolderBrowserHolder holder =
                        (FileListAdapter2.FolderBrowserHolder) target;

                if (holder.item.type >= 0) {

                    File entry = new File(holder.item.path);

                    if (entry.isDirectory()) {

                        String[] content = entry.list();

                        if (content == null || content.length > 0) {

                            return false;
                        }
                    }

                    holder.nameEdit.setVisibility(View.VISIBLE);
                    holder.nameEdit.requestFocus();

                    holder.nameEdit.setText(holder.item.name);

                    holder.nameText.setVisibility(View.GONE);
                }

                return true;
            }
        }
    }
}

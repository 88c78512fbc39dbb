/*
 * Groups the views of one inflated web-files layout into final fields so that callers read them
 * directly instead of looking each one up. The constructor takes every view already found, stores
 * it without any check and gives the two extra fields the same references, so a null argument
 * simply stays null in its field.
 */
package unnamed;

import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.view.BottomNavView;

/**
 * Views of R.layout.web_files. ClickHandler reads the operations bar as toolbar and the bottom
 * button row as contentView, so both names point at the same views.
 */
public final class WebFilesBinding {
    public final ConstraintLayout root;
    public final TextView deleteButton;
    public final TextView importButton;
    public final Flow bottomLayout;
    public final RecyclerView webList;
    public final BottomNavView operations;
    public final TextView selectCancel;
    public final BottomNavView toolbar;
    public final Flow contentView;

    public WebFilesBinding(ConstraintLayout root, TextView deleteButton, TextView importButton, Flow bottomLayout,
                           RecyclerView webList, BottomNavView operations, TextView selectCancel) {
        this.root = root;
        this.deleteButton = deleteButton;
        this.importButton = importButton;
        this.bottomLayout = bottomLayout;
        this.webList = webList;
        this.operations = operations;
        this.selectCancel = selectCancel;
        // toolbar and contentView are set from the same arguments as operations and bottomLayout,
        // and all of them are final, so each pair holds the same view for the binding's whole
        // life.
        this.toolbar = operations;
        this.contentView = bottomLayout;
    }
}

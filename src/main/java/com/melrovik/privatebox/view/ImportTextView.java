/*
 * A text view that is shown only when stored records hold a non-empty login code and a folder
 * path. In that case clicks go to an ImportClickListener, and setImportFile hands it the file
 * list. Otherwise the view is GONE and setImportFile has no effect.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import unnamed.ImportClickListener;
import unnamed.RecordDatabase;

public final class ImportTextView extends AppCompatTextView {

    public ImportClickListener importer;
    /**
     * True exactly when the listener was attached in the constructor.
     */
    public boolean importEnabled = false;

    public ImportTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        /*初始化*/
        RecordDatabase records = new RecordDatabase(getContext());
        byte[] loginCode = records.loadLoginCode();
        String folderPath = records.getFolderPath();
        records.close();
        if (loginCode.length == 0 || TextUtils.isEmpty(folderPath)) {
            setVisibility(GONE);
        } else {
            importEnabled = true;
            importer = new ImportClickListener(context);
            setOnClickListener(importer);
        }
    }

    public void setImportFile(ArrayList<String> files) {
        if (importer != null) {
            importer.files = files;
        }
    }
}

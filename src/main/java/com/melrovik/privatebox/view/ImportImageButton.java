/*
 * An image button that opens the import flow for file paths handed over through setImportFile. At
 * construction it reads a stored login code and folder path from RecordDatabase. If either is
 * empty, the button is hidden and gets no click listener. On click, a saved login status picks
 * MainActivity, which also gets loginStatus true, or AccessActivity. Both receive the paths as
 * IMPORT_THIS.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.MainActivity;

import java.util.ArrayList;

import androidx.appcompat.widget.AppCompatImageButton;

import unnamed.RecordDatabase;

public class ImportImageButton extends AppCompatImageButton implements View.OnClickListener {

    public ArrayList<String> importFiles;


    public ImportImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        RecordDatabase storage = new RecordDatabase(this.getContext());
        byte[] privateKeyData = storage.loadLoginCode();
        String loginToken = storage.getFolderPath();
        // The database is closed before the checks, since only the two values read here are
        // needed.
        storage.close();

        if (privateKeyData.length == 0 || TextUtils.isEmpty(loginToken)) {
            // INVISIBLE hides the button but keeps its space in the layout.
            this.setVisibility(View.INVISIBLE);
        } else {
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The preference key comes from the login_status string resource. A missing value reads as
        // false and leads to AccessActivity.
        boolean loginStatus = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean(getContext().getResources().getString(R.string.login_status), false);

        try {
            Intent intent;
            if (loginStatus) {
                intent = new Intent(v.getContext(), MainActivity.class);
                intent.putStringArrayListExtra("IMPORT_THIS", importFiles);
                intent.putExtra("loginStatus", true);
            } else {
                intent = new Intent(v.getContext(), AccessActivity.class);
                intent.putStringArrayListExtra("IMPORT_THIS", importFiles);
            }

            v.getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void setImportFile(ArrayList<String> files) {
        this.importFiles = files;
    }

}

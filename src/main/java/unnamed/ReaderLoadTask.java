/*
 * Loads the opening page of TXTReaderActivity in two steps: a background part that reads files and
 * the record database and keeps its results in locals, and a posted UI part that shows them. Any
 * failure in the background part is caught and carried across as one exception, shown as a toast
 * instead of the page. The record's page is written back one ahead, which ReaderSeekListener
 * undoes while firstPage is true, and this task sets firstPage true when the page shows.
 */
package unnamed;

import android.content.Intent;
import android.widget.Toast;

import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.service.TextSectionsServiceV2;

import java.io.File;
import java.util.List;

/**
 * TXTReaderActivity's first load. In the background: the record and the first chapter are made
 * (PdfTextCache.isIndexComplete), the current section is cut into lines and the saved page is read
 * and stored one ahead. On the UI thread: the loading dialog closes, the page shows, TTS is set
 * up, and TextSectionsServiceV2 completes the chapter index when it is incomplete (its broadcast
 * refreshes an open section list).
 */
public final class ReaderLoadTask implements Runnable {
    public final TXTReaderActivity activity;
    public final int kind;

    public ReaderLoadTask(TXTReaderActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        final TXTReaderActivity a = activity;
        // Stays null when the index check itself throws, and the chapter index service is then not
        // started.
        Boolean complete = null;
        List<String> lines = null;
        String name = "";
        int page = 1;
        Exception error = null;
        try {
            // The index check runs first, before the section file is cut and the record is read.
            complete = a.sectionFiles.isIndexComplete();
            a.currentFile = a.sectionFiles.createCacheFile(a.charsPerLine);
            a.totalCount = FileUtils.readFileCount(a.currentFile);
            RecordDatabase db = RecordDatabase.INSTANCE;
            PdfRecord rec = db.findFileInfoByName(a.filePath);
            // A stored page of 0 or below becomes 1; a missing record throws here and ends up as
            // the error toast.
            page = Math.max(1, rec.currentPage);
            lines = a.readPageLines(a.currentFile, page);
            // Writes page + 1: a record at page 3 shows page 3 and stores 4.
            db.updateFileInfoParentAndLength(rec.offset, rec.lastAccess, page + 1);
            String file = new File(a.filePath).getName();
            // For numbered files the section index is zero based, so lastAccess 2 gives the name
            // ending in 第3节, matching ReaderViewModel's section titles.
            if (PermissionUtils.isNumericRemark(db.getFileRemark(a.filePath))) {
                name = file + " 第" + (rec.lastAccess + 1) + "节";
            } else {
                FileSaveRecord fsr = db.getFileSaveRecord(rec.lastAccess);
                // Falls back to the bare file name when no saved chapter exists for that index.
                name = fsr == null ? file : file + " " + fsr.fileName;
            }
        } catch (Exception e) {
            error = e;
        }
        // Final copies so the UI runnable can capture them.
        final Exception loadError = error;
        final Boolean indexComplete = complete;
        final List<String> pageLines = lines;
        final String sectionName = name;
        final int shownPage = page;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing or its surface is gone nothing is touched, not even
                // the progress dialog.
                if (a.isFinishing() || a.surface == null) {
                    return;
                }
                if (a.progressDialog != null) {
                    a.progressDialog.dismiss();
                }
                // On error only the dialog closes and the toast shows; page, TTS and the index
                // service are skipped.
                if (loadError != null) {
                    Toast.makeText(a, loadError.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                a.surface.setSectName(sectionName);
                a.updatePageLabel(a.totalCount, shownPage);
                if (pageLines != null) {
                    a.surface.setStrTxt(pageLines);
                }
                a.surface.animateFlip(0);
                a.firstPage = true;
                String engine = TtsUtils.getDefaultTtsEngine(a);
                // With no default TTS engine speech is forced off and its toggle disabled.
                if (engine == null) {
                    a.binding.speechToggle.setChecked(false);
                    a.binding.speechToggle.setEnabled(false);
                } else {
                    // TextToSpeech is only created when speech is enabled in the saved settings.
                    if (a.config.speechEnabled) {
                        a.textToSpeech = TtsUtils.createTextToSpeech(a, a.new SpeechInitListener(), engine);
                    }
                    a.binding.speechToggle.setEnabled(true);
                }
                // The surface learns whether speech is on before it is handed an engine, and only
                // gets one when speech is on.
                a.surface.setSpeech(a.isSpeechEnabled());
                if (a.isSpeechEnabled()) {
                    a.surface.setTTS(a.textToSpeech);
                }
                // Starts the service only when the check returned false; a null result from a
                // failed check does not start it.
                if (indexComplete != null && !indexComplete) {
                    Intent intent = new Intent(a, TextSectionsServiceV2.class);
                    intent.setAction("com.melrovik.privatebox.service.action.moreSections");
                    intent.putExtra("com.melrovik.privatebox.service.extra.section.filepath", a.filePath);
                    a.startService(intent);
                }
            }
        });
    }
}

package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.file.pdf.InnerPDFExporter;
import com.melrovik.privatebox.file.pdf.OuterPDFExporter;

/**
 * The section list's "to PDF" button. The button reads "输出中" and is disabled while the export
 * runs; PdfConvertResultListener restores it when the work has finished. A device file
 * (TXTReaderActivity) is exported by OuterPDFExporter to Downloads, a file in the box
 * (ReaderFragment) by InnerPDFExporter beside its source. The simple mode is the reader setting.
 * sectionCount is given only for books of more than 400 sections, which take long.
 */
public final class SectionToPdfListener implements View.OnClickListener {
    public final TXTReaderActivity activity;
    public final ReaderFragment fragment;
    public final int sectionCount;
    public final Context context;
    public final Button button;

    public SectionToPdfListener(TXTReaderActivity.SectionPopupClickListener owner, int sectionCount, Context context, Button button) {
        this.activity = owner.outerActivity;
        this.fragment = null;
        this.sectionCount = sectionCount;
        this.context = context;
        this.button = button;
    }

    public SectionToPdfListener(ReaderFragment fragment, int sectionCount, Button button) {
        this.activity = null;
        this.fragment = fragment;
        this.sectionCount = sectionCount;
        this.context = button.getContext();
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        String path = activity != null ? activity.filePath : fragment.txtPath;
        ReaderConfig config = activity != null ? activity.config : fragment.readerSettings;
        if (path == null) {
            return;
        }
        if (sectionCount > 0) {
            Toast.makeText(context, "共" + sectionCount + "节，输出PDF需要较长时间", Toast.LENGTH_LONG).show();
        }
        button.setText("输出中");
        button.setEnabled(false);
        Data input = new Data.Builder()
                .putString("SOURCE_TXT_PATH", path)
                .putBoolean("PDF_SIMPLE_MODE", config.simpleMode)
                .build();
        Class<? extends ListenableWorker> worker = activity != null ? OuterPDFExporter.class : InnerPDFExporter.class;
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input).addTag(path).build();
        WorkManager manager = WorkManager.getInstance(context.getApplicationContext());
        manager.enqueue(request);
        LifecycleOwner owner = activity != null ? activity : fragment.getViewLifecycleOwner();
        manager.getWorkInfoByIdLiveData(request.getId())
                .observe(owner, new PdfConvertResultListener(button, activity != null ? 0 : 1));
    }
}

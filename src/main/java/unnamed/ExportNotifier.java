package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Context and notification manager of the PDF export notification; ActionDispatcher.onPageExported
 * posts "PDF已输出/PDF已完成" with view and share actions through it.
 */
public final class ExportNotifier {
    public final Context context;
    public final NotificationManagerCompat notificationManager;

    public ExportNotifier(Context context) {
        this.context = context;
        this.notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * The PdfExport listener of OuterPDFExporter: each PDF made goes to ActionDispatcher.onPageExported.
     */
    public void show(java.io.File pdf, int totalPdfs, int currentIndex) {
        new ActionDispatcher(this, 0).onPageExported(pdf, totalPdfs, currentIndex);
    }
}

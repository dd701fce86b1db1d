/*
 * Exports a report screen: the capture is delegated to HeadacheUtils.captureView, and the bitmap
 * goes to the Android print framework through PrintHelper.
 */
package report;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.print.PrintHelper;

import app.headache.HeadacheUtils;

/**
 * Captures a laid-out report view as a bitmap and hands it to the print service.
 */
public class ReportImageExporter {
    private static final ReportImageExporter instance = new ReportImageExporter();

    public static ReportImageExporter getInstance() {
        return instance;
    }

    public Bitmap captureView(View view) {
        return HeadacheUtils.captureView(view);
    }

    public void printBitmap(Activity activity, Bitmap bitmap) {
        PrintHelper printHelper = new PrintHelper(activity);
        // SCALE_MODE_FIT fits the whole bitmap on the page without cropping. The activity title
        // becomes the print job's name.
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap(activity.getTitle().toString(), bitmap);
    }
}

/*
 * Started alongside each print job: it keeps an eye on the app's print jobs, logging each one's
 * state every few seconds, and stops itself once none is queued or printing any more.
 */
package android.print.PdfUtils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;

public class PrintJobMonitorService extends Service implements Runnable {

    private static final String TAG = "PrintJobMonitorService";
    private static final long POLL_INTERVAL_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PrintManager printManager;

    @Override
    public void onCreate() {
        super.onCreate();
        printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(this);
        handler.postDelayed(this, POLL_INTERVAL_MS);
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        boolean active = false;
        if (printManager != null) {
            for (PrintJob job : printManager.getPrintJobs()) {
                Log.d(TAG, job.getInfo().getLabel() + ": " + job.getInfo().getState());
                active |= job.isQueued() || job.isStarted() || job.isBlocked();
            }
        }
        if (active) {
            handler.postDelayed(this, POLL_INTERVAL_MS);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

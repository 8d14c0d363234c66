/*
 * Started before each print job is handed to the print manager: it keeps the app's process up
 * while its print jobs are being set up, queued or printing, logging each job's state every few
 * seconds, and stops itself once none is left in progress.
 */
package android.print.PdfUtils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.util.Log;

public class PrintJobMonitorService extends Service {

    private static final int POLL_PERIOD = 3000;
    private PrintManager mgr;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkJobs = this::checkJobs;

    @Override
    public void onCreate() {
        super.onCreate();
        mgr = (PrintManager) getSystemService(PRINT_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(checkJobs);
        handler.postDelayed(checkJobs, POLL_PERIOD);
        return START_NOT_STICKY;
    }

    private void checkJobs() {
        boolean inProgress = false;
        for (PrintJob job : mgr.getPrintJobs()) {
            Log.d("PrintJobMonitor", job.getInfo().getLabel() + ": " + job.getInfo().getState());
            inProgress |= job.getInfo().getState() == PrintJobInfo.STATE_CREATED || job.isQueued() || job.isStarted() || job.isBlocked();
        }
        if (inProgress) {
            handler.postDelayed(checkJobs, POLL_PERIOD);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkJobs);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

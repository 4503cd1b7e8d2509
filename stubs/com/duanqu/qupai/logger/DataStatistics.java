// Stand-in for the Qupai media SDK (not served by any registry): calls the report listener every
// interval (on the main thread) between start() and stop().
package com.duanqu.qupai.logger;

import android.os.Handler;
import android.os.Looper;

public class DataStatistics {
    public interface ReportListener {
        void onInfoReport();
    }

    private final int intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReportListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onInfoReport();
            handler.postDelayed(this, intervalMs);
        }
    };

    public DataStatistics(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public void setReportListener(ReportListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}

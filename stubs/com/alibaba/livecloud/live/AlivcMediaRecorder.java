// Stand-in for the Alibaba live-cloud recorder SDK (not served by any registry): no camera and no
// encoder here. It keeps the recorder's states: prepare() opens the "camera" (onDeviceAttach and
// onSessionAttach follow), startRecord() needs a prepared recorder and reports connecting (1) then
// connected (2) to the network listener; reset() closes the session. Listeners run on the main thread.
package com.alibaba.livecloud.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.Map;

public class AlivcMediaRecorder {
    /** Told the zoom level reached by setZoom. */
    public interface OnZoomListener {
        void onZoomChanged(float zoom);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AlivcRecordReporter reporter = new AlivcRecordReporter();
    private OnRecordStatusListener statusListener;
    private OnNetworkStatusListener networkListener;
    private OnLiveRecordErrorListener errorListener;
    private boolean prepared;
    private boolean recording;
    private int facing = 1;
    private float zoom = 1f;
    private float maxZoom = 1f;

    public void init(Context context) {
    }

    public AlivcRecordReporter getRecordReporter() {
        return reporter;
    }

    public void setOnRecordStatusListener(OnRecordStatusListener l) {
        statusListener = l;
    }

    public void setOnNetworkStatusListener(OnNetworkStatusListener l) {
        networkListener = l;
    }

    public void setOnRecordErrorListener(OnLiveRecordErrorListener l) {
        errorListener = l;
    }

    public void prepare(Map<String, Object> config, Surface previewSurface) {
        if (config.get("camera-facing") instanceof Integer) facing = (Integer) config.get("camera-facing");
        if (config.get("max-zoom-level") instanceof Integer) maxZoom = (Integer) config.get("max-zoom-level");
        prepared = true;
        handler.post(() -> {
            if (!prepared || statusListener == null) return;
            statusListener.onDeviceAttach();
            statusListener.onSessionAttach();
        });
    }

    public void startRecord(String pushUrl) {
        if (!prepared) throw new IllegalStateException("startRecord before prepare");
        if (recording) return;
        recording = true;
        handler.post(() -> {
            if (recording && networkListener != null) networkListener.onConnectionStatusChange(1);
        });
        handler.post(() -> {
            if (recording && networkListener != null) networkListener.onConnectionStatusChange(2);
        });
    }

    public void stopRecord() {
        recording = false;
    }

    public void reset() {
        stopRecord();
        if (!prepared) return;
        prepared = false;
        handler.post(() -> {
            if (statusListener == null) return;
            statusListener.onSessionDetach();
            statusListener.onDeviceDetach();
        });
    }

    public void release() {
        reset();
        statusListener = null;
        networkListener = null;
        errorListener = null;
    }

    /** Turns to the other camera and returns its facing (0 back, 1 front). */
    public int switchCamera() {
        facing = 1 - facing;
        return facing;
    }

    /** Preview/encoder flags: nothing to apply them to without a camera. */
    public void addFlag(int flag) {
    }

    public void setPreviewSize(int width, int height) {
    }

    public void focusing(float x, float y) {
    }

    /** Multiplies the zoom by scale, kept within 1..max-zoom-level. */
    public void setZoom(float scale, OnZoomListener listener) {
        zoom = Math.max(1f, Math.min(maxZoom, zoom * scale));
        if (listener != null) listener.onZoomChanged(zoom);
    }
}

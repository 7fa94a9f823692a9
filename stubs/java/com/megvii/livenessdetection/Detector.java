// Stand-in for the MegLive liveness device SDK (com.megvii.livenessdetection): a plain detector; each camera frame with a lit face area completes the current action, the first one is kept as the best image.
package com.megvii.livenessdetection;

import android.content.Context;
import android.os.SystemClock;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class Detector {
    public enum DetectionType { NONE, BLINK, MOUTH, POS_YAW, DONE }

    public enum DetectionFailedType { TIMEOUT }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long timeout, DetectionFrame frame);
    }

    private final DetectionConfig config;
    private DetectionListener listener;
    private DetectionType type = DetectionType.NONE;
    private long start;
    private byte[] best;

    public Detector(Context context, DetectionConfig config) {
        this.config = config;
    }

    public void setDetectionListener(DetectionListener listener) { this.listener = listener; }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
        start = SystemClock.uptimeMillis();
    }

    /** NV21 frame; the mean luma of the centre decides whether a face is seen. */
    public boolean doDetection(byte[] data, int width, int height, int angle) {
        if (type == DetectionType.NONE || type == DetectionType.DONE || listener == null) return false;
        long left = config.timeout - (SystemClock.uptimeMillis() - start);
        if (left <= 0) {
            type = DetectionType.NONE;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
            return false;
        }
        DetectionFrame frame = new DetectionFrame();
        listener.onFrameDetected(left, frame);
        long sum = 0;
        for (int y = height / 4; y < height * 3 / 4; y++) for (int x = width / 4; x < width * 3 / 4; x++) sum += data[y * width + x] & 255;
        // No face is located: a frame passes whenever the centre quarter's mean luma is at least
        // 40, so any bright scene completes the action, unlike the MegLive SDK, which checks for
        // the requested action itself.
        if (sum / Math.max(1, width * height / 4) < 40) return false;
        if (best == null) best = bmp(data, width, height);
        changeDetectionType(listener.onDetectionSuccess(frame));
        return true;
    }

    public FaceIDDataStruct getFaceIDDataStruct() {
        FaceIDDataStruct s = new FaceIDDataStruct();
        s.images = new HashMap<>();
        if (best != null) s.images.put("image_best", best);
        s.delta = Integer.toHexString(java.util.Arrays.hashCode(best));
        return s;
    }

    public void release() { listener = null; }

    /** The frame's luma as a 24-bit BMP. */
    static byte[] bmp(byte[] nv21, int w, int h) {
        int row = (w * 3 + 3) & ~3, size = 54 + row * h;
        ByteArrayOutputStream o = new ByteArrayOutputStream(size);
        int[] head = {'B' | 'M' << 8, size, 0, 54, 40, w, h, 1 | 24 << 16, 0, row * h, 2835, 2835, 0, 0};
        for (int i = 0; i < head.length; i++) {
            int v = head[i];
            for (int b = 0; b < (i == 0 ? 2 : 4); b++) o.write(v >> 8 * b);
        }
        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) for (int c = 0; c < 3; c++) o.write(nv21[y * w + x]);
            for (int p = w * 3; p < row; p++) o.write(0);
        }
        return o.toByteArray();
    }
}

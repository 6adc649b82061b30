/*
 * Stand-in for the welvarex SDK's native OCR engine, which can't be had here. It reads no text: the
 * card is the region of pixels that differ clearly from the colour of the bitmap's corner.
 */
package cn.welvarex.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LFCardDetector {
    private static final int CLEAR_DIFFERENCE = 96;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    protected LFCardDetector(Context context, final LFSDKInitCallback initCallback) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                initCallback.onInitSuccess();
            }
        });
    }

    public void detectCard(int angle, final boolean vertical, final boolean returnStandard, final Bitmap bitmap, final int mode, Map<String, Object> requestParams, final LFCardRecognizeListener listener) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                detect(vertical, returnStandard, bitmap, mode, listener);
            }
        });
    }

    private void detect(boolean vertical, boolean returnStandard, Bitmap bitmap, int mode, LFCardRecognizeListener listener) {
        if (bitmap == null || bitmap.isRecycled()) {
            listener.onRecognizeFail("INVALID_IMAGE", "image is null or recycled");
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int c = pixels[0], left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int difference = Math.abs((p >> 16 & 0xff) - (c >> 16 & 0xff)) + Math.abs((p >> 8 & 0xff) - (c >> 8 & 0xff)) + Math.abs((p & 0xff) - (c & 0xff));
                if (difference > CLEAR_DIFFERENCE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            listener.onRecognizeFail("NO_CARD", "no card found");
            return;
        }
        boolean cardVertical = bottom - top > right - left;
        if (cardVertical != vertical) {
            listener.onRecognizeFail("WRONG_ORIENTATION", "the card lies the other way");
            return;
        }
        Bitmap standard = returnStandard ? Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1) : null;
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 4), Math.max(1, height / 4), true);
        listener.onRecognizeSuccess(bitmap, standard, small, new LFCard(left, top, right, bottom, cardVertical, mode));
    }

    public void close() {
        mWorker.shutdown();
    }
}

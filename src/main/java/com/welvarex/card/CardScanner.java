/*
 * Takes each camera preview frame, keeps the latest, and in auto mode sends it as an upright grey
 * bitmap to the CardRecognizer that the subclass builds, with at most one request in flight.
 * Recognition waits until the recognizer's init callback has fired, and a countdown started at
 * construction or by resetStartDetectTime stops the scan with a timeout error once more than
 * DETECT_TIMEOUT_MILLIS have passed. A success is posted to the main looper, where only the first
 * result after a start is delivered, and the scan stops. The listener is called without a null
 * check, so it must be set before frames arrive.
 */
package com.welvarex.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.welvarex.ocr.LFCard;
import cn.welvarex.ocr.LFCardRecognizeListener;
import cn.welvarex.ocr.LFSDKInitCallback;

/**
 * Turns camera preview frames into bitmaps and, in auto mode, recognizes them one at a time until a
 * card is found or the countdown runs out.
 */
public abstract class CardScanner implements Camera.PreviewCallback {
    /**
     * 20 seconds, measured on SystemClock.elapsedRealtime.
     */
    public static final long DETECT_TIMEOUT_MILLIS = 20000;

    private final int mFrameOrientation;
    private final CardRecognizer mCardRecognizer;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the init callback, whichever thread that runs on, hence volatile.
     */
    private volatile boolean mInitSuccess;
    /**
     * True from submitting a frame until the recognizer answers; frames arriving meanwhile are
     * only stored.
     */
    private volatile boolean mRecognizing;
    private volatile boolean mVerticalCard;
    private boolean mAutoRecognize = true;
    /**
     * Set on timeout or on the first delivered success, and cleared only by resetStartDetectTime.
     */
    private boolean mStopped;
    private long mStartDetectTime;
    private byte[] mLastFrame;
    private int mFrameWidth, mFrameHeight;
    private CardScanListener mCardScanListener;

    public CardScanner(Context context, int frameOrientation, boolean verticalCard) {
        mFrameOrientation = frameOrientation;
        mVerticalCard = verticalCard;
        mCardRecognizer = initRecognizer(context, new LFSDKInitCallback() {
            @Override
            public void onInitSuccess() {
                mInitSuccess = true;
            }
        });
        // The countdown starts at construction, before the camera opens, so the time spent opening
        // the camera counts toward the 20 seconds.
        resetStartDetectTime();
    }

    protected abstract CardRecognizer initRecognizer(Context context, LFSDKInitCallback initCallback);

    public CardRecognizer getCardRecognizer() {
        return mCardRecognizer;
    }

    public void setCardScanListener(CardScanListener cardScanListener) {
        mCardScanListener = cardScanListener;
    }

    public void setVerticalCard(boolean verticalCard) {
        mVerticalCard = verticalCard;
    }

    public void setAutoRecognize(boolean autoRecognize) {
        mAutoRecognize = autoRecognize;
    }

    /**
     * Starts the countdown again, and the scan with it when it had stopped.
     */
    public void resetStartDetectTime() {
        mStartDetectTime = SystemClock.elapsedRealtime();
        mStopped = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mLastFrame == null) {
            // the preview size is never changed, so it is read once and not on every frame
            Camera.Size size = camera.getParameters().getPreviewSize();
            mFrameWidth = size.width;
            mFrameHeight = size.height;
        }
        // Stored before any of the checks below, so manual confirmation always sees the newest
        // frame, even while stopped or busy.
        mLastFrame = data;
        if (!mAutoRecognize || mStopped || !mInitSuccess || mRecognizing) {
            return;
        }
        // Example: started at 1000 ms, a frame at 21000 ms gives exactly 20000 and is still tried,
        // while one at 21001 ms stops the scan.
        if (SystemClock.elapsedRealtime() - mStartDetectTime > DETECT_TIMEOUT_MILLIS) {
            mStopped = true;
            // Reported at once on the thread that delivers preview frames; no later frame is
            // recognized until resetStartDetectTime.
            mCardScanListener.onCardDetectedError("timeout", "未能识别到卡片，请调整卡片位置后重试");
            return;
        }
        mRecognizing = true;
        // The bitmap is built now from the frame that just arrived.
        mCardRecognizer.recognizeCard(0, getLastFrameBitmap(), mVerticalCard, true, null, new LFCardRecognizeListener() {
            @Override
            public void onRecognizeSuccess(final Bitmap originBitmap, final Bitmap standardBitmap, final Bitmap smallBitmap, final LFCard card) {
                // Posted to the main looper; the mStopped check there drops a success that arrives
                // after a timeout or after an earlier delivered result.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecognizing = false;
                        if (!mStopped) {
                            mStopped = true;
                            mCardScanListener.onCardDetected(card, originBitmap, standardBitmap, smallBitmap);
                        }
                    }
                });
            }

            @Override
            public void onRecognizeFail(String errorCode, String msg) {
                // Cleared on the callback's own thread, so the next frame is tried; a failure does
                // not touch the countdown.
                mRecognizing = false;
            }
        });
    }

    /**
     * The latest preview frame as a grey bitmap turned upright by the frame orientation, or null
     * while no frame has come. The Y plane of an NV21 frame gives the grey level.
     */
    public Bitmap getLastFrameBitmap() {
        if (mLastFrame == null) {
            return null;
        }
        int w = mFrameWidth, h = mFrameHeight;
        // Quarter turns swap the sides. Example: a 640x480 frame at 90 degrees becomes a 480x640
        // bitmap.
        boolean turned = mFrameOrientation % 180 != 0;
        int outWidth = turned ? h : w;
        int[] colors = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only the first width * height bytes, the luma plane, are read; the chroma after
                // them is ignored.
                int grey = mLastFrame[y * w + x] & 0xff;
                int outX = x, outY = y;
                // At 90 degrees, with w 640 and h 480, source (0,0) lands at (479,0), the
                // top-right corner, which is a clockwise quarter turn; 270 sends it to (0,639),
                // the bottom-left corner.
                if (mFrameOrientation == 90) {
                    outX = h - 1 - y;
                    outY = x;
                } else if (mFrameOrientation == 180) {
                    outX = w - 1 - x;
                    outY = h - 1 - y;
                } else if (mFrameOrientation == 270) {
                    outX = y;
                    outY = w - 1 - x;
                }
                // Multiplying by 0x010101 copies the grey byte into red, green and blue under full
                // alpha; grey 200 (0xC8) gives 0xFFC8C8C8.
                colors[outY * outWidth + outX] = 0xff000000 | grey * 0x010101;
            }
        }
        return Bitmap.createBitmap(colors, outWidth, turned ? w : h, Bitmap.Config.ARGB_8888);
    }

    public interface CardScanListener {
        void onCardDetected(LFCard card, Bitmap originBitmap, Bitmap standardBitmap, Bitmap smallBitmap);

        void onCardDetectedError(String errorType, String errorMsg);
    }
}

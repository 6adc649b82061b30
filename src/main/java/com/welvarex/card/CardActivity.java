/*
 * Opens camera 0 on resume and releases it on pause, shows its preview under a card-shaped frame,
 * and hands every preview frame to a CardScanner that the subclass builds in onCreate. Results
 * come back through the scanner's listener: onCardDetected puts the card, the detection type and,
 * when the launcher asked for it, the standard image into a result intent and finishes, while
 * onCardDetectedError is left to the subclass. mCamera is set only between onResume and onPause,
 * and the surface, flash and focus callbacks all use it. A light reading below DARK_LUX reveals
 * the flash button, and the accelerometer controller asks the camera to autofocus.
 */
package com.welvarex.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvarex.ocr.LFCard;

import com.welvarex.R;
import com.welvarex.base.LFGlobalVar;
import com.welvarex.utils.LFLightManager;
import com.welvarex.utils.LFSensorAccelerometerController;

import java.io.IOException;

/**
 * Base of the card screens: camera preview under a card frame, frames handed to the card scanner.
 */
public abstract class CardActivity extends Activity implements CardScanner.CardScanListener {
    /**
     * Read from the launching intent; the other three keys name extras of the result intent.
     */
    public static final String KEY_MANUAL_RECOGNIZE = "key_manual_recognize";
    public static final String KEY_CARD = "key_card";
    public static final String KEY_DETECTION_TYPE = "key_detection_type";
    public static final String KEY_STANDARD_CARD_IMAGE = "key_standard_card_image";
    /**
     * Only readings strictly below this value show the flash button, and nothing in this class
     * hides it again.
     */
    private static final float DARK_LUX = 10;

    protected ImageView mIvTitleRight;
    protected TextView mTvTitleRight;
    /**
     * True when the launcher set KEY_MANUAL_RECOGNIZE; it turns the scanner's auto recognition
     * off, and the title button then confirms the last frame.
     */
    protected boolean mScanIsManualRecognize;

    private FrameLayout mOverlayContainer;
    private ImageView mIvFlashLight;
    private Camera mCamera;
    /**
     * Mounting angle of camera 0 in degrees, used both as the display orientation and by the
     * scanner to turn frames upright.
     */
    private int mFrameOrientation;
    private CardScanner mCardScanner;
    /**
     * Starts false, so both the scanner and the first overlay begin horizontal; change it only
     * through setCardOrientationVertical so the scanner follows.
     */
    private boolean mCardOrientationVertical;
    /**
     * Reset in onPause together with releasing the camera; the button image is not redrawn then.
     */
    private boolean mFlashLightOn;
    private LFLightManager mLightManager;
    private LFSensorAccelerometerController mAccelerometerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        mIvTitleRight = findViewById(R.id.iv_title_right);
        mTvTitleRight = findViewById(R.id.tv_title_right);
        mOverlayContainer = findViewById(R.id.overlay_container);
        mIvFlashLight = findViewById(R.id.iv_flash_light);
        mScanIsManualRecognize = getIntent().getBooleanExtra(KEY_MANUAL_RECOGNIZE, false);

        // Camera info is read before the scanner is built, because the scanner needs the frame
        // orientation to turn each frame into an upright bitmap.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
        mFrameOrientation = cameraInfo.orientation;
        mCardScanner = initCardScanner(this, mFrameOrientation, mCardOrientationVertical);
        mCardScanner.setCardScanListener(this);
        // In manual mode the scanner still stores every frame but never recognizes on its own.
        mCardScanner.setAutoRecognize(!mScanIsManualRecognize);

        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Uses the camera that onResume opened; on an IOException the trace is printed
                    // and no preview starts.
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        mIvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRotateCardBtn(view);
            }
        });
        mTvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null when no preview frame has arrived yet; processManualRecognize reads the
                // global and must handle that case.
                LFGlobalVar.sCardBitmap = mCardScanner.getLastFrameBitmap();
                processManualRecognize();
            }
        });
        mIvFlashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips first, so the flash mode and the icon drawn by
                // showFlashLightButton both follow the new state.
                mFlashLightOn = !mFlashLightOn;
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(mFlashLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                showFlashLightButton();
            }
        });
        initOverlayView();
        refreshRightTitleBtnView();

        mLightManager = new LFLightManager(this);
        mLightManager.registerLightSensorListener(new LFLightManager.LFLightSensorListener() {
            @Override
            public void onLightChange(float lux) {
                if (lux < DARK_LUX) {
                    showFlashLightButton();
                }
            }
        });
        // Built with the application context; onResume starts it and onPause stops it.
        mAccelerometerController = LFSensorAccelerometerController.getInstance(getApplicationContext());
        mAccelerometerController.setCameraFocusListener(new LFSensorAccelerometerController.CameraFocusListener() {
            @Override
            public void onFocus() {
                // No callback is passed, so the focus result is ignored.
                mCamera.autoFocus(null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened anew on each resume; the preview itself starts in surfaceCreated, and frames go
        // straight to the scanner as its preview callback.
        mCamera = Camera.open(0);
        mCamera.setDisplayOrientation(mFrameOrientation);
        mCamera.setPreviewCallback(mCardScanner);
        mAccelerometerController.onStart();
    }

    @Override
    protected void onPause() {
        // Order matters: sensing stops first so no focus request reaches a released camera, and
        // the preview callback is removed before stopping so the scanner gets no frame from a
        // dying camera.
        mAccelerometerController.onStop();
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mFlashLightOn = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mLightManager.destroy();
        // The recognizer is released only here, after onPause has already cut off the frames.
        mCardScanner.getCardRecognizer().releaseRecognizer();
        super.onDestroy();
    }

    /**
     * Called once from onCreate, before any frame; verticalCard is the orientation at that time,
     * which is horizontal unless a subclass has changed it.
     */
    protected abstract CardScanner initCardScanner(Context context, int frameOrientation, boolean verticalCard);

    protected abstract void onClickRotateCardBtn(View view);

    protected abstract void refreshRightTitleBtnView();

    protected abstract void processManualRecognize();

    protected abstract String getDetectionType();

    protected CardScanner getCardScanner() {
        return mCardScanner;
    }

    protected boolean getCardOrientationVertical() {
        return mCardOrientationVertical;
    }

    /**
     * Keeps the activity's flag and the scanner in step; it redraws neither the overlay nor the
     * title icon.
     */
    protected void setCardOrientationVertical(boolean vertical) {
        mCardOrientationVertical = vertical;
        mCardScanner.setVerticalCard(vertical);
    }

    protected void initOverlayView() {
        // Example: a 1080 pixel wide screen gives longSide 864 and shortSide 864 * 54 / 86 = 542,
        // with integer division dropping the fraction.
        int longSide = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        int shortSide = longSide * 54 / 86; // a bank card is 85.6 by 54 mm
        View frame = new View(this);
        frame.setBackgroundResource(R.drawable.card_frame);
        // The frame is added without removing earlier views, so a redraw needs clearOverlayView
        // first or frames stack up.
        mOverlayContainer.addView(frame, mCardOrientationVertical
                ? new FrameLayout.LayoutParams(shortSide, longSide, Gravity.CENTER)
                : new FrameLayout.LayoutParams(longSide, shortSide, Gravity.CENTER));
    }

    protected void clearOverlayView() {
        mOverlayContainer.removeAllViews();
    }

    /**
     * The icon shows the current card orientation.
     */
    protected int getRightButtonResId() {
        return mCardOrientationVertical ? R.drawable.ic_card_vertical : R.drawable.ic_card_horizontal;
    }

    protected void showFlashLightButton() {
        mIvFlashLight.setImageResource(mFlashLightOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
        mIvFlashLight.setVisibility(View.VISIBLE);
    }

    /**
     * The scanner posts this call to the main looper, so the result intent is built on the UI
     * thread.
     */
    @Override
    public void onCardDetected(LFCard card, Bitmap originBitmap, Bitmap standardBitmap, Bitmap smallBitmap) {
        goToResultActivity(card, originBitmap, standardBitmap, smallBitmap);
    }

    protected void goToResultActivity(LFCard card, Bitmap originBitmap, Bitmap standardBitmap, Bitmap smallBitmap) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(KEY_CARD, card);
        resultIntent.putExtra(KEY_DETECTION_TYPE, getDetectionType());
        // The launch key key_standard_card_bitmap differs from the result key
        // KEY_STANDARD_CARD_IMAGE; without it only the card and the detection type are returned,
        // and the origin and small bitmaps are never returned.
        if (getIntent().getBooleanExtra("key_standard_card_bitmap", false)) {
            resultIntent.putExtra(KEY_STANDARD_CARD_IMAGE, standardBitmap);
        }
        setResultAndFinish(RESULT_OK, resultIntent);
    }

    protected void setResultAndFinish(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    /**
     * Besides restarting the 20 second countdown, this clears the scanner's stopped flag, so auto
     * recognition resumes after a timeout or a result.
     */
    protected void restartCardScan() {
        mCardScanner.resetStartDetectTime();
    }
}

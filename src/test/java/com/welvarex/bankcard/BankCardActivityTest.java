/*
 * Drives the bank card screen under Robolectric with made-up NV21 frames and checks, one by one,
 * the auto scan result, the timeout alert with retry and exit, card rotation, manual confirmation,
 * the flash button in low light and autofocus after motion. Frames go through the camera shadow's
 * preview callback. A short real sleep gives a recognizer thread time to answer, and idling the
 * main looper then runs the results posted to it. The camera info registered in setUp has
 * orientation 0, so frames reach the recognizer unrotated.
 */
package com.welvarex.bankcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.welvarex.ocr.LFCard;

import com.welvarex.R;
import com.welvarex.card.CardActivity;
import com.welvarex.card.CardScanner;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BankCardActivityTest {
    /**
     * BLANK holds no card, since no distance is below 0. The wide card is 340 by 214 pixels and
     * the tall card is the same shape turned.
     */
    static final byte[] BLANK = frame(0, 0), WIDE_CARD = frame(340, 214), TALL_CARD = frame(214, 340);
    private BankCardActivity activity;

    // NV21, 640x480: a dark card of the given size centred on a light ground
    static byte[] frame(int cardWidth, int cardHeight) {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // The whole frame is filled first so the chroma plane is neutral; the loop then overwrites
        // only the luma plane.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < 640 * 480; i++) {
            // Example for WIDE_CARD: |column - 320| < 170 keeps columns 151 to 489, and |row -
            // 240| < 107 keeps rows 134 to 346; the card is luma 40 and the ground 220.
            boolean inCard = Math.abs(i % 640 - 320) < cardWidth / 2 && Math.abs(i / 640 - 240) < cardHeight / 2;
            nv21[i] = (byte) (inCard ? 40 : 220);
        }
        return nv21;
    }

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(BankCardActivity.class, intent).setup().get();
    }

    private Camera camera() {
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    // hands the camera the frame (none when null) until done or out of tries
    private boolean scan(byte[] frame, int tries, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            if (frame != null) {
                shadowOf(camera()).invokePreviewCallback(frame);
            }
            Thread.sleep(10);
            // Runs the runnables the scanner posted, such as a delivered success.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sense(int type, float... values) {
        SensorManager manager = activity.getSystemService(SensorManager.class);
        // Delivered to every listener registered with the shadow sensor manager, including the
        // light manager and the accelerometer controller.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(type), values).build());
    }

    private int imageOf(int id) {
        // Gives the resource id the ImageView's drawable was made from, which shows which icon is
        // on screen.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void autoScanReturnsCardAndStandardImage() throws Exception {
        start(new Intent().putExtra("key_standard_card_bitmap", true));
        assertTrue(scan(WIDE_CARD, 300, activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        LFCard card = (LFCard) result.getSerializableExtra(CardActivity.KEY_CARD);
        // 151 is the first column of WIDE_CARD, and 339 below is 489 - 151 + 1, the card's width.
        assertEquals(151, card.left);
        assertEquals("bankcard_ocr", result.getStringExtra(CardActivity.KEY_DETECTION_TYPE));
        assertEquals(339, ((Bitmap) result.getParcelableExtra(CardActivity.KEY_STANDARD_CARD_IMAGE)).getWidth());
    }

    @Test
    public void scanErrorAlertRetriesThenExitsWithCode7() throws Exception {
        start(new Intent());
        AlertDialog[] alerts = new AlertDialog[2];
        for (int round = 0; round < 2; round++) {
            // Twenty blank frames inside the countdown must raise no new alert: the latest is
            // still the previous round's, which has to be gone, and in round 0 it is null.
            scan(BLANK, 20, () -> false);
            assertTrue(alerts[0] == null || !alerts[0].isShowing());
            assertSame(alerts[0], ShadowAlertDialog.getLatestAlertDialog());
            // Moves the clock to just past 20000 ms, since the scanner stops only when the elapsed
            // time is strictly greater.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CardScanner.DETECT_TIMEOUT_MILLIS + 1));
            assertTrue(scan(BLANK, 300, () -> ShadowAlertDialog.getLatestAlertDialog() != alerts[0]));
            alerts[round] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // round 0: "再试一次" scans again with a fresh countdown; round 1: "退出"
            click(alerts[round].getButton(round == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
        }
        // After retrying once and then exiting, the screen is expected to finish with result code
        // 7 and the timeout message in the data extra.
        assertEquals(7, shadowOf(activity).getResultCode());
        assertEquals("未能识别到卡片，请调整卡片位置后重试", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void rotateTurnsFrameIconAndRecognition() throws Exception {
        start(new Intent());
        assertEquals(R.drawable.ic_card_horizontal, imageOf(R.id.iv_title_right));
        // Before rotating, a tall card in 30 frames must not be accepted by the horizontal
        // scanner.
        assertFalse(scan(TALL_CARD, 30, activity::isFinishing));
        click(activity.findViewById(R.id.iv_title_right));
        FrameLayout overlay = activity.findViewById(R.id.overlay_container);
        // A single child means the old horizontal frame was removed before the tall one was added.
        assertEquals(1, overlay.getChildCount());
        assertTrue(overlay.getChildAt(0).getLayoutParams().height > overlay.getChildAt(0).getLayoutParams().width);
        assertEquals(R.drawable.ic_card_vertical, imageOf(R.id.iv_title_right));
        assertTrue(scan(TALL_CARD, 300, activity::isFinishing));
        assertTrue(((LFCard) shadowOf(activity).getResultIntent().getSerializableExtra(CardActivity.KEY_CARD)).vertical);
    }

    @Test
    public void manualRecognitionToastsThenReturnsCard() throws Exception {
        start(new Intent().putExtra(CardActivity.KEY_MANUAL_RECOGNIZE, true));
        View confirm = activity.findViewById(R.id.tv_title_right);
        click(confirm);
        assertEquals("手动确认图片不能为空！", ShadowToast.getTextOfLatestToast());
        // One blank frame gives the confirm button a picture to send; with auto recognition off it
        // is never recognized by itself, and confirming it is expected to show a failure toast.
        scan(BLANK, 1, () -> false);
        click(confirm);
        assertTrue(scan(null, 300, () -> "识别失败！".equals(ShadowToast.getTextOfLatestToast())));
        // Auto recognition is off, so wide-card frames alone do not finish the screen, but the
        // last of them becomes the picture that the next confirm sends.
        assertFalse(scan(WIDE_CARD, 20, activity::isFinishing));
        click(confirm);
        // A null frame only idles, so the wide frame stays the last one while the confirmation
        // completes.
        assertTrue(scan(null, 300, activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void darkLightShowsFlashButtonWhichSwitchesTorch() {
        start(new Intent());
        View flash = activity.findViewById(R.id.iv_flash_light);
        // 300 lux is above the threshold, so the button stays hidden, while 3 lux shows it.
        sense(Sensor.TYPE_LIGHT, 300);
        assertEquals(View.GONE, flash.getVisibility());
        sense(Sensor.TYPE_LIGHT, 3);
        assertEquals(View.VISIBLE, flash.getVisibility());
        click(flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, imageOf(R.id.iv_flash_light));
        click(flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off, imageOf(R.id.iv_flash_light));
    }

    @Test
    public void restAfterMoveFocusesCameraOnce() {
        start(new Intent());
        // Expects exactly one focus request: none while the phone rests, none at the jump in x,
        // one at the first reading after the jump, and none when that reading repeats.
        float[][] samples = {{0, 0, 9.8f}, {0, 0, 9.8f}, {3, 0, 9.8f}, {3, 0.3f, 9.8f}, {3, 0.3f, 9.8f}};
        boolean[] focused = {false, false, false, true, false};
        for (int i = 0; i < samples.length; i++) {
            sense(Sensor.TYPE_ACCELEROMETER, samples[i]);
            assertEquals("sample " + i, focused[i], shadowOf(camera()).hasRequestedAutoFocus());
            // Clears the shadow's focus request so each sample is judged alone.
            camera().cancelAutoFocus();
        }
    }
}

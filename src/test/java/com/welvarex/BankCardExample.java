/*
 * Runs the bank card screen under Robolectric as a launching app would, feeding the picture named
 * by the card system property to the camera as every preview frame. The picture is scaled to the
 * preview size in grey and packed as NV21 with neutral chroma. Frames go in until the screen
 * finishes, an alert appears or the simulated time passes the scan timeout. Then either the
 * alert's message or the result code and extras are printed.
 */
package com.welvarex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import cn.welvarex.ocr.LFCard;

import com.welvarex.bankcard.BankCardActivity;
import com.welvarex.card.CardScanner;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The host's part: starts the bank card screen for a result and shows its camera the picture in -Dcard=FILE. */
@RunWith(RobolectricTestRunner.class)
public class BankCardExample {
    @Test
    public void scan() throws Exception {
        // Without the property the path is empty, is not a file, and the assertion below fails
        // with its message.
        File file = new File(System.getProperty("card", ""));
        BufferedImage picture = file.isFile() ? ImageIO.read(file) : null;
        Assert.assertNotNull("no readable picture in -Dcard=" + file, picture);
        // Registered before the activity is built, because onCreate reads the info of camera 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BankCardActivity activity = Robolectric.buildActivity(BankCardActivity.class,
                new Intent().putExtra("key_standard_card_bitmap", true)).setup().get();
        // The activity keeps its camera private, so it is read by reflection; setup() has run
        // onResume, so the field is set.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage grey = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
        grey.createGraphics().drawImage(picture, 0, 0, size.width, size.height, null);
        // The grey raster holds one byte per pixel, which is exactly the luma plane; copyOf pads
        // it to 1.5 times that size. Example: 640x480 gives 307200 luma bytes in a 460800 byte
        // frame.
        byte[] nv21 = Arrays.copyOf(((DataBufferByte) grey.getRaster().getDataBuffer()).getData(), size.width * size.height * 3 / 2);
        // A chroma value of 128 means no colour.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        // Each pass advances the shadow clock by 100 ms, which SystemClock.elapsedRealtime
        // follows, so the budget runs 2 seconds past the scan timeout and leaves room for its
        // alert. The real 10 ms sleep lets a recognizer thread answer before the looper is idled.
        for (long t = 0; t < CardScanner.DETECT_TIMEOUT_MILLIS + 2000 && !activity.isFinishing()
                && ShadowAlertDialog.getLatestAlertDialog() == null; t += 100) {
            shadowOf(camera).invokePreviewCallback(nv21);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A screen still open means the loop ended on an alert.
        if (!activity.isFinishing()) {
            System.out.println("Alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            return;
        }
        System.out.println("Result code: " + shadowOf(activity).getResultCode() + " (RESULT_OK is -1)");
        Bundle extras = shadowOf(activity).getResultIntent().getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof LFCard) {
                // Cards and bitmaps are summarised by their bounds and their size instead of being
                // printed whole.
                LFCard card = (LFCard) value;
                value = "card " + card.left + "," + card.top + " to " + card.right + "," + card.bottom + (card.vertical ? ", vertical" : "");
            } else if (value instanceof Bitmap) {
                value = ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight() + " image";
            }
            System.out.println(key + ": " + value);
        }
    }
}

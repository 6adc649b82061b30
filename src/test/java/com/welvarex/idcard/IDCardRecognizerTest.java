/*
 * Calls IDCardRecognizer directly with drawn bitmaps, turning each answer into a card or an error
 * code on a queue. It waits up to 5 seconds, since the answer may come from another thread. A
 * blank white bitmap is expected to give NO_CARD, and a blue rectangle a card carrying the mode
 * set with setMode and the rectangle's top edge.
 */
package com.welvarex.idcard;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.welvarex.ocr.LFCard;
import cn.welvarex.ocr.LFCardRecognizeListener;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IDCardRecognizerTest {
    /**
     * Four slots are enough because each recognize call removes its own answer before the next
     * call.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);

    private Object recognize(IDCardRecognizer recognizer, Bitmap bitmap) throws InterruptedException {
        recognizer.recognizeCard(1, bitmap, false, true, null, new LFCardRecognizeListener() {
            @Override
            public void onRecognizeSuccess(Bitmap originBitmap, Bitmap standardBitmap, Bitmap smallBitmap, LFCard card) {
                answers.add(card);
            }

            @Override
            public void onRecognizeFail(String errorCode, String msg) {
                answers.add(errorCode);
            }
        });
        // Gives null if neither callback fires within 5 seconds, which makes the assertions fail
        // rather than hang.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void recognizesInTheModeSetAndFailsOnBlank() throws Exception {
        IDCardRecognizer recognizer = new IDCardRecognizer(RuntimeEnvironment.getApplication(), () -> { });
        recognizer.setMode(3);
        Bitmap blank = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertEquals("NO_CARD", recognize(recognizer, blank));

        Bitmap card = blank.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(card).drawRect(20, 30, 180, 100, paint);
        LFCard found = (LFCard) recognize(recognizer, card);
        assertEquals(3, found.mode);
        // 30 is the top edge given to drawRect.
        assertEquals(30, found.top);
    }
}

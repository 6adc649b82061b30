/*
 * Adapts the SDK's LFBankCardDetector to the CardRecognizer contract. The constructor creates the
 * detector with the caller's init callback, recognizeCard forwards each request to it, and
 * releaseRecognizer closes it.
 */
package com.welvarex.bankcard;

import android.content.Context;
import android.graphics.Bitmap;

import cn.welvarex.ocr.LFCardDetector;
import cn.welvarex.ocr.LFCardRecognizeListener;
import cn.welvarex.ocr.LFSDKInitCallback;
import cn.welvarex.ocr.bankcard.LFBankCardDetector;

import com.welvarex.card.CardRecognizer;

import java.util.Map;

public class BankCardRecognizer extends CardRecognizer {

    private LFCardDetector detector;

    public BankCardRecognizer(Context context, LFSDKInitCallback initCallback) {
        super(context);
        detector = new LFBankCardDetector(mContext, initCallback);
    }

    @Override
    public void recognizeCard(int angle, Bitmap bitmap, boolean vertical, boolean returnStandard, Map<String, Object> requestParams, LFCardRecognizeListener cardRecognizeListener) {
        // The arguments are reordered to fit the detector's signature, with the bitmap after the
        // flags. The constant 2 is passed as it stands.
        detector.detectCard(angle, vertical, returnStandard, bitmap, 2, requestParams, cardRecognizeListener);
    }

    @Override
    public void releaseRecognizer() {
        if (detector != null) {
            detector.close();
        }
    }
}

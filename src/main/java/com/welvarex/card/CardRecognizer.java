/*
 * Abstract contract for card recognizers. A subclass keeps the construction context, delivers
 * results through the listener in recognizeCard, and frees its resources in releaseRecognizer.
 */
package com.welvarex.card;

import android.content.Context;
import android.graphics.Bitmap;

import cn.welvarex.ocr.LFCardRecognizeListener;

import java.util.Map;

public abstract class CardRecognizer {
    private static final String TAG = CardRecognizer.class.getSimpleName();

    /**
     * Public and mutable; BankCardRecognizer reads it directly to build its detector.
     */
    public Context mContext;

    public CardRecognizer(Context context) {
        mContext = context;
    }

    public abstract void recognizeCard(int angle, Bitmap bitmap, boolean vertical, boolean returnStandard, Map<String, Object> requestParams, LFCardRecognizeListener cardRecognizeListener);

    public abstract void releaseRecognizer();

    public Context getContext() {
        return mContext;
    }
}

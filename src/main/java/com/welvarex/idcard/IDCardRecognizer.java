/*
 * Recognizes cards from a bitmap by passing each request, together with the current recognition
 * mode, to an ID-card detector built once per instance; releasing the recognizer closes that
 * detector.
 */
package com.welvarex.idcard;

import android.content.Context;
import android.graphics.Bitmap;

import cn.welvarex.ocr.LFCardDetector;
import cn.welvarex.ocr.LFCardRecognizeListener;
import cn.welvarex.ocr.LFSDKInitCallback;
import cn.welvarex.ocr.idcard.LFIDCardDetector;

import com.welvarex.card.CardRecognizer;

import java.util.Map;

public class IDCardRecognizer extends CardRecognizer {

    private LFCardDetector detector;
    /**
     * Stays 0 until setMode is called; it is read on every recognize call, so a change applies to
     * the next request.
     */
    private int mode;

    /**
     * 获取当前的 识别模式
     * @return 当前的 识别模式
     */
    public int getMode() {
        return mode;
    }
    
    /**
     * 设置当前的 识别模式
     * @param mode 当前的 识别模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public IDCardRecognizer(Context context, LFSDKInitCallback callback) {
        super(context);
        detector = new LFIDCardDetector(mContext, callback);
    }

    @Override
    public void recognizeCard(int isAuto, Bitmap bitmap, boolean isVertical, boolean returnStandard, Map<String, Object> extraRequestParams, LFCardRecognizeListener cardRecognizeListener) {
        // The bitmap moves after returnStandard and the mode is appended, matching the detector's
        // parameter order.
        detector.detectCard(isAuto, isVertical, returnStandard, bitmap, getMode(), extraRequestParams, cardRecognizeListener);
    }

    @Override
    public void releaseRecognizer() {
        detector.close();
    }
}

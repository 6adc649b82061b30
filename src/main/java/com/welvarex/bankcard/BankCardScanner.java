/*
 * Gives CardScanner a BankCardRecognizer, so the shared scanning logic drives bank card
 * recognition.
 */
package com.welvarex.bankcard;

import android.content.Context;

import cn.welvarex.ocr.LFSDKInitCallback;

import com.welvarex.card.CardRecognizer;
import com.welvarex.card.CardScanner;

public class BankCardScanner extends CardScanner {
    /**
     * Package-private, so it is built from within this package, as
     * BankCardActivity.initCardScanner does.
     */
    BankCardScanner(Context context, int frameOrientation, boolean verticalCard) {
        super(context, frameOrientation, verticalCard);
    }

    @Override
    protected CardRecognizer initRecognizer(Context context, LFSDKInitCallback initCallback) {
        return new BankCardRecognizer(context, initCallback);
    }
}

/* Stand-in for the welvarex SDK, which can't be had here. */
package cn.welvarex.ocr.bankcard;

import android.content.Context;

import cn.welvarex.ocr.LFCardDetector;
import cn.welvarex.ocr.LFSDKInitCallback;

public class LFBankCardDetector extends LFCardDetector {
    public LFBankCardDetector(Context context, LFSDKInitCallback initCallback) {
        super(context, initCallback);
    }
}

/* Stand-in for the welvarex SDK, which can't be had here. */
package cn.welvarex.ocr.idcard;

import android.content.Context;

import cn.welvarex.ocr.LFCardDetector;
import cn.welvarex.ocr.LFSDKInitCallback;

public class LFIDCardDetector extends LFCardDetector {
    public LFIDCardDetector(Context context, LFSDKInitCallback initCallback) {
        super(context, initCallback);
    }
}

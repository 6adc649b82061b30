/* Stand-in for the welvarex SDK, which can't be had here. */
package cn.welvarex.ocr;

import android.graphics.Bitmap;

public interface LFCardRecognizeListener {
    void onRecognizeSuccess(Bitmap originBitmap, Bitmap standardBitmap, Bitmap smallBitmap, LFCard card);

    void onRecognizeFail(String errorCode, String msg);
}

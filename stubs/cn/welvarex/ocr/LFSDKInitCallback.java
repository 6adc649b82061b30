/* Stand-in for the welvarex SDK, which can't be had here. */
package cn.welvarex.ocr;

public interface LFSDKInitCallback {
    void onInitSuccess();
}

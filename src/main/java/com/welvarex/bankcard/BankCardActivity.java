/*
 * This is the bank card version of the card scanning screen. It gives CardActivity a
 * BankCardScanner and reports its detection type. It also changes how the rotate button, the right
 * title button and the error dialog behave. On manual confirmation, the bitmap in
 * LFGlobalVar.sCardBitmap goes to the scanner's recognizer. Its listener callbacks return to the
 * UI thread to open the result screen or show a failure toast.
 */
package com.welvarex.bankcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.welvarex.ocr.LFCard;
import cn.welvarex.ocr.LFCardRecognizeListener;
import cn.welvarex.utils.LFWindowToast;

import com.welvarex.base.LFGlobalVar;
import com.welvarex.card.CardActivity;
import com.welvarex.card.CardScanner;
import com.welvarex.utils.LFAlertUtil;

public class BankCardActivity extends CardActivity {

    /**
     * Called by the base class to build its scanner, passing the frame orientation and vertical
     * flag through unchanged.
     */
    @Override
    protected CardScanner initCardScanner(Context context, int frameOrientation, boolean verticalCard) {
        return new BankCardScanner(context, frameOrientation, verticalCard);
    }

    /**
     * The old overlay is cleared before the new one is bound, so two frames never stack. Resetting
     * the detect start time restarts the countdown for the new orientation. The null check covers
     * the case where the scanner does not exist yet.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onClickRotateCardBtn(View view) {
        //扫描区域旋转
        setCardOrientationVertical(!getCardOrientationVertical());
        //清除扫描选框
        clearOverlayView();
        //重新绑定扫描界面
        initOverlayView();
        //重置按钮和提示图标的显隐
        refreshRightTitleBtnView();
        //清除倒计时时间
        CardScanner cardScanner = getCardScanner();
        if (cardScanner != null) {
            cardScanner.resetStartDetectTime();
        }
        //重置闪光灯
        showFlashLightButton();
    }

    /**
     * In automatic mode the right icon moves from the bottom to the top of its parent.
     * RelativeLayout.LayoutParams.removeRule needs API 17, which is why this and the rotate
     * handler carry the annotation. In manual mode the text button is shown and the icon's layout
     * is left as it was.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void refreshRightTitleBtnView() {
        mIvTitleRight.setVisibility(View.VISIBLE);
        mIvTitleRight.setImageResource(getRightButtonResId());
        if (!mScanIsManualRecognize) {
            RelativeLayout.LayoutParams resultParams = (RelativeLayout.LayoutParams) mIvTitleRight.getLayoutParams();
            resultParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            resultParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mIvTitleRight.setLayoutParams(resultParams);
        } else {
            mTvTitleRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void processManualRecognize() {
        //识别该确认图片
        final Bitmap confirmBmp = LFGlobalVar.sCardBitmap;
        // A null or recycled bitmap cannot be recognized, so the user gets a short toast instead.
        if (confirmBmp != null && !confirmBmp.isRecycled()) {
            boolean returnStandardImage = false;
            // The standard image is not returned unless the launching intent sets
            // key_standard_card_bitmap to true.
            if (getIntent() != null)
                returnStandardImage = getIntent().getBooleanExtra("key_standard_card_bitmap", false);
            // Recognition is asynchronous, so each callback posts its work through runOnUiThread
            // before touching views or starting the result screen.
            try {
                //异步识别
                getCardScanner().getCardRecognizer().recognizeCard(0, confirmBmp, getCardOrientationVertical(), returnStandardImage, null, new LFCardRecognizeListener() {
                    @Override
                    public void onRecognizeSuccess(final Bitmap originBitmap, final Bitmap standardBitmap, final Bitmap smallBitmap, final LFCard card) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToResultActivity(card, originBitmap, standardBitmap, smallBitmap);
                            }
                        });
                    }

                    @Override
                    public void onRecognizeFail(String errorCode, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LFWindowToast.showToast(BankCardActivity.this, "识别失败！", 500);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LFWindowToast.showToast(this, "识别失败！", 500);
            }
        } else {
            Toast.makeText(this, "手动确认图片不能为空！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Choosing exit returns errorMsg under "data" with result code 7 and finishes the screen.
     * Choosing retry calls restartCardScan.
     */
    @Override
    public void onCardDetectedError(String errorType, final String errorMsg) {
        LFAlertUtil.showTwoButtonAlert(this, errorMsg, "退出", "再试一次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("data", errorMsg);
                setResultAndFinish(7, resultIntent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartCardScan();
            }
        });
    }

    /**
     * Reported to CardActivity as this screen's detection type.
     */
    @Override
    protected String getDetectionType() {
        return "bankcard_ocr";
    }
}

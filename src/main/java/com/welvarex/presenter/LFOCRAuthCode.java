/*
 * Extends the inherited HTTP codes with two string codes, one for a bad token and one for a bad
 * bundle ID.
 */
package com.welvarex.presenter;

import cn.welvarex.utils.http.LFHttpCode;

public interface LFOCRAuthCode extends LFHttpCode {

    /**
     * token 错误
     */
    String FAIL_OCR_AUTH_TOKEN_PARAM = "1";
    /**
     * bundleID错误
     */
    String FAIL_OCR_AUTH_BUNDLE_ID_PARAM = "2";
    
}

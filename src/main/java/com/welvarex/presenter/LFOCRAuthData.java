/*
 * Holds the result of an OCR authorization check: an integer check result and an optional crash
 * list of CPU types and phone models. The static parser builds it from JSON text, filling the
 * crash list only when the response contains one, and returns null instead of throwing when the
 * text is empty or not valid JSON.
 */
package com.welvarex.presenter;

import android.text.TextUtils;

import cn.welvarex.utils.http.LFBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LFOCRAuthData extends LFBaseResult {

    private int checkResult;

    private CrashList crashList;

    public int getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }

    public CrashList getCrashList() {
        return crashList;
    }

    public void setCrashList(CrashList crashList) {
        this.crashList = crashList;
    }

    /**
     * 异常列表
     */
    public static class CrashList {
        private List<String> cpuType;
        private List<String> mobileType;

        public List<String> getCpuType() {
            return cpuType;
        }

        public void setCpuType(List<String> cpuType) {
            this.cpuType = cpuType;
        }

        public List<String> getMobileType() {
            return mobileType;
        }

        public void setMobileType(List<String> mobileType) {
            this.mobileType = mobileType;
        }
    }

    /**
     * Returns null for null or empty text and for malformed JSON; a missing or non-numeric
     * check_result becomes 0 through optInt.
     */
    public static LFOCRAuthData parseOCRAuthData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject dataJSON = new JSONObject(data);
            LFOCRAuthData ocrAuthData = new LFOCRAuthData();
            ocrAuthData.setCheckResult(dataJSON.optInt("check_result"));
            JSONObject crashListJsonObj = dataJSON.optJSONObject("crash_list");
            // When crash_list is absent, getCrashList stays null; when it is present, a missing
            // array leaves that list null rather than empty.
            if (crashListJsonObj != null) {
                ocrAuthData.setCrashList(new CrashList());
                // cpu_type
                JSONArray cpuTypeJSONArray = crashListJsonObj.optJSONArray("cpu_type");
                if (cpuTypeJSONArray != null) {
                    ocrAuthData.getCrashList().setCpuType(parseJSONArray2String(cpuTypeJSONArray));
                }
                // mobile_type
                JSONArray mobileTypeJSONArray = crashListJsonObj.optJSONArray("mobile_type");
                if (mobileTypeJSONArray != null) {
                    ocrAuthData.getCrashList().setMobileType(parseJSONArray2String(mobileTypeJSONArray));
                }
            }
            return ocrAuthData;

        } catch (JSONException e) {
            // The exception is only logged, so callers get the same null as for empty input.
            e.printStackTrace();
        }
        return null;
    }

    private static List<String> parseJSONArray2String(JSONArray jsonArray) {
        // Keeps array order and duplicates; non-string elements become text, so [64, "x86"] yields
        // ["64", "x86"].
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }
}

/*
 * Checks that LFOCRAuthData.parseOCRAuthData reads check_result and the crash_list lists, and that
 * a number inside a list comes back as its text, so 64 becomes "64". A missing crash_list gives a
 * null list, while empty or malformed JSON gives null for the whole result.
 */
package com.welvarex.presenter;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LFOCRAuthDataTest {
    @Test
    public void parsesFullAnswer() {
        LFOCRAuthData data = LFOCRAuthData.parseOCRAuthData(
                "{\"check_result\":2,\"crash_list\":{\"cpu_type\":[\"x86\",64],\"mobile_type\":[\"m1\",\"m2\"]}}");
        assertEquals(2, data.getCheckResult());
        assertEquals(Arrays.asList("x86", "64"), data.getCrashList().getCpuType());
        assertEquals(Arrays.asList("m1", "m2"), data.getCrashList().getMobileType());
    }

    @Test
    public void absentCrashListIsNullAndBadInputGivesNull() {
        assertNull(LFOCRAuthData.parseOCRAuthData("{\"check_result\":1}").getCrashList());
        assertNull(LFOCRAuthData.parseOCRAuthData(""));
        assertNull(LFOCRAuthData.parseOCRAuthData("{check_result"));
    }
}

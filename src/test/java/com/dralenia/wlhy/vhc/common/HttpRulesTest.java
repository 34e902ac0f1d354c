/*
 * Pins the shared HTTP behaviour. BaseResponse reads success, code, msg and data from either a map
 * or a JSON string. HttpServices.execute calls onStart and onCompleted, but not onNext, when the
 * observable fails. ShareUtil.decodeOrder returns the text of a Base64 pair of comma-separated
 * values, and null for bad Base64 or for three values.
 */
package com.dralenia.wlhy.vhc.common;

import android.util.Base64;

import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.util.ShareUtil;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules every screen's HTTP call rests on: the reply envelope, the end of a failed call, the share code. */
@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {

    @Test
    public void replyEnvelopeGivesObjectsAsJsonAndStringsAsThemselves() {
        Map<String, Object> vhc = new LinkedHashMap<>();
        // Numbers are doubles, as a JSON parser gives them, yet getCode and getVhcId read them as
        // ints.
        vhc.put("vhcId", 12.0);
        // The space and comma in the plate check that the value is carried through intact.
        vhc.put("plate", "京A 12,345");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        body.put("code", 200.0);
        body.put("data", vhc);
        BaseResponse object = new BaseResponse(body);
        assertTrue(object.success);
        assertEquals(200, object.getCode());
        // getObj maps the data object onto UserInfo, field by field.
        assertEquals(12, object.getObj(UserInfo.class).getVhcId());
        assertEquals("京A 12,345", object.getObj(UserInfo.class).getPlate());

        List<Object> rows = new ArrayList<>();
        rows.add(vhc);
        rows.add(vhc);
        body.put("data", rows);
        // A list in data maps element by element through getObjList, so two rows give two objects.
        assertEquals(2, new BaseResponse(body).getObjList(UserInfo.class).size());

        BaseResponse text = new BaseResponse("{\"success\":true,\"data\":\"e10adc3949ba59abbe56e057f20f883e\"}");
        // A string in data is kept as it is, without JSON quotes.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", text.data);

        BaseResponse failed = new BaseResponse("{\"success\":false,\"code\":500,\"msg\":\"密码错误\"}");
        assertFalse(failed.success);
        assertEquals("密码错误", failed.msg);
        // With no data, getObjList returns null rather than an empty list.
        assertNull(failed.getObjList(UserInfo.class));
    }

    @Test
    public void aFailedCallStillCompletesSoTheScreenHidesItsProgress() {
        // Records the callbacks in the order they arrive.
        final List<String> calls = new ArrayList<>();
        HttpServices.execute(RuntimeEnvironment.getApplication(), new CommCallBack<Object>() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onCompleted() {
                calls.add("completed");
            }

            @Override
            public void onNext(Object o) {
                calls.add("next");
            }
        }, Observable.error(new IOException("connection refused")));
        // The callbacks may arrive through the main looper, so waitFor runs it until completion is
        // seen.
        waitFor(() -> calls.contains("completed"));
        // An error gives no onNext, and onCompleted still follows onStart.
        assertEquals("[start, completed]", calls.toString());
    }

    @Test
    public void shareCodeGivesOrderAndOwnerOrNothing() {
        // A Base64-encoded "1024,77" decodes back to the same text.
        assertEquals("1024,77", ShareUtil.decodeOrder(Base64.encodeToString("1024,77".getBytes(), Base64.NO_WRAP)));
        // Input that is not valid Base64 gives null rather than throwing.
        assertNull(ShareUtil.decodeOrder("not base64!"));
        // Three comma-separated values are rejected with null as well.
        assertNull(ShareUtil.decodeOrder(Base64.encodeToString("1024,77,5".getBytes(), Base64.NO_WRAP)));
    }
}

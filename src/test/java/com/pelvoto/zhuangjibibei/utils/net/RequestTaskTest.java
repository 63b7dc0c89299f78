package com.pelvoto.zhuangjibibei.utils.net;

import static com.pelvoto.zhuangjibibei.TestSupport.server;
import static com.pelvoto.zhuangjibibei.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.loopj.android.http.RequestParams;
import com.pelvoto.zhuangjibibei.model.App;
import com.pelvoto.zhuangjibibei.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private Object mResult;
    private String mError;

    private final RequestListener mListener = new RequestListener() {
        @Override
        public void onSuccess(Object obj) {
            mResult = obj;
        }

        @Override
        public void onFailure(String errorMsg) {
            mError = errorMsg;
        }
    };

    @Test
    public void failuresReachOnFailure() {
        RequestTask.doPost("", App.class, null, mListener);
        assertEquals(Constants.ERROR_URL, mError);

        mError = null;
        server();
        RequestParams params = new RequestParams();
        params.add("id", "999");
        RequestTask.doPost("http://data.appstore.example/api.ashx?action=getcpappbyid", App.class, params, mListener);
        waitUntil("the HTTP error", () -> mError != null);
        assertNull(mResult);

        mError = null;
        RequestTask.doPost("http://data.appstore.example/files/icon/1.png", App.class, null, mListener);
        waitUntil("the unparsable body", () -> mError != null || mResult != null);
        assertNotNull(mError);
    }
}

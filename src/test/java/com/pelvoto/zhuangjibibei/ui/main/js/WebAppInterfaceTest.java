package com.pelvoto.zhuangjibibei.ui.main.js;

import static com.pelvoto.zhuangjibibei.TestSupport.server;
import static com.pelvoto.zhuangjibibei.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.TestSupport;
import com.pelvoto.zhuangjibibei.ui.main.downloads.DownLoadThread;
import com.pelvoto.zhuangjibibei.ui.main.downloads.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A web page asks, through the JavaScript bridge, for a file to be downloaded. */
@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
    private static final String APK = "http://data.appstore.example/files/apk/23.apk";
    private Application mApp;
    private WebAppInterface mPage;
    private ServiceController<DownloadService> mService;

    @Before
    public void start() throws Exception {
        TestSupport.newProcess();
        server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mApp = RuntimeEnvironment.getApplication();
        mPage = new WebAppInterface(mApp);
    }

    /** The page's call, then the started service run as Android runs it: one instance for every request. */
    private String ask(String url) {
        mPage.HtmlcallJava("暗影骑士", url);
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        mService = mService == null ? Robolectric.buildService(DownloadService.class, intent).create() : mService.withIntent(intent);
        mService.startCommand(0, 1);
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        Notification n = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Waits for the notification's last text and for the thread to end (its finish() then runs on the main looper). */
    private void waitForEnd(int id, String last) {
        waitUntil(last, () -> last.equals(text(id))
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownLoadThread));
    }

    @Test
    public void downloadsWhatThePageAsksOnceAtATime() throws Exception {
        int fetched = server().hits("/files/apk/23.apk");
        assertEquals(mApp.getString(R.string.download_msg, "暗影骑士"), ask(APK));
        waitUntil("progress", () -> text(0) != null && text(0).startsWith("下载进度："));
        assertEquals(mApp.getString(R.string.download_msg_has, "暗影骑士"), ask(APK));
        waitForEnd(0, "下载完成");
        assertNull(text(1));
        assertEquals(fetched + 1, server().hits("/files/apk/23.apk"));
        File file = new File(Environment.getExternalStorageDirectory(), "yunyou/23.apk");
        assertArrayEquals(server().file(APK), Files.readAllBytes(file.toPath()));

        assertEquals(mApp.getString(R.string.download_msg, "暗影骑士"), ask(APK));
        waitForEnd(2, "下载完成");
    }

    @Test
    public void aFailedDownloadSaysSoAndFreesItsUrl() {
        String missing = "http://data.appstore.example/files/apk/999.apk";
        assertEquals(mApp.getString(R.string.download_msg, "暗影骑士"), ask(missing));
        waitForEnd(0, "下载出错");
        assertEquals(mApp.getString(R.string.download_msg, "暗影骑士"), ask(missing));
        waitForEnd(1, "下载出错");
    }
}

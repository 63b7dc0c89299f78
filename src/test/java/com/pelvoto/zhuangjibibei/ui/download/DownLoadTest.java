/*
 * Robolectric tests that follow the real download path from a row's download button in
 * MainActivity, through the DownloadService the app starts, to the file, database record and
 * notification, and then work the DownLoadActivity tabs. Each test begins as a new process with
 * the test server running and external storage mounted. Background threads post results to the
 * main looper, so the tests wait with waitUntil instead of asserting at once. Robolectric records
 * service and activity starts without running them, so the tests take those intents from the
 * shadow application and start them by hand.
 */
package com.pelvoto.zhuangjibibei.ui.download;

import static com.pelvoto.zhuangjibibei.TestSupport.server;
import static com.pelvoto.zhuangjibibei.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.MyApplication;
import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.TestSupport;
import com.pelvoto.zhuangjibibei.ui.download.common.DownLoadThread;
import com.pelvoto.zhuangjibibei.ui.download.common.DownloadService;
import com.pelvoto.zhuangjibibei.ui.download.db.EnqueueManager;
import com.pelvoto.zhuangjibibei.ui.main.MainActivity;
import com.pelvoto.zhuangjibibei.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Downloading an app from its 下载 button, and the download manager screen's two tabs. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadTest {
    /**
     * URLs the test server hands out for apps 1 and 23; server().file(url) gives the bytes
     * expected on disk.
     */
    private static final String APK_1 = "http://data.appstore.example/files/apk/1.apk";
    private static final String APK_23 = "http://data.appstore.example/files/apk/23.apk";
    private Application mApp;
    private MainActivity mMain;
    private DownLoadActivity mActivity;
    /**
     * Kept between calls so a second start goes to the same service instance.
     */
    private ServiceController<DownloadService> mService;

    @Before
    public void start() throws Exception {
        // Singletons are cleared before anything can touch them, then storage is mounted so
        // downloads are accepted.
        TestSupport.newProcess();
        server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mApp = RuntimeEnvironment.getApplication();
        mMain = TestSupport.launch(MainActivity.class);
    }

    /**
     * tab is the pager position. The wait covers the list filling from the network; the row view
     * is built fresh from the adapter, so it need not be on screen.
     */
    private void tapDownload(int tab, int row) {
        waitUntil("row " + row, () -> TestSupport.rows(TestSupport.pageList(mMain, R.id.game_list_pager, tab)) > row);
        ListView list = TestSupport.pageList(mMain, R.id.game_list_pager, tab);
        list.getAdapter().getView(row, null, list).findViewById(R.id.app_download).performClick();
    }

    /** Android's part: the process's one DownloadService runs the intent the app started. */
    private Intent runService() {
        // Taking the intent consumes it, so each call gets the next service start.
        Intent intent = shadowOf(mApp).getNextStartedService();
        // The first call builds and creates the service; later calls pass the new intent to the
        // same controller.
        mService = mService == null ? Robolectric.buildService(DownloadService.class, intent).create() : mService.withIntent(intent);
        mService.startCommand(0, 1);
        return intent;
    }

    /**
     * Waits for the installer activity to start, then consumes its intent so later checks see the
     * next start.
     */
    private Intent installer() {
        waitUntil("the installer", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        return shadowOf(mApp).getNextStartedActivity();
    }

    private Notification notice(int id) {
        return shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private boolean noticeSays(int id, String text) {
        return text.equals(String.valueOf(notice(id).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /**
     * Joins the columns of the task's row with spaces, e.g. "3 /path 88101 88101". With no row it
     * starts as "none"; callers expecting that pass no columns.
     */
    private String stored(int id, String... columns) {
        Cursor c = new EnqueueManager(mApp.getContentResolver()).query(id);
        String s = c.moveToFirst() ? "" : "none";
        for (String column : columns) {
            s += (s.isEmpty() ? "" : " ") + c.getString(c.getColumnIndex(column));
        }
        c.close();
        return s;
    }

    private void openDownloads() {
        mMain.findViewById(R.id.download).performClick();
        // The activity MainActivity asked for is built and set up here, since Robolectric only
        // records the start.
        mActivity = Robolectric.buildActivity(DownLoadActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    private View row(int page, int position) {
        ListView list = TestSupport.pageList(mActivity, R.id.download_vp, page);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int... ids) {
        String s = "";
        for (int id : ids) {
            s += (s.isEmpty() ? "" : " ") + ((TextView) row.findViewById(id)).getText();
        }
        return s;
    }

    /** 下载 on app 23 (the paced ~3 MB APK), then the download screen opens and the thread begins. */
    private int start23(File apk) {
        // Switches to the games list, where app 23 is row 6 of tab 1.
        mMain.findViewById(R.id.main_game).performClick();
        tapDownload(1, 6);
        openDownloads();
        int id = runService().getIntExtra("ID", 0);
        // Waiting for bytes on disk ensures the thread is mid-download before the test acts.
        waitUntil("the first bytes", () -> apk.length() > 0);
        return id;
    }

    @Test
    public void downloadsFromTheRowToTheInstaller() throws Exception {
        TextView badge = mMain.findViewById(R.id.download_num);
        tapDownload(0, 0);
        assertEquals("速记便签 已加入下载队列", ShadowToast.getTextOfLatestToast());
        // The badge counts queued downloads and is updated asynchronously.
        waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        Intent started = runService();
        int id = started.getIntExtra("ID", 0);
        assertEquals("1 速记便签 " + APK_1, started.getIntExtra("GAME_ID", 0) + " " + started.getStringExtra("TITLE") + " " + started.getStringExtra("URL"));

        Intent installer = installer();
        File apk = new File(FileUtil.getDefaultPath(), "速记便签.apk");
        assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(apk) + " application/vnd.android.package-archive",
                installer.getAction() + " " + installer.getData() + " " + installer.getType());
        assertArrayEquals(server().file(APK_1), Files.readAllBytes(apk.toPath()));
        // Status 3 with the whole 88101 bytes both stored as total and as current.
        assertEquals("3 " + apk + " 88101 88101", stored(id, "STATUS", "PATH", "TOTAL_BYTE", "CURRENT_BUTE"));
        assertTrue(noticeSays(id, "下载完成"));
        // Tapping the finished notification opens the download screen.
        assertEquals(DownLoadActivity.class.getName(), shadowOf(notice(id).contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(View.GONE, badge.getVisibility());
        // The thread's receiver must be unregistered once it ends.
        waitUntil("the thread's receiver to go", () -> TestSupport.receivers(DownLoadThread.RECEIVER_ACTION) == 0);
    }

    @Test
    public void refusesWhatItCannotQueue() {
        tapDownload(0, 0);
        // A second tap on the same app is refused as already queued.
        tapDownload(0, 0);
        assertEquals("速记便签 已在下载队列中", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tapDownload(0, 1);
        assertEquals("外部存储空间不可用，请检查后再试", ShadowToast.getTextOfLatestToast());

        mMain.findViewById(R.id.main_game).performClick();
        tapDownload(1, 7); // app 24, its DownloadUrl blank
        assertEquals("该游戏无法下载，请联系客服人员", ShadowToast.getTextOfLatestToast());
        // Finding no row 2 shows none of the refused taps stored a task after the first.
        assertEquals("none", stored(2));
        // Consumes the service start of the first, accepted tap; the null that follows shows the
        // refused ones started nothing.
        shadowOf(mApp).getNextStartedService();
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void downloadTabListsDeletesAndInstalls() throws Exception {
        tapDownload(0, 0);
        runService();
        installer();
        File apk = new File(FileUtil.getDefaultPath(), "暗影骑士.apk");
        int id = start23(apk);
        // 88101 bytes shows as 86.04KB on both sides of the slash.
        assertEquals("速记便签 100% 86.04KB /86.04KB 安装", text(row(0, 0), R.id.tv_appname, R.id.tv_percent, R.id.tv_downsize, R.id.tv_allsize, R.id.tv_play));
        // The row view is kept so the same delete button is clicked twice: once cancelled, once
        // confirmed.
        View running = row(0, 1);

        running.findViewById(R.id.ll_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否确认删除(暗影骑士)?", text(dialog.getWindow().getDecorView(), R.id.dialog_content));
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        running.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        waitUntil("the thread to stop", () -> noticeSays(id, "下载已被删除"));
        // Only the finished download is left in the list.
        assertEquals(1, TestSupport.pageList(mActivity, R.id.download_vp, 0).getCount());
        assertEquals("none", stored(id));
        assertFalse(apk.exists() || MyApplication.getDownLoadMap().containsKey(id));
        assertEquals(View.GONE, mMain.findViewById(R.id.download_num).getVisibility());

        // A finished row's button opens the installer; once its file is gone, it shows a toast
        // instead.
        row(0, 0).findViewById(R.id.ll_download).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(mApp).getNextStartedActivity().getAction());
        new File(FileUtil.getDefaultPath(), "速记便签.apk").delete();
        row(0, 0).findViewById(R.id.ll_download).performClick();
        assertEquals("文件已被删除，请重新下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseThenResumeCompletesTheFile() throws Exception {
        pauseThenResume(false);
    }

    @Test
    public void resumeThatGetsTheWholeFileStartsItOver() throws Exception {
        pauseThenResume(true);
    }

    /**
     * With rangeIgnored the server answers the resume with the whole file instead of the requested
     * range; the file must still end up identical, so the app has to start over rather than
     * append.
     */
    private void pauseThenResume(boolean rangeIgnored) throws Exception {
        File apk = new File(FileUtil.getDefaultPath(), "暗影骑士.apk");
        int id = start23(apk);
        row(0, 0).findViewById(R.id.ll_download).performClick();
        // 2 is paused, 1 below is running again.
        assertEquals("2", stored(id, "STATUS"));
        waitUntil("the paused notice", () -> noticeSays(id, "下载已被暂停"));
        // Waits until the row shows exactly the size kept on disk, so the pause has taken effect.
        waitUntil("the row to show what was kept", () -> text(row(0, 0), R.id.tv_downsize).equals(FileUtil.formateFileSize(apk.length())));
        long kept = apk.length();
        assertTrue(kept < server().file(APK_23).length);
        assertEquals("下载", text(row(0, 0), R.id.tv_play));

        if (rangeIgnored) {
            server().ignoreNextRange();
        }
        row(0, 0).findViewById(R.id.ll_download).performClick();
        assertEquals("1", stored(id, "STATUS"));
        Intent resumed = runService();
        // The resume intent carries the kept byte count and the full length as its starting point.
        assertEquals(kept, resumed.getLongExtra("CURRENT_PROGRESS", 0));
        assertEquals(server().file(APK_23).length, resumed.getLongExtra("TOTAL_PROGRESS", 0));
        installer();
        assertArrayEquals(server().file(APK_23), Files.readAllBytes(apk.toPath()));
        assertEquals("100% 安装", text(row(0, 0), R.id.tv_percent, R.id.tv_play));
    }

    @Test
    public void installedTabListsAndUninstalls() throws Exception {
        install("com.example.notes", "速记便签", 0);
        // The system flag must keep this package out of the installed list.
        install("com.example.settings", "设置", ApplicationInfo.FLAG_SYSTEM);
        openDownloads();
        mActivity.findViewById(R.id.install_rb).performClick();
        ViewPager pager = mActivity.findViewById(R.id.download_vp);
        assertEquals(1, pager.getCurrentItem());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < TestSupport.pageList(mActivity, R.id.download_vp, 1).getCount(); i++) {
            shown.add(text(row(1, i), R.id.tv_appname, R.id.tv_downsize, R.id.tv_allsize));
        }
        // 3000 bytes shows as 2.93KB, after the version.
        assertTrue(shown.toString(), shown.contains("速记便签 v2.1.0/ 2.93KB") && !shown.toString().contains("设置"));

        row(1, shown.indexOf("速记便签 v2.1.0/ 2.93KB")).findViewById(R.id.iv_uninstall).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE + " package:com.example.notes 1001", uninstall.intent.getAction() + " " + uninstall.intent.getDataString() + " " + uninstall.requestCode);
        // The package is removed here, as the system uninstaller would, before the result is
        // delivered.
        shadowOf(mApp.getPackageManager()).deletePackage("com.example.notes");
        shadowOf(mActivity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(shown.size() - 1, TestSupport.pageList(mActivity, R.id.download_vp, 1).getCount());

        // The radio buttons follow page changes as well as clicks.
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) mActivity.findViewById(R.id.download_rb)).isChecked());
    }

    /** Android's part: a package on the device. */
    private void install(String pkg, String label, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = new File(mApp.getFilesDir(), pkg).getPath();
        // The 3000 bytes written are the size the installed tab shows.
        Files.write(new File(info.applicationInfo.sourceDir).toPath(), new byte[3000]);
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }
}

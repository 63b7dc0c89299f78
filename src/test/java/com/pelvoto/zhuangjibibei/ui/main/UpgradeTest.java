/*
 * Covers the update check MainActivity makes at start. It fetches an RSA key once and stores it,
 * sends the check with the phone's device id, and offers version 2 in an AlertDialog when the
 * installed version is older. Pressing 升级 downloads the apk to the SD path under a progress
 * dialog, whose cancel button removes the partial file. A finished file not signed like the app is
 * deleted, with a failure toast.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import static com.pelvoto.zhuangjibibei.TestSupport.server;
import static com.pelvoto.zhuangjibibei.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.TestSupport;
import com.pelvoto.zhuangjibibei.utils.DataUtils;
import com.pelvoto.zhuangjibibei.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The update check at start, its dialog, and 升级 downloading the new version. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private static final String DEVICE_ID = "867530900112233";
    private Application mApp;
    /**
     * Hit counts for the key and check endpoints, taken in setup so each test compares against its
     * own baseline rather than zero.
     */
    private int mKeys;
    private int mChecks;

    @Before
    public void device() throws Exception {
        TestSupport.newProcess();
        mApp = RuntimeEnvironment.getApplication();
        // The device id the check request must carry.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        // targetSdk 19: a device grants the manifest's permissions at install
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The apk is written to external storage, which must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mKeys = server().hits("/api/GetRsaKey");
        mChecks = server().hits("cpappcheckupdatersa");
    }

    private AlertDialog startAndWaitForTheOffer() {
        TestSupport.launch(MainActivity.class);
        // The offer appears some time after launch, as the first AlertDialog.
        waitUntil("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartFetchesTheKeyAndOffersTheUpgrade() {
        AlertDialog offer = startAndWaitForTheOffer();
        // One key fetch, kept by DataUtils in RSAKeyValue XML form.
        assertEquals(mKeys + 1, server().hits("/api/GetRsaKey"));
        assertTrue(DataUtils.getRsa(mApp).startsWith("<RSAKeyValue><Modulus>"));
        assertEquals(DEVICE_ID, server().lastXCheck());
        assertEquals(mApp.getString(R.string.upgrade_title), shadowOf(offer).getTitle());
        // The offer's message is the backend's change list for version 2.
        assertEquals("1. 新增下载管理页面\n2. 优化首页加载速度\n3. 修复已知问题", shadowOf(offer).getMessage());
        assertEquals(mApp.getString(R.string.btn_upgrade), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(mApp.getString(R.string.btn_cancel), offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void upgradeDownloadsTheApkAndDeletesItWhenNotSignedAsTheApp() throws Exception {
        AlertDialog offer = startAndWaitForTheOffer();
        // The download's target path: SD path, package name and the offered version 2.
        File apk = new File(FileUtil.getSDPath() + mApp.getPackageName() + "_2.apk");
        // createNewFile returns true only if no file was there yet.
        assertTrue(apk.createNewFile());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the progress dialog", () -> ShadowDialog.getLatestDialog() != offer);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Either a toast or a closed progress dialog ends the wait.
        waitUntil("the verdict", () -> ShadowToast.getTextOfLatestToast() != null || !progress.isShowing());

        int size = server().file("http://data.appstore.example/files/upgrade/client_2.apk").length;
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.dialog_progress);
        // Progress counts bytes, so the maximum and the final value both equal the served file's
        // length.
        assertEquals(size, bar.getMax());
        assertEquals(size, bar.getProgress());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.download_percent)).getText().toString());
        // The downloaded file is not signed as this app, so it is refused with upgrade_failure and
        // deleted, and no install screen starts.
        assertEquals(mApp.getString(R.string.upgrade_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void cancelStopsTheDownloadAndDeletesThePart() {
        AlertDialog offer = startAndWaitForTheOffer();
        File apk = new File(FileUtil.getSDPath() + mApp.getPackageName() + "_2.apk");
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the progress dialog", () -> ShadowDialog.getLatestDialog() != offer);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel is pressed only once some bytes are on disk, so there is a part to delete.
        waitUntil("the first bytes", () -> apk.length() > 0);
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil("the part to go", () -> !apk.exists());

        int size = server().file("http://data.appstore.example/files/upgrade/client_2.apk").length;
        // The download stopped short of the full size, with no toast, and the dialog is gone.
        assertTrue(((ProgressBar) progress.findViewById(R.id.dialog_progress)).getProgress() < size);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void savedKeyIsNotFetchedAgainAndNoNewerVersionShowsNothing() {
        // The first offer is dismissed and kept, to show that no new dialog follows.
        startAndWaitForTheOffer().dismiss();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The installed version now equals the offered 2.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionCode = 2;
        TestSupport.launch(MainActivity.class);
        // Two checks since setup: the first launch and this one.
        waitUntil("the second check", () -> server().hits("cpappcheckupdatersa") == mChecks + 2);
        // The saved key is reused, so there is still only one fetch.
        assertEquals(mKeys + 1, server().hits("/api/GetRsaKey"));
        assertEquals(DEVICE_ID, server().lastXCheck());
        assertSame(offer, ShadowDialog.getLatestDialog());
    }
}

package com.pelvoto.zhuangjibibei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvoto.zhuangjibibei.ui.download.DownLoadHelper;
import com.pelvoto.zhuangjibibei.ui.download.db.DownLoadDataBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import appstore.AppStoreServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** What the tests share: the backend stand-in, waiting on the main looper, and a fresh process state. */
public final class TestSupport {

    public static AppStoreServer server() {
        return AppStoreServer.start();
    }

    /** Runs the main looper until the condition holds, as background threads post their results to it. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts an activity as a device does: its first frame (which attaches the pager's fragments)
     * comes before any answer from the network, which Robolectric would otherwise run first.
     */
    public static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, null);
    }

    /** The same, started with that intent. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return controller(activityClass, intent).get();
    }

    /** The same, for a test that goes on to stop or destroy it. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> activityClass, Intent intent) {
        int barrier = Looper.getMainLooper().getQueue().postSyncBarrier();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        Looper.getMainLooper().getQueue().removeSyncBarrier(barrier);
        return controller;
    }

    /** Receivers registered for any of those actions. */
    public static int receivers(String... actions) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += Arrays.stream(actions).anyMatch(w.getIntentFilter()::hasAction) ? 1 : 0;
        }
        return n;
    }

    /** The list that a pager's page (a fragment of FragmentPagerAdapter) shows, null while it has no view. */
    public static ListView pageList(FragmentActivity activity, int pagerId, int position) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
        return fragment == null ? null : list(fragment);
    }

    /** The list that a fragment shows; the support library wraps a fragment's view in a frame. */
    public static ListView list(Fragment fragment) {
        return fragment.getView() == null ? null : (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    /** Data rows of a list, its footer left out. */
    public static int rows(ListView list) {
        return list == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Each test is a new process on a device: the app's singletons start empty. */
    public static void newProcess() throws Exception {
        for (String[] f : new String[][] {{DownLoadHelper.class.getName(), "mHelper"},
                {DownLoadHelper.class.getName(), "mEnqueueManager"}, {DownLoadDataBase.class.getName(), "mHelper"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}

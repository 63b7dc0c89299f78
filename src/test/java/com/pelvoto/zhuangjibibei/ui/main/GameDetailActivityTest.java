/*
 * Drives the app detail screen against the fake backend from TestSupport. A row tapped on the main
 * list starts GameDetailActivity, whose loading dialog stays up until the header arrives, and two
 * tabs swap a screenshot fragment and a description fragment in one container. Tapping a
 * screenshot opens BigPictureActivity, where synthetic touch events check pinch zoom, saving and
 * tap-to-close. Image checks compare one pixel of the shown bitmap with the backend's PNG, so a
 * placeholder does not pass.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import static com.pelvoto.zhuangjibibei.TestSupport.server;
import static com.pelvoto.zhuangjibibei.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.TestSupport;
import com.pelvoto.zhuangjibibei.ui.BigPictureActivity;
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
import java.time.Duration;

/** An app's detail page, opened from a tapped row, and its screenshot viewer. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {
    /**
     * Base of the image urls the backend serves; icons and shots sit under it.
     */
    private static final String FILES = "http://data.appstore.example/files/";
    /**
     * Views of the five screenshot slots, in order; showsShots reads the first count of them.
     */
    private static final int[] SHOTS = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5};

    @Before
    public void start() throws Exception {
        TestSupport.newProcess();
        server();
    }

    /** Lets the pause pass that PicFragment waits before it loads the screenshots (the host's clock stands still). */
    private static void pass() {
        // Two separate passes, so anything the first pass posts with its own delay gets a second
        // window to come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The view shows the backend's image at that url, not the placeholder. */
    private static boolean shows(ImageView view, String url) {
        // A missing view, or a drawable that is not a bitmap, counts as not shown.
        Bitmap shown = view == null || !(view.getDrawable() instanceof BitmapDrawable) ? null
                : ((BitmapDrawable) view.getDrawable()).getBitmap();
        byte[] png = server().file(url);
        // Only pixel (0,0) is compared, decoded from the same bytes the server sends for that url.
        return shown != null && shown.getPixel(0, 0) == BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    private static boolean showsShots(Activity page, int app, int count) {
        for (int i = 0; i < count; i++) {
            // Slot i shows shot app_(i+1); for example, app 2's third slot holds shot/2_3.png.
            if (!shows(page.findViewById(SHOTS[i]), FILES + "shot/" + app + "_" + (i + 1) + ".png")) {
                return false;
            }
        }
        return true;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static GameDetailActivity detail(int id) {
        // Starts the detail page straight from an intent that carries the app id, skipping the
        // main list.
        return TestSupport.launch(GameDetailActivity.class, new Intent().putExtra(GameDetailActivity.PARAMS_GAME_DETAIL, id));
    }

    @Test
    public void tappedRowOpensTheDetailPageWithBothTabs() {
        MainActivity main = TestSupport.launch(MainActivity.class);
        ListView list = TestSupport.pageList(main, R.id.game_list_pager, 0);
        // Index 1 is the second row; the checks below expect app 2's icon and shots there.
        waitUntil("the first rows", () -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();

        // The intent MainActivity started is only recorded by Robolectric, so it is launched by
        // hand here.
        GameDetailActivity page = TestSupport.launch(GameDetailActivity.class, shadowOf(main).getNextStartedActivity());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The header filling in and the loading dialog closing are checked together.
        waitUntil("the app's header", () -> !text(page, R.id.app_name).isEmpty());
        assertFalse(loading.isShowing());
        assertEquals("云端文件夹", text(page, R.id.app_name));
        // Three spaces here, while the main list's row format has two.
        assertEquals("版本：3.0.2   大小：240K", text(page, R.id.app_size_verison));
        assertEquals(R.drawable.s5, shadowOf(((ImageView) page.findViewById(R.id.app_star)).getDrawable()).getCreatedFromResId());
        // The icon and shots wait on PicFragment's pause, so the clock is moved before waiting on
        // them.
        pass();
        waitUntil("the icon and five screenshots", () -> shows(page.findViewById(R.id.app_logo), FILES + "icon/2.png") && showsShots(page, 2, 5));

        // Switching tabs replaces the fragment, so the other tab's views are no longer found.
        page.findViewById(R.id.game_detail_desc).performClick();
        pass();
        assertEquals("云端文件夹帮你整理手机里的文档、图片和压缩包。", text(page, R.id.game_desc));
        assertNull(page.findViewById(R.id.image1));
        page.findViewById(R.id.game_detail_pic).performClick();
        pass();
        waitUntil("the screenshots again", () -> showsShots(page, 2, 5));
        assertNull(page.findViewById(R.id.game_desc));
    }

    @Test
    public void viewerZoomsUpToFourTimesSavesTheShownImageAndClosesOnATap() {
        GameDetailActivity page = detail(2);
        waitUntil("the header", () -> !text(page, R.id.app_name).isEmpty());
        pass();
        // Tapping the second slot opens the viewer on index 1 with all five shot urls.
        page.findViewById(R.id.image2).performClick();
        BigPictureActivity viewer = TestSupport.launch(BigPictureActivity.class, shadowOf(page).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.vPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        String url = FILES + "shot/2_2.png";
        ImageView shown = pager.findViewWithTag(url);
        waitUntil("the big picture", () -> shows(shown, url));

        // Saving needs external storage to report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        viewer.findViewById(R.id.btn_save).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast names the saved file in parentheses; it sits under FileUtil's default folder
        // and ends in .png.
        assertTrue(toast, toast.startsWith("图片保存成功(" + FileUtil.getDefaultPath() + File.separator) && toast.endsWith(".png)"));
        // The path is the text between '(' and the closing ')', which is the toast's last
        // character.
        Bitmap saved = BitmapFactory.decodeFile(toast.substring(toast.indexOf('(') + 1, toast.length() - 1));
        assertNotNull(saved);
        assertTrue(saved.sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()));

        // two fingers spread from 200 to 3100 pixels apart: the picture grows four times, and lifting them is no tap
        float before = scale(shown);
        touch(shown, MotionEvent.ACTION_DOWN, 100);
        // The second finger goes down as pointer index 1, 200 pixels from the first.
        touch(shown, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300);
        // x takes 400, 800, 1600 and 3200 (6400 ends the loop), giving spreads of 300, 700, 1500
        // and 3100. The ratio 3100/200 = 15.5 is capped at the viewer's four.
        for (float x = 400; x <= 3300; x *= 2) {
            touch(shown, MotionEvent.ACTION_MOVE, 100, x);
        }
        // The second finger lifts first, then the first finger lifts with ACTION_UP.
        touch(shown, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 3300);
        touch(shown, MotionEvent.ACTION_UP, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4f, scale(shown) / before, 0.001f);
        // The pinch did not count as a tap, so the viewer is still open.
        assertFalse(viewer.isFinishing());

        // A lone down and up is a tap, which finishes the viewer.
        touch(shown, MotionEvent.ACTION_DOWN, 100);
        touch(shown, MotionEvent.ACTION_UP, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());

        String[] one = {FILES + "shot/2_1.png"};
        BigPictureActivity direct = TestSupport.launch(BigPictureActivity.class, new Intent().putExtra(BigPictureActivity.PIC_LIST, one));
        assertEquals(1, ((ViewPager) direct.findViewById(R.id.vPager)).getAdapter().getCount());
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Horizontal scale of the image matrix; the test divides two readings, so only the ratio
        // matters.
        return values[Matrix.MSCALE_X];
    }

    /** One touch event with a pointer at each x (on one line). */
    private static void touch(View view, int action, float... xs) {
        // All pointers share y = 100, and each pointer id equals its index, which the
        // POINTER_DOWN/UP index in the action refers to.
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // Meta, button, device, edge and flag fields are 0 and both precisions are 1; the source
        // marks it as a touchscreen event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void unknownAppShowsTheFailureAndClosesTheDialog() {
        // No app has id 999, so the detail request fails.
        GameDetailActivity page = detail(999);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(loading.isShowing());
        assertEquals("", text(page, R.id.app_name));
        // With no app loaded, tapping either tab or the download button does nothing.
        for (int id : new int[] {R.id.game_detail_pic, R.id.game_detail_desc, R.id.app_download}) {
            page.findViewById(id).performClick();
        }
        // No fragment was put in the detail container, and no download service was started.
        assertNull(page.getSupportFragmentManager().findFragmentById(R.id.game_detail));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}

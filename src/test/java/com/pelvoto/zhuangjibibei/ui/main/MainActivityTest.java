/*
 * Starts MainActivity against the fake backend and walks its four tabs, each a ListView inside the
 * game_list_pager ViewPager, printing the recommended rows for the README's run. It counts index
 * requests to show that the games and software tabs load once each and that paging stops once the
 * list holds the total. It also checks the download button, the two-press exit, and that the
 * screen's receivers are released on stop and destroy.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import static com.pelvoto.zhuangjibibei.TestSupport.server;
import static com.pelvoto.zhuangjibibei.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.TestSupport;
import com.pelvoto.zhuangjibibei.ui.download.DownLoadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen as a new user sees it; README's start command runs this class and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        TestSupport.newProcess();
        server();
        mActivity = TestSupport.launch(MainActivity.class);
    }

    /**
     * Tab list by pager position: 0 is recommended, 1 games, 2 software, 3 categories.
     */
    private ListView tab(int position) {
        return TestSupport.pageList(mActivity, R.id.game_list_pager, position);
    }

    private int rows(int position) {
        return TestSupport.rows(tab(position));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesTheTabsAndPages() {
        waitUntil("the recommended tab's first page", () -> rows(0) == 10);
        // The printout is what the README's start command shows; the asserts do not read it.
        System.out.println("== " + mActivity.getString(R.string.app_name));
        for (int id : new int[] {R.id.main_recommend, R.id.main_game, R.id.main_soft, R.id.main_category}) {
            System.out.print("[" + ((RadioButton) mActivity.findViewById(id)).getText() + "] ");
        }
        System.out.println();
        ListView list = tab(0);
        for (int i = 0; i < rows(0); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.app_name) + " | " + text(row, R.id.app_size_verison) + " | " + text(row, R.id.app_desc));
        }
        // The row format is 版本 and 大小, split by two spaces.
        assertEquals("版本：2.1.0  大小：86K", text(list.getAdapter().getView(0, null, list), R.id.app_size_verison));

        // Baseline, since the first tab's load has already hit the index endpoint.
        int asked = server().hits("getcpappsindex");
        mActivity.findViewById(R.id.main_game).performClick();
        waitUntil("the games tab", () -> rows(1) == 8);
        mActivity.findViewById(R.id.main_soft).performClick();
        waitUntil("the software tab", () -> rows(2) == 10);
        mActivity.findViewById(R.id.main_game).performClick();
        waitUntil("the games tab again", () -> rows(1) == 8);
        // Three tab clicks cost two requests, because the games tab reuses its rows when shown
        // again.
        assertEquals(asked + 2, server().hits("getcpappsindex"));
        mActivity.findViewById(R.id.main_category).performClick();
        waitUntil("the categories", () -> rows(3) == 4);

        // scrolling to the last row appends page 2, then the list holds the total and stops asking
        mActivity.findViewById(R.id.main_recommend).performClick();
        // Waits until pageList finds the first tab's list again.
        waitUntil("the recommended tab again", () -> tab(0) != null);
        tab(0).setSelection(9);
        // Selecting row 9 of 10 appends 4 rows, 14 in all.
        waitUntil("page 2", () -> rows(0) == 14);
        asked = server().hits("getcpappsindex");
        tab(0).setSelection(13);
        waitUntil("the list to settle", () -> true);
        // Selecting the last row of a full list asks for nothing more.
        assertEquals(asked, server().hits("getcpappsindex"));
    }

    @Test
    public void downloadButtonBadgeAndExit() {
        // The count badge starts hidden.
        assertEquals(View.GONE, mActivity.findViewById(R.id.download_num).getVisibility());
        mActivity.findViewById(R.id.download).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), next.getComponent().getClassName());

        mActivity.onBackPressed();
        // The first back press only warns with main_exit.
        assertEquals(mActivity.getString(R.string.main_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
        // The second back press finishes the screen and kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void leavesNoReceiverBehindOnceStoppedAndDestroyed() {
        int before = receivers();
        ActivityController<MainActivity> second = TestSupport.controller(MainActivity.class, null);
        // A second MainActivity adds two receivers for the two actions.
        assertEquals(before + 2, receivers());
        second.pause().stop().restart().resume().pause().stop();
        // After the stop, restart, resume and second stop, one of the two is still registered.
        assertEquals(before + 1, receivers());
        second.destroy();
        // Destroy releases the last one.
        assertEquals(before, receivers());
    }

    /** Receivers registered for the main screen's two actions. */
    private static int receivers() {
        return TestSupport.receivers("android.net.conn.CONNECTIVITY_CHANGE", MainActivity.ACTION_DOWNLOAD);
    }
}

/*
 * Opens GameListActivity the way a user does, by tapping the first category on the main screen's
 * category tab. It then checks the title and the paging: 10 rows first, then 3 more once the last
 * row is selected, all from category 1 with distinct ids, and no further request at the end.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import static com.pelvoto.zhuangjibibei.TestSupport.rows;
import static com.pelvoto.zhuangjibibei.TestSupport.server;
import static com.pelvoto.zhuangjibibei.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.TestSupport;
import com.pelvoto.zhuangjibibei.model.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    @Test
    public void pagesThroughTheTappedCategory() throws Exception {
        TestSupport.newProcess();
        server();
        MainActivity main = TestSupport.launch(MainActivity.class);
        main.findViewById(R.id.main_category).performClick();
        // The category tab is page 3 of the pager; it must list all four categories before one is
        // tapped.
        waitUntil("the categories", () -> rows(TestSupport.pageList(main, R.id.game_list_pager, 3)) == 4);
        ListView categories = TestSupport.pageList(main, R.id.game_list_pager, 3);
        categories.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();

        // The started intent is built into the activity by hand.
        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        assertEquals("实用工具", ((TextView) activity.findViewById(R.id.common_title)).getText().toString());
        ListView list = TestSupport.list(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_list));
        waitUntil("page 1", () -> rows(list) == 10);
        list.setSelection(9);
        // Selecting row 9, the last of page 1, loads page 2, bringing the list to 13 rows in all.
        waitUntil("page 2", () -> rows(list) == 13);
        Set<Integer> ids = new HashSet<Integer>();
        for (int i = 0; i < rows(list); i++) {
            App app = (App) list.getAdapter().getItem(i);
            assertEquals(1, app.getCategoryID());
            ids.add(app.getID());
        }
        // There are 13 distinct ids, so page 2 did not repeat page 1's rows.
        assertEquals(13, ids.size());

        int asked = server().hits("getcpappsbycategory");
        list.setSelection(12);
        // An always-true condition only gives pending work one pass of waitUntil before the counts
        // are compared.
        waitUntil("the list to settle", () -> true);
        assertEquals(asked, server().hits("getcpappsbycategory"));
    }
}

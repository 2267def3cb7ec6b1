/*
 * Exercises the donate and promise screens opened from the discover feed's fixed cards, with their
 * records kept in the object store that the avos helper from DiscoverJobTest addresses. Each test
 * first clears the classes it reads, with a delete path and a limit of 1000, and seeds rows where
 * needed. It then drives the screens and checks both the displayed count and the wall of names;
 * wall reads each entry's name followed by one space. find queries the store afterwards to confirm
 * what the app saved.
 */
package com.peltenia;

import static com.peltenia.DiscoverJobTest.avos;
import static com.peltenia.DiscoverJobTest.chooseInSheet;
import static com.peltenia.DiscoverJobTest.networkDone;
import static com.peltenia.DiscoverJobTest.waitForText;
import static com.peltenia.DiscoverJobTest.withProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.activity.DonateActivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.PromiseActivity;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** J19: the promise and donate walls of the discover feed, over the object store. */
public class PromiseDonateJobTest extends AppTest {

    @Test
    public void joiningThePromiseSavesItAndUpdatesCountAndWall() throws Exception {
        avos("delete/UserPromise", "{'limit':1000}");
        // One shown promise by Bo, so the count starts at 1 and the wall at "Bo ".
        avos("classes/UserPromise", "{'isShow':true,'user_id':'x1','nickname':'Bo','userAvator':''}");
        ReplacementServer.Account hal = withProfile(signUp("13900100101", "secret1"), "Hal");
        logIn("13900100101", "secret1");

        PromiseActivity promise = (PromiseActivity) openFixedCard(2, PromiseActivity.class);
        waitForText(promise, R.id.peoples_num, "1人");
        waitForWall(promise, "Bo ");
        networkDone();
        assertFalse(promise.findViewById(R.id.btn_promise).isSelected());
        // Joining selects the button at once. The count then goes from 1 to 2, and the new name is
        // placed before Bo, giving "Hal Bo ".
        promise.findViewById(R.id.btn_promise).performClick();
        assertTrue(promise.findViewById(R.id.btn_promise).isSelected());
        waitForText(promise, R.id.peoples_num, "2人");
        waitForWall(promise, "Hal Bo ");
        // The saved row is found by account id, and it carries the profile nickname and isShow
        // true.
        JSONObject saved = find("UserPromise", "{'user_id':'" + hal.id + "'}").getJSONObject(0);
        assertEquals("Hal", saved.getString("nickname"));
        assertEquals(Boolean.TRUE, saved.getBoolean("isShow"));

        // opened again, it shows that I joined
        final PromiseActivity again = Robolectric.buildActivity(PromiseActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.findViewById(R.id.btn_promise).isSelected();
            }
        });
    }

    @Test
    public void donatingRecordsThePledgeAndUpdatesCountAndWall() throws Exception {
        avos("delete/UserDonate", "{'limit':1000}");
        ReplacementServer.Account ivy = withProfile(signUp("13900100111", "secret1"), "Ivy");
        logIn("13900100111", "secret1");

        DonateActivity donate = (DonateActivity) openFixedCard(1, DonateActivity.class);
        // Donations start at 0. Choosing the 10 amount in the sheet shows the thanks toast at
        // once, then the count becomes 1 and the wall shows Ivy.
        waitForText(donate, R.id.donate_num, "0次");
        donate.findViewById(R.id.btn_donate).performClick();
        chooseInSheet("选择捐助金额", "10元");
        assertEquals("感谢你的捐助！", ShadowToast.getTextOfLatestToast());
        waitForText(donate, R.id.donate_num, "1次");
        waitForWall(donate, "Ivy ");
        // The pledge lands in Money_Donate, not in the cleared UserDonate class, with the amount
        // as the string "10" and the status pledged.
        JSONObject pledge = find("Money_Donate", "{'user_id':'" + ivy.id + "'}").getJSONObject(0);
        assertEquals("10", pledge.getString("donateMoney"));
        assertEquals("pledged", pledge.getString("status"));
    }

    @Test
    public void guestsGetTheLoginSheetAndEachWallKeepsItsOwnPeople() throws Exception {
        avos("delete/UserPromise", "{'limit':1000}");
        avos("delete/UserDonate", "{'limit':1000}");
        // Bo is seeded only among promises, so the donate wall must stay empty: each wall lists
        // only its own class's people. No user logs in, so both screens act for a guest.
        avos("classes/UserPromise", "{'isShow':true,'user_id':'x1','nickname':'Bo','userAvator':''}");
        splashDone();
        // a slow network: the promise screen is left before its answers come
        final CountDownLatch slow = holdNetworkThread();
        DonateActivity donate;
        try {
            ActivityController<PromiseActivity> left = Robolectric.buildActivity(PromiseActivity.class).setup();
            PromiseActivity promise = left.get();
            // As a guest, the join button opens a login sheet. Choosing login starts LoginActivity
            // and leaves the button unselected.
            promise.findViewById(R.id.btn_promise).performClick();
            chooseInSheet("加入改善同志交友环境计划，需要先登录哦", "登录");
            startNext(promise, LoginActivity.class);
            assertFalse(promise.findViewById(R.id.btn_promise).isSelected());
            // The promise screen is destroyed while its replies are still held, so those late
            // replies must not reach the donate screen opened next.
            left.pause().stop().destroy();
            donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
            donate.findViewById(R.id.btn_donate).performClick();
            chooseInSheet("捐助左左，需要先登录哦", "取消");
        } finally {
            slow.countDown();
        }
        // Once released, the donate screen's own replies give a count of 0 and an empty wall, not
        // Bo from the promise data.
        waitForText(donate, R.id.donate_num, "0次");
        networkDone();
        assertEquals("", wall(donate));
    }

    // -- helpers --

    /** Opens the discover page and taps the fixed card at the position (1 donate, 2 promise). */
    private static Activity openFixedCard(int position, Class<? extends Activity> expected) throws Exception {
        // Extra index 1 opens the main screen on its discover page. More than two list children
        // means the cards at positions 1 and 2 exist. startNext returns the activity started from
        // main, and the caller casts it.
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, new Intent().putExtra("index", 1)).setup().get();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_cards)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 2;
            }
        });
        list.getChildAt(position).findViewById(R.id.artical_pic_ramdon).performClick();
        return startNext(main, expected);
    }

    private static String wall(Activity a) {
        ViewGroup wall = (ViewGroup) a.findViewById(R.id.promised_friends);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < wall.getChildCount(); i++) {
            // Each entry is a ViewGroup whose child 1 is the name TextView. Two entries give "Hal
            // Bo ", and none gives "".
            s.append(((TextView) ((ViewGroup) wall.getChildAt(i)).getChildAt(1)).getText()).append(' ');
        }
        return s.toString();
    }

    private static void waitForWall(final Activity a, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The match is exact, so order and the trailing space both count.
                return expected.equals(wall(a));
            }
        });
    }

    private static JSONArray find(String cls, String where) throws Exception {
        // Posts a where clause to the store's query path for the class and returns its results
        // array. The where JSON is spliced in as given, single quotes included.
        return JSON.parseObject(avos("query/" + cls, "{'where':" + where + "}")).getJSONArray("results");
    }
}

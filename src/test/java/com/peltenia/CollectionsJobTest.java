/*
 * Drives the favourites screen and the visit-history screen against the replacement server under
 * Robolectric. Each test first seeds server state through call() as other clients, then logs in
 * and opens the screen through fromMine. It polls the asynchronously loaded lists with waitFor and
 * finally checks what the server recorded. Frames stay paused by the @Before step and are resumed
 * only where a long press needs them.
 */
package com.peltenia;

import static com.peltenia.FindFriendsJobTest.favour;
import static com.peltenia.FindFriendsJobTest.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.activity.HistoryActivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.RssActivity;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.ConfigService;
import com.peltenia.mobile.R;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class CollectionsJobTest extends AppTest {

    /** Frames only as the test advances the clock: the find-friends hint pulses for ever. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void favourites() throws Exception {
        final ReplacementServer.Account me = member("13700000901", "我");
        ReplacementServer.Account x = member("13700000902", "小西");
        final ReplacementServer.Account y = member("13700000903", "小叶");
        ReplacementServer.Account z = member("13700000904", "小紫");
        // z favours me before login, so z appears on the second page. After login, me favours x
        // and then y, and the first page lists them newest first, as the assertions below expect.
        call("POST", "/service/user/favors/", z.token, "{\"users\":[\"" + me.id + "\"]}");
        logIn(me.phone, me.password);
        call("POST", "/service/user/favors/", me.token, "{\"users\":[\"" + x.id + "\"]}");
        call("POST", "/service/user/favors/", me.token, "{\"users\":[\"" + y.id + "\"]}");

        // Page 0 of the pager holds my favourites and page 1 holds those who favoured me; both
        // load on their own, hence the wait on both child counts.
        RssActivity rss = (RssActivity) fromMine(R.id.rss_layout, RssActivity.class);
        final ListView mine = list(rss, 0);
        final ListView them = list(rss, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine.getChildCount() == 2 && them.getChildCount() == 1;
            }
        });
        assertEquals("小叶", name(mine, 0));
        assertEquals("小西", name(mine, 1));
        assertEquals("小紫", name(them, 0));

        // a long press on a favourite offers to unfavour it (and opens nothing), which takes the row away
        ShadowChoreographer.setPaused(false); // a long press needs the frames; no screen starts after it
        View row = mine.getChildAt(0).findViewById(R.id.itemlayout);
        long t = SystemClock.uptimeMillis();
        // The UP event reuses the downTime t, so both events form one gesture; holding past the
        // long-press timeout plus a 100 ms margin makes it a long press rather than a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
        // No started activity proves the long press did not also act as a tap that opens the
        // profile.
        assertNull(shadowOf(rss).getNextStartedActivity());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消收藏");
        idle(100);
        // getCount reads the adapter, so it holds even before the removed row's view is laid out
        // again.
        assertEquals(1, mine.getCount());
        // The server deletion runs after the row goes, so the test polls until y's favour reads
        // null; x's favour must survive, which shows only the pressed row was unfavoured.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favour(me.id, y.id) == null;
            }
        });
        assertFalse(favour(me.id, x.id) == null);
    }

    @Test
    public void visitHistory() throws Exception {
        final ReplacementServer.Account me = member("13700000911", "我");
        ReplacementServer.Account x = member("13700000912", "小西");
        ReplacementServer.Account z = member("13700000913", "小紫");
        // z fetches my profile with its own token, which the visitors page later shows; me
        // fetching x after login fills the visited page.
        call("GET", "/service/user/profile/", z.token, "object_id=" + me.id);
        logIn(me.phone, me.password);
        call("GET", "/service/user/profile/", me.token, "object_id=" + x.id);

        HistoryActivity history = (HistoryActivity) fromMine(R.id.access_history, HistoryActivity.class);
        final ListView visited = list(history, 0);
        final ListView visitors = list(history, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visited.getChildCount() == 1 && visitors.getChildCount() == 1;
            }
        });
        assertEquals("小西", name(visited, 0));
        assertEquals("小紫", name(visitors, 0));

        // "清空" clears the list on show, here and on the server
        clear(history, visited);
        assertEquals(1, visitors.getCount());
        // Every visit row owned by me must be marked as cleared on the server; with no matching
        // rows the loop asserts nothing.
        for (JSONObject v : server.records("visits")) {
            if (v.getIntValue("user_id") == me.id) {
                assertTrue(v.getBooleanValue("user_cleared"));
            }
        }
        // clear acts on the page on show, so the second tab is selected and given time to switch
        // before its visitors are cleared.
        history.findViewById(R.id.tab_name_2).performClick();
        idle(500);
        clear(history, visitors);
    }

    @Test
    public void listEndsAndFailures() throws Exception {
        ReplacementServer.Account me = member("13700000921", "我");
        ReplacementServer.Account x = member("13700000922", "小西");
        logIn(me.phone, me.password);
        call("POST", "/service/user/favors/", me.token, "{\"users\":[\"" + x.id + "\"]}");

        // one favourite and no one who favoured me: a pull-up past the one row is the end
        final RssActivity rss = (RssActivity) fromMine(R.id.rss_layout, RssActivity.class);
        final ListView mine = list(rss, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The end toast appears once the loaded page has nothing more, which is also the
                // signal that loading finished.
                return mine.getCount() == 1 && list(rss, 1) != null && "没有更多了...".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, list(rss, 1).getCount());
        // Resetting makes the next wait see only a toast raised by the pull below, not the one
        // from the first load.
        ShadowToast.reset();
        long t = SystemClock.uptimeMillis();
        // The ListView's parent is the pull-to-refresh container, which takes the gesture: down at
        // y 400 and up at y 10 is a 390 px drag upward, past the single row.
        View pull = (View) mine.getParent();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "没有更多了...".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, mine.getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // logged in on another device, this one is refused the history, and the loading goes away
        call("POST", "/service/user/login/", "", "{\"username\":\"" + me.phone + "\",\"password\":\"" + me.password + "\"}");
        fromMine(R.id.access_history, HistoryActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing() && "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // without the server the history cannot load either, and the loading goes away
        ConfigService.g().updateIP(FindFriendsJobTest.deadServer());
        fromMine(R.id.access_history, HistoryActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Clears the page on show through "清空" and its dialog. */
    private static void clear(HistoryActivity history, final ListView list) throws Exception {
        // The right-hand navigation text is the clear button; its dialog's right button confirms,
        // and only then does the list empty.
        history.findViewById(R.id.nav_text_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 0;
            }
        });
    }

    /** Opens the main screen on the mine tab and taps one of its rows. */
    static Activity fromMine(int row, Class<? extends Activity> expected) {
        // setup() takes the activity through create, start and resume; tab_name_3 is the mine tab,
        // and 500 ms of idle lets it switch before a row is tapped.
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        home.findViewById(R.id.tab_name_3).performClick();
        idle(500);
        home.findViewById(row).performClick();
        Activity next = startNext(home, expected);
        idle(100);
        return next;
    }

    /** The list of the screen's page. */
    static ListView list(BaseActivity activity, int page) {
        // Fragments made by a FragmentPagerAdapter are tagged "android:switcher:<pager
        // id>:<position>"; if the page has not been created, f is null and the next line throws.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return ((PullToRefreshListView) f.getView().findViewById(R.id.list_message)).getRefreshableView();
    }

    /**
     * row is a child index among the views on screen, not an adapter position.
     */
    static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.user_name)).getText().toString();
    }

    /** A call to the server as another client of the user holding the token makes it. */
    static void call(String method, String path, String token, String params) throws Exception {
        // For GET the params join the query after the token and "v=1.7", for example
        // "?token=abc&v=1.7&object_id=5"; any other method sends them as a UTF-8 body.
        boolean get = method.equals("GET");
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path + "?token=" + token + "&v=1.7"
                + (get ? "&" + params : "")).openConnection();
        c.setRequestMethod(method);
        if (!get) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
        }
        // Any status other than 200 fails the test at once; the body is then read to its end and
        // discarded so the exchange completes before the test goes on.
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        while (in.read() != -1) {
        }
        in.close();
    }
}

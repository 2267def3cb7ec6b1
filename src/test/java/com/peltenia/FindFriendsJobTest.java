/*
 * These Robolectric tests exercise the find-friends features against ReplacementServer. member()
 * seeds complete profiles, and publish() marks cards as recommended with rising timestamps, so the
 * order of the card deck is known. One test walks the home screen's one-card deck: favouring,
 * opening the user, advancing, and the end page. Another pages through the list on the test screen
 * and publishes the user's own card. A third points the app at a closed port and checks that
 * buttons and loading recover. Frames are paused before each test, settle() drains the business
 * thread's scheduled redraws, and assertions read server records such as favours and the
 * recommended flag.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.peltenia.activity.ChatActivityNew;
import com.peltenia.activity.DemoTestActivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.MyCardActivity;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.business.ConfigService;
import com.peltenia.business.model.CommonUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.activity.VipActivity;
import com.peltenia.mobile.R;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class FindFriendsJobTest extends AppTest {

    /** Frames only as the test advances the clock: the find-friends hint pulses for ever. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void oneCardAtATime() throws Exception {
        final ReplacementServer.Account me = member("13700000801", "我");
        final ReplacementServer.Account first = member("13700000802", "阿一");
        ReplacementServer.Account second = member("13700000803", "阿二");
        // second is published before first, so first gets the larger recommendedAt and is shown
        // first. Setting first's vipStatus also puts it in the recent-VIP line on the end page.
        publish(second);
        publish(first);
        first.vipStatus = 1;
        logIn(me.phone, me.password);
        final MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        waitFor(shows(home, R.id.username, "阿一"));
        // The card's detail fields are redrawn on the business thread, so they are read only after
        // settle().
        settle();
        // the newest card first, with its details and remaining/total
        assertEquals("程序员", text(home, R.id.jobname));
        assertEquals("北京", text(home, R.id.user_position));
        assertEquals("你好", text(home, R.id.content));
        assertTrue(text(home, R.id.user_decription).contains("175"));
        // remain_count reads "remaining/total", and on the first card both halves are equal.
        String[] count = text(home, R.id.remain_count).split("/");
        assertEquals(count[1], count[0]);

        // favour, then unfavour: the button waits for each reply
        final View collect = home.findViewById(R.id.collect_he);
        // The label flips at once, while the button stays disabled until the server replies. The
        // wait checks both the re-enabled button and the favour record on the server.
        collect.performClick();
        assertEquals("取消收藏", text(home, R.id.rss_he_textview));
        assertFalse(collect.isClickable());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collect.isClickable() && favour(me.id, first.id) != null;
            }
        });
        collect.performClick();
        assertEquals("收藏", text(home, R.id.rss_he_textview));
        assertFalse(collect.isClickable());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collect.isClickable() && favour(me.id, first.id) == null;
            }
        });

        // detail and chat open the shown user
        home.findViewById(R.id.detail_info_he).performClick();
        // next() takes started intents in order and checks each target class; both screens receive
        // first's id.
        assertEquals("" + first.id, next(home, UserHomeActivity.class).getStringExtra("uid"));
        home.findViewById(R.id.chathe).performClick();
        assertEquals("" + first.id, next(home, ChatActivityNew.class).getStringExtra("single_target_peerId"));

        // next: the first time only warns, then moves on to the following card
        home.findViewById(R.id.next_one).performClick();
        assertEquals("浏览下一个他，就再也不能回头了！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());
        home.findViewById(R.id.next_one).performClick();
        assertEquals("阿二", text(home, R.id.username));
        assertEquals((Integer.parseInt(count[0]) - 1) + "/" + count[1], text(home, R.id.remain_count));

        // past the last card the end page offers the member centre, with the recent VIPs
        for (int left = Integer.parseInt(count[0]) - 1; left > 0; left--) {
            home.findViewById(R.id.next_one).performClick();
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.find_frind_hint_relativelayout).getVisibility());
        waitFor(shows(home, R.id.vip_list_text, "阿一 刚刚开通了VIP"));
        // In the end page, the left button opens VipActivity and the right one opens a chat
        // carrying the recommend-me action.
        home.findViewById(R.id.end_container).findViewById(R.id.left_btn).performClick();
        next(home, VipActivity.class);
        home.findViewById(R.id.end_container).findViewById(R.id.right_btn).performClick();
        Intent recommend = next(home, ChatActivityNew.class);
        assertEquals("ACTION_RECOMMAND_ME", recommend.getStringExtra("action"));
    }

    @Test
    public void listAndMyCard() throws Exception {
        final ReplacementServer.Account me = member("13700000811", "卡片");
        member("13700000812", "邻居");
        // Twenty-one more users (i from 10 to 30) give the paged list more rows to fetch.
        for (int i = 10; i < 31; i++) {
            signUp("137000008" + i + "0", "pw");
        }
        logIn(me.phone, me.password);
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        idle(500);
        DemoTestActivity demo = testScreen(home);
        final PullToRefreshListView list = (PullToRefreshListView) demo.findViewById(R.id.list_find_friends);
        final ListAdapter adapter = list.getRefreshableView().getAdapter();
        // Row 0 is the my-card top row, so a count above 1 means users have arrived. For the same
        // reason, the check below starts at row 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() > 1;
            }
        });

        // pages follow each other up to "没有更多了", with every other user listed once
        Set<String> seen = new HashSet<String>();
        // Pulls page after page until the end toast appears. One more pull must then add no rows.
        while (!"没有更多了".equals(ShadowToast.getTextOfLatestToast())) {
            pullUp(list);
        }
        int rows = adapter.getCount();
        pullUp(list);
        assertEquals(rows, adapter.getCount());
        for (int i = 1; i < rows; i++) {
            // seen.add returns false on a repeat, so each listed user appears once.
            assertTrue(seen.add(((CommonUser) adapter.getItem(i)).user_id));
        }
        assertTrue(seen.contains("" + server.account("13700000812").id));
        assertFalse(seen.contains("" + me.id));

        // the top row leads to my card, which publishes it
        list.getRefreshableView().setSelection(0);
        idle(100);
        list.getRefreshableView().getChildAt(0).findViewById(R.id.top_text).performClick();
        final MyCardActivity card = startNext(demo, MyCardActivity.class);
        waitFor(shows(card, R.id.name, "卡片"));
        // Publishing sets the account's recommended flag on the server and closes the card with a
        // toast.
        card.findViewById(R.id.btn_publish).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.isFinishing();
            }
        });
        assertTrue(me.recommended);
        assertEquals("卡片更新了，刷新看看吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheServer() throws Exception {
        ReplacementServer.Account me = member("13700000821", "我");
        publish(member("13700000822", "阿三"));
        logIn(me.phone, me.password);
        final MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        waitFor(shows(home, R.id.username, "阿三"));
        // the button comes back, unselected, when the favour cannot be sent
        settle();
        // The card has already loaded from the live server; only requests made after this go to
        // the closed port.
        ConfigService.g().updateIP(deadServer());
        final View collect = home.findViewById(R.id.collect_he);
        collect.performClick();
        // When the favour request fails, the button is re-enabled and the label goes back to 收藏他.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collect.isClickable();
            }
        });
        assertEquals("收藏他", text(home, R.id.rss_he_textview));

        // my card's loading ends though its profile cannot be fetched
        DemoTestActivity demo = testScreen(home);
        idle(100);
        ListView list = ((PullToRefreshListView) demo.findViewById(R.id.list_find_friends)).getRefreshableView();
        // A freshly opened list is already at the top, so child 0 is the top row.
        list.getChildAt(0).findViewById(R.id.top_text).performClick();
        MyCardActivity card = startNext(demo, MyCardActivity.class);
        // The loading dialog must close even though the profile fetch fails.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // with no profile at hand the card is incomplete, and publishing is refused
        card.findViewById(R.id.btn_publish).performClick();
        assertEquals("卡片资料不全，请修改卡片完善资料后再试~", ShadowToast.getTextOfLatestToast());
        assertFalse(me.recommended);
    }

    /** The test screen ("功能测试") from the home menu; it holds the find-friends list. */
    static DemoTestActivity testScreen(MainHomeActivity home) {
        // The test screen is reached through the action bar's popup menu item menu_test.
        home.findViewById(R.id.actionbar_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_test, 0);
        return startNext(home, DemoTestActivity.class);
    }

    /** Lets the business thread run what it has scheduled (the card's redraws), then the UI its posts. */
    static void settle() throws Exception {
        // A one-element array lets the anonymous Runnable set a flag the waiting Callable can
        // read.
        final boolean[] done = new boolean[1];
        // Handler messages run in due-time order, so this marker runs only after everything the
        // business thread scheduled to run within 300ms. idle(100) then lets the UI run what those
        // tasks posted.
        ZozoHandlerThreadFactory.getBusinessThread().postDelayed(new Runnable() {
            @Override
            public void run() {
                done[0] = true;
            }
        }, 300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        idle(100);
    }

    /** The address of a port on which nothing listens. */
    static String deadServer() throws Exception {
        // Port 0 asks the system for a free port. Once the socket is closed, nothing listens
        // there, so connections to the address fail.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Scrolls the list to its end and pulls up past it, then waits for more rows or "没有更多了". */
    private static void pullUp(PullToRefreshListView list) throws Exception {
        final ListView view = list.getRefreshableView();
        final int rows = view.getCount();
        // Selecting the last row puts the list at its end, which the pull-up needs.
        view.setSelection(rows - 1);
        idle(100);
        // Clearing toasts keeps an earlier 没有更多了 from ending the wait below.
        ShadowToast.reset();
        long t = SystemClock.uptimeMillis();
        // A down at y=400 and an up at y=10, 100ms later, make an upward drag of 390 pixels past
        // the list's end.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getCount() > rows || "没有更多了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        idle(300);
    }

    /** Signs a user up with a complete profile, as the profile editor would leave it. */
    static ReplacementServer.Account member(String phone, String alias) throws Exception {
        // The password "pw" + phone is stored on the account, and logIn reads it back from there.
        ReplacementServer.Account a = signUp(phone, "pw" + phone);
        a.profile.put("useralias", alias);
        a.profile.put("avatar_url", server.getUrl() + "/files/" + phone + ".jpg");
        a.profile.put("position", "程序员");
        a.profile.put("residence", "北京");
        a.profile.put("introduction", "你好");
        a.profile.put("soliloquy", "慢慢来");
        a.profile.put("height", "175");
        a.profile.put("sexual_orientation", "1");
        return a;
    }

    /**
     * Shared by all tests in the class. Each publish increments it first, so every later card is
     * newer.
     */
    private static long lastCard = 3000000000L;

    /** Publishes the user's card on the server, newer than every card before. */
    static void publish(ReplacementServer.Account a) {
        a.recommended = true;
        a.recommendedAt = ++lastCard;
    }

    /**
     * Scans the server's favours records and returns the first one from user to object, or null if
     * none matches.
     */
    static JSONObject favour(int user, int object) {
        for (JSONObject f : server.records("favours")) {
            if (f.getIntValue("user_id") == user && f.getIntValue("object_id") == object) {
                return f;
            }
        }
        return null;
    }

    /** Whether the activity's text view shows the text (once the view is there). */
    static Callable<Boolean> shows(final android.app.Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view may not be inflated yet, so a null view counts as not showing rather
                // than throwing.
                return activity.findViewById(id) != null && text(activity, id).equals(text);
            }
        };
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent of the screen the activity started last, which must be the given one. */
    static Intent next(android.app.Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls check started
        // screens in order.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return it;
    }
}

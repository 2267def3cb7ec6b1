/*
 * Drives the main screen against the test server: its tabs and pager, its two unread badges, the
 * "index" extra, and each item of the popup home menu. Chat messages are posted to the server's
 * chat relay as if sent by another user, so the badges update as they would for a real incoming
 * message. The choose helper opens the menu from its button and triggers one item; the message
 * helper builds the relay's JSON, with the body serialised and then hex-encoded. Feedback, shares
 * and version records are read back from the server to confirm what the menu items sent.
 */
package com.peltenia;

import static com.peltenia.CollectionsJobTest.call;
import static com.peltenia.DiscoverJobTest.count;
import static com.peltenia.DiscoverJobTest.put;
import static com.peltenia.FindFriendsJobTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltenia.activity.AboutUsActivity;
import com.peltenia.activity.DemoTestActivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.passwd.activity.ResetPasswordActivity;
import com.peltenia.app.util.HexUtil;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LogoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MainScreenJobTest extends AppTest {

    /** Frames only as the test advances the clock: the find-friends hint pulses for ever. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void tabsBadgesIndexAndMenu() throws Exception {
        signUp("13700000701", "pw0701");
        int peer = signUp("13700000702", "pw0702").id;
        logIn("13700000701", "pw0701");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idle(3500);
        // Building the main screen from the logo screen's next intent keeps whatever extras the
        // logo screen put on it, and the controller is kept so that a new intent can be delivered
        // later.
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class,
                shadowOf(logo).getNextStartedActivity()).setup();
        final MainHomeActivity home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // At start the pager shows page 0 and the first tab's label is selected.
        assertTrue(home.findViewById(R.id.tab_name_1).isSelected());

        home.findViewById(R.id.tab_name_3).performClick();
        idle(500);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.tab_name_3).isSelected());
        // Paging directly to 1 selects tab_name_1_1, so the tab labels follow the pager as well as
        // clicks.
        pager.setCurrentItem(1);
        idle(500);
        assertTrue(home.findViewById(R.id.tab_name_1_1).isSelected());

        // a message and an anonymous one from another user light the two badges
        final TextView unread = (TextView) home.findViewById(R.id.unread_count);
        final TextView unreadDiscover = (TextView) home.findViewById(R.id.unread_count_discover);
        assertEquals(View.GONE, unread.getVisibility());
        int me = server.account("13700000701").id;
        // The peer is registered with the relay before it sends, using the same password "p" that
        // message puts in every message.
        call("POST", "/chat/register", "", "{\"user\":\"" + peer + "\",\"password\":\"p\"}");
        call("POST", "/chat/send", "", message(peer, me, "m701", ""));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unread.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1", unread.getText().toString());
        // The anonymous attribute sends this second message to the discover badge instead of the
        // chat badge.
        call("POST", "/chat/send", "", message(peer, me, "m702", ",\"anonymous\":1"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unreadDiscover.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1", unreadDiscover.getText().toString());

        // "index" brings a tab to the front of the open screen; the menu key opens the home menu
        controller.newIntent(new Intent(home, MainHomeActivity.class).putExtra("index", 2));
        assertEquals(2, pager.getCurrentItem());
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
    }

    @Test
    public void homeMenu() throws Exception {
        signUp("13700000711", "pw0711");
        logIn("13700000711", "pw0711");
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        idle(500);
        // Clearing the started activities drops anything queued during setup, so later checks of
        // the next started activity see only what a menu item started.
        shadowOf(home).clearNextStartedActivities();

        // the ring goes off and on again
        assertTrue(LocalConfig.getMessageRing());
        choose(home, R.id.menu_ring_tips);
        assertFalse(LocalConfig.getMessageRing());
        choose(home, R.id.menu_ring_tips);
        assertTrue(LocalConfig.getMessageRing());

        // The confirming toast appears only after some work, so the test waits for its text
        // instead of checking at once.
        choose(home, R.id.menu_clearcache);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "缓存已清除".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // about: the version and the answer of the update check, with no newer version published
        choose(home, R.id.menu_about_us);
        AboutUsActivity about = startNext(home, AboutUsActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.version_name)).getText().toString().startsWith("V "));
        waitFor(shows(about, R.id.about_version_new, "当前已是最新版"));
        // then with one
        put("AppVersion", "{'version':'1.8','versionCode':18,'updateLog':'更快的聊天','path':'http://127.0.0.1/zozo-1.8.apk'}");
        choose(home, R.id.menu_about_us);
        about = startNext(home, AboutUsActivity.class);
        waitFor(shows(about, R.id.about_version_new, "有新版本可用"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.image_has_new).getVisibility());
        // Tapping the new-version row opens a dialog whose message is the updateLog of the
        // published record.
        about.findViewById(R.id.layout_new_version).performClick();
        assertEquals("更快的聊天", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // sharing the app hands a text to the chooser and counts as a share on the server
        choose(home, R.id.menu_share);
        // The share goes through a chooser, which wraps the real send intent in EXTRA_INTENT, so
        // the action is read from there.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        final int me = server.account("13700000711").id;
        // The share is recorded on the server apart from the chooser, so the test waits until a
        // shares record for this user appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JSONObject share : server.records("shares")) {
                    if (share.getIntValue("user_id") == me) {
                        return true;
                    }
                }
                return false;
            }
        });

        choose(home, R.id.menu_reset_pwd);
        startNext(home, ResetPasswordActivity.class);
        // choose also asserts that each item is visible, so these last two picks also check that
        // the items are shown.
        choose(home, R.id.menu_test);
        startNext(home, DemoTestActivity.class);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        signUp("13700000721", "pw0721");
        logIn("13700000721", "pw0721");
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        idle(500);
        // an empty text is not sent
        choose(home, R.id.menu_feedback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the text still empty, the positive button only shows a toast, and the dialog
        // staying open shows it was not dismissed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // a written one lands on the server
        choose(home, R.id.menu_feedback);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("希望能按城市找朋友");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // With the empty filter and with the content as filter both counts are 1, so the only
        // record is the written one and the empty attempt sent nothing.
        assertEquals(1, count("Feedback", "{}"));
        assertEquals(1, count("Feedback", "{'content':'希望能按城市找朋友'}"));
    }

    /** Opens the home menu with its button and picks an item. */
    private static void choose(MainHomeActivity home, int item) {
        home.findViewById(R.id.actionbar_menu).performClick();
        // Asserting visibility first makes a hidden item fail here rather than be triggered
        // anyway.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item).isVisible());
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        // Advancing 100 ms lets work the item posts run before the caller checks the result.
        idle(100);
    }

    /** A message between two users as the relay carries it, its text in the app's format. */
    private static String message(int from, int to, String id, String attributes) {
        // The body is the app's message object with its text set, serialised to JSON and
        // hex-encoded by HexUtil. Because attributes is spliced in after the version, it must be
        // empty or begin with a comma.
        ZoZoChatMessage body = new ZoZoChatMessage();
        body.setMessageContent("你好");
        // For example, an empty attributes gives {"version":"v1"}, and ",\"anonymous\":1" gives
        // {"version":"v1","anonymous":1}.
        return "{\"user\":\"" + from + "\",\"password\":\"p\",\"msg\":{\"msgId\":\"" + id + "\",\"from\":\"" + from
                + "\",\"to\":\"" + to + "\",\"time\":" + System.currentTimeMillis()
                + ",\"type\":\"TXT\",\"body\":\"" + HexUtil.String2HexString(JSON.toJSONString(body)) + "\",\"attributes\":{\"version\":\"v1\"" + attributes + "}}}";
    }
}

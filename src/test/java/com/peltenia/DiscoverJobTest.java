/*
 * Drives the discover feed, the article page, likes and comments against the replacement server,
 * seeding records through its /avos/ endpoints with put. Tests log in, build activities with
 * Robolectric and poll with the waitFor helpers, because loading and saving run on the app's
 * network thread. networkDone and holdNetworkThread order the test against that thread. rows and
 * waitForRows skip three leading adapter items when the adapter is a CardAdapter, so the counts
 * passed in cover only seeded cards or comments. What the app saved is checked with count queries
 * on the server.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.activity.CommentFovarActivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.WebViewActivity;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CardInfo;
import com.peltenia.event.CommonEvent;
import com.peltenia.fragments.adapter.CardAdapter;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** J18: the discover feed of articles an operator put in the object store, likes and comments. */
public class DiscoverJobTest extends AppTest {

    @Test
    public void feedShowsTheCardsAndOpensAnArticleToLikeAndShare() throws Exception {
        // Cards left by other tests would otherwise join the feed and change the order.
        clearFeed();
        final String high = put("DiscoverCard", "{'isShow':true,'score':9,'title':'High','content':'About','jumpURL':'http://example.org/high'}");
        put("DiscoverCard", "{'isShow':true,'score':5,'title':'Low','jumpURL':'http://example.org/low'}");
        // A hidden card with the highest score must stay out of the feed; the shown ones are
        // ordered by score, so High (9) comes before Low (5).
        put("DiscoverCard", "{'isShow':false,'score':20,'title':'Hidden'}");
        // The local card matches Ann's residence and shows only after the refresh below, once the
        // user's place is known.
        put("DiscoverCard_Local", "{'isShow':true,'location':'广东 深圳','title':'Local','jumpURL':'http://example.org/local'}");
        put("CommentWeb", "{'isShow':true,'artical_id':'" + high + "','content':'First','nickname':'Bo'}");
        final ReplacementServer.Account ann = withProfile(signUp("13900100001", "secret1"), "Ann");
        ann.profile.put("residence", "广东 深圳");
        logIn("13900100001", "secret1");

        // The "index" extra of 1 opens the main screen on the discover tab.
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, new Intent().putExtra("index", 1)).setup().get();
        final PullToRefreshListView cards = (PullToRefreshListView) main.findViewById(R.id.list_cards);
        waitForRows(cards, 2, "High Low ");
        // the user's place is known once the Mine tab read the profile; a pull down puts the local card first
        main.findViewById(R.id.tab_name_3).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "广东 深圳".equals(LoginService.getInsetense().getUserFrom());
            }
        });
        main.findViewById(R.id.tab_name_1_1).performClick();
        pull(cards, 300);
        waitForRows(cards, 3, "Local High Low ");

        ListView list = cards.getRefreshableView();
        // With three fixed cards ahead of Local, High and Low, adapter position 4 is High, which
        // the next click and asserts expect as the first visible child.
        list.setSelection(4);
        idle(100);
        list.getChildAt(0).findViewById(R.id.container_artical).performClick();
        ActivityController<WebViewActivity> page = next(main, WebViewActivity.class);
        final WebViewActivity web = page.get();
        assertTrue(texts(web.getWindow().getDecorView()).contains("High"));
        assertEquals("http://example.org/high", shadowOf((WebView) web.findViewById(R.id.web_disclaimer)).getLastLoadedUrl());
        // The comment count loads asynchronously, while the like count updates as soon as the like
        // is tapped.
        waitForText(web, R.id.count_comment, "1 评论");
        web.findViewById(R.id.btn_like_layout).performClick();
        assertEquals("1 赞", text(web, R.id.textview_like));
        web.findViewById(R.id.comment_layout).performClick();
        waitForRows(startNext(web, CommentFovarActivity.class).findViewById(R.id.list_message), 1, "Bo First ");

        web.findViewById(R.id.btn_web_share).performClick();
        // Sharing starts a chooser whose wrapped intent carries text holding the card's jumpURL.
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("http://example.org/high"));

        // the like is saved on leaving
        page.pause();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Exactly one shown like must exist for this card and user.
                return count("UserLike", "{'artical_id':'" + high + "','user_id':'" + ann.id + "','isShow':true}") == 1;
            }
        });
    }

    @Test
    public void commentsListOldestFirstAndANewOneReachesAnotherUser() throws Exception {
        // The card is hidden from the feed, but its comments are still reached by its id.
        final String card = put("DiscoverCard", "{'isShow':false,'title':'Commented'}");
        put("CommentWeb", "{'isShow':true,'artical_id':'" + card + "','content':'One','nickname':'Bo'}");
        put("CommentWeb", "{'isShow':true,'artical_id':'" + card + "','content':'Two','nickname':'Cy'}");
        ReplacementServer.Account ann = withProfile(signUp("13900100011", "secret1"), "Ann");
        withProfile(signUp("13900100012", "secret1"), "Eve");
        logIn("13900100011", "secret1");

        CommentFovarActivity comments = openComments(card);
        waitForRows(comments.findViewById(R.id.list_message), 2, "Bo One Cy Two ");
        ((EditText) comments.findViewById(R.id.chat_edit)).setText("Three");
        comments.findViewById(R.id.btn_send).performClick();
        // This is checked without waiting: the sent comment is appended to the list at once,
        // before the server has saved it.
        assertEquals("Bo One Cy Two Ann Three ", rows(comments.findViewById(R.id.list_message)));
        final String mine = "{'artical_id':'" + card + "','content':'Three','nickname':'Ann','user_id':'" + ann.id + "'}";
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return count("CommentWeb", mine) == 1;
            }
        });

        // The second user must see Ann's comment as loaded from the server, not as a local append.
        logIn("13900100012", "secret1");
        CommentFovarActivity other = openComments(card);
        waitForRows(other.findViewById(R.id.list_message), 3, "Bo One Cy Two Ann Three ");
        // pull up loads what came since, then says there is no more
        put("CommentWeb", "{'isShow':true,'artical_id':'" + card + "','content':'Four','nickname':'Di'}");
        // A negative dy is an upward drag at the end of the list, which asks for the comments
        // added since the first page.
        pull(other.findViewById(R.id.list_message), -300);
        waitForRows(other.findViewById(R.id.list_message), 4, "Bo One Cy Two Ann Three Di Four ");
        pull(other.findViewById(R.id.list_message), -300);
        waitForToast("呃...没有更多评论了");

        // opened without a card there is nothing to comment on
        CommentFovarActivity none = Robolectric.buildActivity(CommentFovarActivity.class).setup().get();
        assertEquals(View.GONE, none.findViewById(R.id.chat_layout).getVisibility());
    }

    @Test
    public void pullUpLoadsTheNextCardsThenSaysThereAreNoMore() throws Exception {
        clearFeed();
        // Scores 12 down to 1, so the score order matches the titles C12 to C1.
        for (int i = 12; i >= 1; i--) {
            put("DiscoverCard", "{'isShow':true,'score':" + i + ",'title':'C" + i + "'}");
        }
        splashDone();
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, new Intent().putExtra("index", 1)).setup().get();
        View cards = main.findViewById(R.id.list_cards);
        // The first page holds ten cards; the second pull-up brings the last two.
        waitForRows(cards, 10, "C12 C11 C10 C9 C8 C7 C6 C5 C4 C3 ");
        pull(cards, -300);
        waitForRows(cards, 12, "C12 C11 C10 C9 C8 C7 C6 C5 C4 C3 C2 C1 ");
        pull(cards, -300);
        waitForToast("呃...没有更多文章了");
        // 15 is the 12 cards plus the three fixed cards.
        assertEquals(15, ((PullToRefreshListView) cards).getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void likesCountThreeEachAndAnUnlikeIsSavedOnLeaving() throws Exception {
        final String card = put("DiscoverCard", "{'isShow':false,'title':'Liked','jumpURL':'http://example.org/liked'}");
        // Two likes by other users already exist; the page shows each like as three, so 2 likes
        // read "6 赞".
        put("UserLike", "{'isShow':true,'artical_id':'" + card + "','user_id':'x1'}");
        put("UserLike", "{'isShow':true,'artical_id':'" + card + "','user_id':'x2'}");
        withProfile(signUp("13900100021", "secret1"), "Fay");
        logIn("13900100021", "secret1");
        CardInfo info = new CardInfo();
        info.card_id = card;
        info.jumpURL = "http://example.org/liked";

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("cardinfo", info)).setup();
        waitForText(page.get(), R.id.textview_like, "6 赞");
        // The tap should come after the page's queued loading work has run on the network thread.
        networkDone();
        page.get().findViewById(R.id.btn_like_layout).performClick();
        assertEquals("7 赞", text(page.get(), R.id.textview_like));
        // Created before the activity is destroyed, so the events raised by the save are recorded;
        // type 170 with isSuc set is the one waited for below.
        final Events saved = new Events();
        page.pause().stop().destroy();
        waitForLikes(card, 3);
        // the saved like is reported as done
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (saved.seen) {
                    for (CommonEvent ev : saved.seen) {
                        if (ev.type == 170 && ev.isSuc) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        saved.stop();

        page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("cardinfo", info)).setup();
        // Now three likes are stored, one of them Fay's, and her tap takes her like away, which
        // leaves two stored likes once the page is paused.
        waitForText(page.get(), R.id.textview_like, "9 赞");
        networkDone();
        page.get().findViewById(R.id.btn_like_layout).performClick();
        assertEquals("8 赞", text(page.get(), R.id.textview_like));
        page.pause();
        waitForLikes(card, 2);
    }

    @Test
    public void guestsGetTheLoginSheetAndUsersWithoutAProfileTheSetUpSheet() throws Exception {
        String card = put("DiscoverCard", "{'isShow':false,'title':'Guest','jumpURL':'http://example.org/guest'}");
        splashDone();
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, new Intent().putExtra("index", 1)).setup().get();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_cards)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0 && "请先登录".equals(text(list.getChildAt(0), R.id.btn_enter_chat));
            }
        });
        list.getChildAt(0).findViewById(R.id.btn_enter_chat).performClick();
        chooseInSheet("咳咳，登录了才能聊天哦~", "登录");
        startNext(main, LoginActivity.class);

        // a guest's like is not saved on leaving
        CardInfo info = new CardInfo();
        info.card_id = card;
        info.jumpURL = "http://example.org/guest";
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("cardinfo", info)).setup();
        page.get().findViewById(R.id.btn_like_layout).performClick();
        page.pause();
        // The wait lets any save queued by the pause run before the count, so a zero really means
        // nothing was saved.
        networkDone();
        assertEquals(0, count("UserLike", "{'artical_id':'" + card + "'}"));

        CommentFovarActivity comments = openComments(card);
        touch(comments.findViewById(R.id.chat_edit));
        chooseInSheet("咳咳，您还未登录，左左不知道您是谁", "注册");
        startNext(comments, RegisterActivity.class);

        // This account gets no profile, so touching the input brings up the set-up sheet instead
        // of the login one.
        signUp("13900100031", "secret1");
        logIn("13900100031", "secret1");
        comments = openComments(card);
        touch(comments.findViewById(R.id.chat_edit));
        chooseInSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦", "去设置");
        assertEquals(1212, shadowOf(comments).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void aCommentSentBeforeTheListHasLoadedIsShownAndSaved() throws Exception {
        final String card = put("DiscoverCard", "{'isShow':false,'title':'Slow'}");
        withProfile(signUp("13900100041", "secret1"), "Gus");
        logIn("13900100041", "secret1");
        // a slow network: the list's first page has not come back yet
        final CountDownLatch slow = holdNetworkThread();
        CommentFovarActivity comments;
        try {
            comments = openComments(card);
            ((EditText) comments.findViewById(R.id.chat_edit)).setText("Early");
            comments.findViewById(R.id.btn_send).performClick();
        } finally {
            slow.countDown();
        }
        // The card has no stored comments, so the only row is the early one, kept after the
        // delayed first page came back.
        assertEquals("Gus Early ", rows(comments.findViewById(R.id.list_message)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return count("CommentWeb", "{'artical_id':'" + card + "','content':'Early'}") == 1;
            }
        });
    }

    // -- helpers --

    static ReplacementServer.Account withProfile(ReplacementServer.Account a, String name) {
        // Sets the alias and avatar on the account's profile map and returns the same account, so
        // it can wrap signUp directly.
        a.profile.put("useralias", name);
        a.profile.put("avatar_url", "http://example.org/" + a.id + ".jpg");
        return a;
    }

    static void touch(View v) {
        // A lone ACTION_DOWN is enough for the tests that use it; no UP event follows.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    /** The sheet on top shows the title; taps its button. */
    static void chooseInSheet(String title, String button) {
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // texts lists shown TextViews depth-first, so the title must be the first shown text in
        // the sheet.
        assertTrue(texts(sheet).startsWith(title + "\n"));
        assertTrue(click(sheet, button));
    }

    /**
     * Searches depth-first for the first TextView whose text equals text and returns its
     * performClick result; false when none matches.
     */
    static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void waitForLikes(final String card, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Counts every shown like on the card, whoever made it.
                return count("UserLike", "{'artical_id':'" + card + "','isShow':true}") == n;
            }
        });
    }

    /** Waits until the network thread has run what was queued on it. */
    static void networkDone() throws Exception {
        // The marker runs on the network thread only after the work posted before it, so the latch
        // reaching zero marks that point.
        final CountDownLatch done = new CountDownLatch(1);
        ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.getCount() == 0;
            }
        });
    }

    static CommentFovarActivity openComments(String card) {
        return Robolectric.buildActivity(CommentFovarActivity.class, new Intent().putExtra("card_id", card)).setup().get();
    }

    static void clearFeed() throws Exception {
        // Each call deletes up to 1000 records of that class.
        avos("delete/DiscoverCard", "{'limit':1000}");
        avos("delete/DiscoverCard_Local", "{'limit':1000}");
    }

    /** Stores an object as an operator does and returns its id. */
    static String put(String cls, String json) throws Exception {
        // The server's reply is JSON carrying the new record's objectId.
        return JSON.parseObject(avos("classes/" + cls, json)).getString("objectId");
    }

    static int count(String cls, String where) throws Exception {
        return JSON.parseObject(avos("count/" + cls, "{'where':" + where + "}")).getIntValue("count");
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST. Single quotes become double quotes, so
     * "{'limit':1000}" is sent as {"limit":1000}, and a value can hold no apostrophe. The whole
     * reply is returned as UTF-8 text.
     */
    static String avos(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/avos/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(json.replace('\'', '"').getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            text.write(b);
        }
        in.close();
        return text.toString("UTF-8");
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started intent must name the expected class; the activity is then built from that
        // same intent so its extras arrive.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** A finger drawn down (dy > 0) at the top or up (dy < 0) at the end of the list. */
    static void pull(View v, int dy) {
        ListView list = ((PullToRefreshListView) v).getRefreshableView();
        // The list is first scrolled to the top for a pull down or to the last item for a pull up,
        // and 300 ms of idle lets the scroll settle.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        idle(300);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        // Only DOWN and UP are sent, 20 ms apart; for dy = -300 the finger lifts at y -100.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
    }

    /** The texts of the list's rows after the fixed cards, as the adapter draws them. */
    static String rows(View pullList) {
        ListView list = ((PullToRefreshListView) pullList).getRefreshableView();
        StringBuilder s = new StringBuilder();
        // A CardAdapter starts at index 3, past the fixed cards. Each row is drawn fresh with
        // getView, so rows off screen count too.
        for (int i = list.getAdapter() instanceof CardAdapter ? 3 : 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.artical_title);
            // Card rows have an article title; any other row is read as a comment's name and
            // content. Every entry ends with a space, hence the trailing space in the expected
            // strings.
            s.append(title != null ? title.getText() + " " : text(row, R.id.name) + " " + text(row, R.id.content) + " ");
        }
        return s.toString();
    }

    /** Waits for the list to hold count rows after the fixed cards, then compares their texts. */
    static void waitForRows(final View pullList, final int count, String expected) throws Exception {
        final ListView list = ((PullToRefreshListView) pullList).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The three fixed cards are added to the expected count for a CardAdapter, and a
                // list with no adapter yet never matches.
                return list.getAdapter() != null && list.getAdapter().getCount() == count + (list.getAdapter() instanceof CardAdapter ? 3 : 0);
            }
        });
        assertEquals(expected, rows(pullList));
    }

    static void waitForText(final Activity a, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    static void waitForToast(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String texts(View v) {
        StringBuilder s = new StringBuilder();
        // Only TextViews on show are taken, each followed by a newline, parent before children.
        if (v instanceof TextView && v.isShown()) {
            s.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}

/*
 * Tests the user home page, UserHomeActivity, against the replacement server. One test signs up a
 * profile owner and a viewer, then opens the owner's page. It checks the loaded name, VIP badge,
 * blurred header, motto and profile rows, and that the visit is recorded. It also checks that the
 * photo wall, the favour toggle, the report sheet and the mail button each do their work. The
 * other test opens a user id the server does not know and checks that loading stops with a toast.
 * The page loads asynchronously, so each check that follows a request goes through waitFor.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltenia.activity.ChatActivityNew;
import com.peltenia.activity.HistoryActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.image.preview.PictureViewerActivity;
import com.peltenia.mobile.R;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** J10: a user's home page. */
public class UserHomeJobTest extends AppTest {

    @Test
    public void anotherUsersHomePage() throws Exception {
        // him owns the page; the fields put into his profile are the values the page is expected
        // to show.
        final ReplacementServer.Account him = signUp("13910000001", "secret1");
        him.profile.put("useralias", "阿伟");
        him.profile.put("height", "178cm");
        him.profile.put("soliloquy", "你好");
        String photo1 = server.getUrl() + "/files/p1.jpg";
        String photo2 = server.getUrl() + "/files/p2.jpg";
        // Both photo paths lie under the server url; the viewer check below expects them back in
        // this order.
        him.profile.put("images", new JSONArray(Arrays.<Object>asList(photo1, photo2)));
        // A 100 by 100 picture is uploaded, and its url becomes the avatar that the header is
        // built from.
        him.profile.put("avatar_url", PictureViewerJobTest.upload(PictureViewerJobTest.picture("avatar.jpg", 100, 100)));
        him.vipStatus = 1;
        final ReplacementServer.Account me = signUp("13910000002", "secret2");
        // Only me logs in, so the page is viewed by someone other than its owner, and the visit,
        // favour and report records are expected under me's id.
        logIn("13910000002", "secret2");

        final UserHomeActivity home = open(him.id);
        // The name is polled until the profile has arrived, before any other view is checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.name).equals("阿伟");
            }
        });
        assertEquals(View.VISIBLE, home.findViewById(R.id.vip_logo).getVisibility());
        // the header's background is the avatar blurred
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) home.findViewById(R.id.blur_after)).getDrawable() != null;
            }
        });
        assertEquals("你好", text(home, R.id.heart_text));
        assertEquals("178cm", rowValue(home, "身高"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_layout).getVisibility());
        // the visit is recorded
        assertTrue(has(server.records("visits"), me.id, him.id));

        // the photo wall opens the viewer at the tapped photo
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.photo_post_select_grid);
        // Child 1 is the second photo, so the viewer must start at position 1 and be given both
        // paths.
        grid.getChildAt(1).findViewById(R.id.qzone_sharealbum_avatar).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(PictureViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(Arrays.asList(photo1, photo2), viewer.getStringArrayListExtra("PhotoConst.PHOTO_PATHS"));

        // favour, then unfavour
        final View collect = home.findViewById(R.id.userhome_collect);
        collect.performClick();
        // Waits for the button to be clickable again as well as for the record, so the second
        // click below lands on a ready button.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return collect.isClickable() && has(server.records("favours"), me.id, him.id);
            }
        });
        assertEquals("取消收藏", text(home, R.id.rss_he_textview));
        collect.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return collect.isClickable() && !has(server.records("favours"), me.id, him.id);
            }
        });
        assertEquals("收藏", text(home, R.id.rss_he_textview));

        // report
        home.findViewById(R.id.userhome_more).performClick();
        // The more button opens a sheet; click finds the report entry in it by its text.
        click(ShadowDialog.getLatestDialog(), "举报");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return has(server.records("reports"), me.id, him.id);
            }
        });

        // message
        home.findViewById(R.id.userhome_mail).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivityNew.class.getName(), chat.getComponent().getClassName());
        // The peer id travels to the chat as a string, hence the concatenation with the empty
        // string.
        assertEquals("" + him.id, chat.getStringExtra("single_target_peerId"));
    }

    /** A page whose profile the server refuses stops loading and says why. */
    @Test
    public void failedProfileEndsLoading() throws Exception {
        signUp("13910000003", "secret3");
        logIn("13910000003", "secret3");
        // 99999 is an id that no signUp in this test created, so the server refuses the profile.
        open(99999);
        // Taken straight after open, so it is the loading dialog that the page shows while it
        // fetches.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "用户不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Gives the main looper 100 ms so the dismissal can run before isShowing is checked.
        idle(100);
        assertFalse(loading.isShowing());
    }

    static UserHomeActivity open(int uid) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
        // The page reads uid as a string extra, so the int is converted to a string first.
        it.putExtra("uid", "" + uid);
        return Robolectric.buildActivity(UserHomeActivity.class, it).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The profile row with the given label. */
    static View row(Activity a, String key) {
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.normal_profile_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's key view is compared with the label and the first match wins; no match
            // fails the test with an AssertionError instead of returning null.
            if (key.equals(((TextView) rows.getChildAt(i).findViewById(R.id.key)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    static String rowValue(Activity a, String key) {
        return ((TextView) row(a, key).findViewById(R.id.value)).getText().toString();
    }

    /**
     * True when any record carries both ids; fastjson's getIntValue gives 0 for a missing field,
     * so a record without one never matches a real id.
     */
    static boolean has(List<JSONObject> records, int user, int object) {
        for (JSONObject r : records) {
            if (r.getIntValue("user_id") == user && r.getIntValue("object_id") == object) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the button with the given text in a sheet or dialog. */
    static void click(Dialog dialog, String label) {
        // The search starts at the decor view, so it covers whatever layout the sheet or dialog
        // has inflated.
        View button = find(dialog.getWindow().getDecorView(), label);
        // The label serves as the failure message, naming the button that was not found.
        assertTrue(label, button != null);
        button.performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the label, or null;
     * Buttons match too, since they are TextViews.
     */
    static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

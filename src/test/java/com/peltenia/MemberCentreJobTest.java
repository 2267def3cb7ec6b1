/*
 * Checks the member centre page for a VIP user. It shows the membership end date and the
 * statistics, copies or shares the invite code from its dialog, and marks the share once the
 * server has recorded it and the page resumes. One extra account is signed up with this user's
 * invite code as its refer value, so the page reports one invite.
 */
package com.peltenia;

import static com.peltenia.CollectionsJobTest.call;
import static com.peltenia.FindFriendsJobTest.member;
import static com.peltenia.FindFriendsJobTest.shows;
import static com.peltenia.FindFriendsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.VipActivity;
import com.peltenia.mobile.R;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MemberCentreJobTest extends AppTest {

    /** Frames only as the test advances the clock: the find-friends hint pulses for ever. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void statisticsInviteAndShare() throws Exception {
        final ReplacementServer.Account me = member("13700001001", "会员");
        // Status 1 with a due date makes this a member whose end date the page shows.
        me.vipStatus = 1;
        me.vipDue = "2030-01-01";
        // Signing up a second account with refer set to this user's code gives the single invite
        // the page later shows as 1/24.
        call("POST", "/service/user/signup/", "", "{\"username\":\"13700001002\",\"password\":\"pw\",\"refer\":\"" + me.inviteCode + "\"}");
        logIn(me.phone, me.password);
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        home.findViewById(R.id.tab_name_3).performClick();
        idle(500);
        home.findViewById(R.id.membership).performClick();
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        final VipActivity vip = controller.get();
        waitFor(shows(vip, R.id.date_of_vip, "2030-01-01"));
        // the page opens on its statistics: the status row lies inside the window (after a frame)
        idle(100);
        int[] at = new int[2];
        ((View) vip.findViewById(R.id.date_of_vip).getParent()).getLocationInWindow(at);
        // at[1] is the row's vertical position in the window; a value beyond the window height
        // would mean the page did not open on its statistics.
        assertTrue(at[1] < vip.getWindow().getDecorView().getHeight());
        // signed up and logged in today: 4 of the 5 login days to go; one friend invited; no share yet
        assertEquals("还需4天", text(vip, R.id.days_to_getvip));
        assertEquals("1/24", text(vip, R.id.invite_times));
        assertEquals(View.GONE, vip.findViewById(R.id.vip_checked).getVisibility());

        // the invite dialog copies the code, or shares it
        vip.findViewById(R.id.invite_friends).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) vip.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me.inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        vip.findViewById(R.id.invite_friends).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        // The chooser wraps the send intent in EXTRA_INTENT, and its text must carry the invite
        // code.
        Intent send = shadowOf(vip).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(me.inviteCode));

        // back from sharing (once the server has the share), the share is marked
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.records("shares").isEmpty();
            }
        });
        // Pausing and then resuming acts as the return from the share chooser; the check mark is
        // expected only after it.
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vip.findViewById(R.id.vip_checked).getVisibility() == View.VISIBLE;
            }
        });
    }
}

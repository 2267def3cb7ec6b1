/*
 * Checks two screens that the app opens by explicit intent: each intent must resolve to a declared
 * activity, the blacklist screen must build with its title and an empty list, and the middle
 * screen must show its version view and start the login screen. Robolectric's setup runs creation,
 * start and resume before any assertion.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.activity.BlackListAcitvity;
import com.peltenia.activity.MiddleAcivity;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IntentScreensJobTest extends AppTest {

    @Test
    public void blacklistAndMiddle() {
        Intent black = new Intent(RuntimeEnvironment.getApplication(), BlackListAcitvity.class);
        // A null result from resolveActivity means no matching activity is declared for the
        // package, so a missing declaration is caught before the screen is built.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(black, 0));
        BlackListAcitvity blackList = Robolectric.buildActivity(BlackListAcitvity.class, black).setup().get();
        idle(500);
        assertEquals("黑名单", FindFriendsJobTest.text(blackList, R.id.nav_text_padding_left));
        ListView list = ((PullToRefreshListView) blackList.findViewById(R.id.list_message)).getRefreshableView();
        // With no blacklisted users, the list inside the pull-to-refresh wrapper holds zero rows.
        assertEquals(0, list.getCount());

        // the middle screen shows the about page and hands on to the login
        Intent middle = new Intent(RuntimeEnvironment.getApplication(), MiddleAcivity.class);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(middle, 0));
        MiddleAcivity screen = Robolectric.buildActivity(MiddleAcivity.class, middle).setup().get();
        assertNotNull(screen.findViewById(R.id.version_name));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

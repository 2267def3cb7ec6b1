/*
 * Checks that a fresh start with a logged-in user sends the device's last known GPS position to
 * the server. The test reruns the application's onCreate, gives the shadow location manager an
 * enabled GPS provider holding a fixed position, goes from the logo screen to the main screen, and
 * waits until the server has a geo record for the user. The geo helper finds that record among the
 * server's records.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.passwd.activity.LogoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class LocationReportJobTest extends AppTest {

    /** Frames only as the test advances the clock: the find-friends hint pulses for ever. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void positionReachesServerAtStart() throws Exception {
        final int me = signUp("13700001101", "pw1101").id;
        logIn("13700001101", "pw1101");
        // the app starts again with the user still logged in, on a device that knows where it is
        RuntimeEnvironment.getApplication().onCreate();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The logo screen gets 3.5 s of clock before the test expects it to have started the main
        // screen.
        idle(3500);
        startNext(logo, MainHomeActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return geo(me) != null;
            }
        });
        // getString compares the text the record holds, 31.23 and 121.47 as set above, so no
        // floating-point tolerance is needed.
        assertEquals("31.23", geo(me).getString("latitude"));
        assertEquals("121.47", geo(me).getString("longitude"));
    }

    /**
     * Returns the first geo record whose user_id equals the given id, or null while none has
     * arrived, which is the condition the wait above repeats until it holds.
     */
    private static JSONObject geo(int user) {
        for (JSONObject g : server.records("geo")) {
            if (g.getIntValue("user_id") == user) {
                return g;
            }
        }
        return null;
    }
}

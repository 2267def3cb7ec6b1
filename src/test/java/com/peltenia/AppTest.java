package com.peltenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.business.CommonService;
import com.peltenia.business.ConfigService;
import com.peltenia.event.CommonEvent;
import com.peltenia.replacement.ReplacementServer;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Base of the app's tests: the replacement server runs in-process on a free loopback port, and the
 * ZOZO_SERVER setting points the app at it, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = ReplacementServer.start(0);
            System.setProperty("ZOZO_SERVER", server.getUrl());
        }
    }

    /** Runs the main looper's tasks that are due within the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper while the background threads work, until the condition holds (30 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Starts, as Android would, the activity that the given one started last. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Registers an account on the server directly, as another device of the user would. */
    protected static ReplacementServer.Account signUp(String phone, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/service/user/signup/?token=&v=1.7").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}").getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        while (in.read() != -1) {
        }
        in.close();
        return server.account(phone);
    }

    /** What the splash does first for a test that starts behind it: learn the server from the online setting. */
    protected static void splashDone() {
        ConfigService.g().updateIP(MobclickAgent.getConfigParams(App.getInstance(), "server_ip_v1.2"));
    }

    /** Logs the app in through CommonService.dologin, as the splash's auto-login does, and waits for the user info. */
    protected static void logIn(String phone, String password) throws Exception {
        splashDone();
        final Events events = new Events();
        CommonService.getInsetense().dologin(phone, password);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.has(138);
            }
        });
        events.stop();
    }

    /** Records the CommonEvents posted while it listens. */
    public static class Events {
        public final List<CommonEvent> seen = new ArrayList<CommonEvent>();

        public Events() {
            EventBus.getDefault().register(this);
        }

        public void onEvent(CommonEvent ev) {
            synchronized (seen) {
                seen.add(ev);
            }
        }

        public boolean has(int type) {
            synchronized (seen) {
                for (CommonEvent ev : seen) {
                    if (ev.type == type) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void stop() {
            EventBus.getDefault().unregister(this);
        }
    }

    /** A slow network: the app's network thread waits until the returned latch is counted down. */
    protected static CountDownLatch holdNetworkThread() {
        final CountDownLatch slow = new CountDownLatch(1);
        ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
            public void run() {
                try {
                    slow.await();
                } catch (InterruptedException e) {
                }
            }
        });
        return slow;
    }

    /** Clicks the first view under the given one that shows the text. */
    protected static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

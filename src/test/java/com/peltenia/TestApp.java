package com.peltenia;

import com.easemob.chat.EMChatManager;
import com.peltenia.app.App;
import com.peltenia.business.ConfigService;
import com.peltenia.business.VipService;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.im.RamdonTalkService;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The App as tests start it: Robolectric makes a new Application for every test but keeps the
 * classes loaded, so the singletons of the test before are dropped first; then the App starts as
 * it does on a device.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            EMChatManager.getInstance().logout();
            clear(EMChatManager.class, "instance");
            clear(ZOZOBusinessService.class, "mInstance");
            clear(ConfigService.class, "mConfigService");
            clear(VipService.class, "vipService");
            clear(RamdonTalkService.class, "instance");
            clear(EventBus.class, "defaultInstance");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        RamdonTalkService.isChat = false;
        RamdonTalkService.isMatched = false;
        RamdonTalkService.endTalk = false;
        super.onCreate();
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}

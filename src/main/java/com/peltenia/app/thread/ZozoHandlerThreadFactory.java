package com.peltenia.app.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 业务, 网络, 数据库, 聊天各用一个后台线程, 任务在各自线程上按顺序执行
 */
public class ZozoHandlerThreadFactory {
    private static ZozoHandlerThread businessThread;
    private static ZozoHandlerThread networkThread;
    private static ZozoHandlerThread dataBaseThread;
    private static ZozoHandlerThread chatThread;

    public static synchronized ZozoHandlerThread getBusinessThread() {
        if (businessThread == null) {
            businessThread = new ZozoHandlerThread("zozo-business");
        }
        return businessThread;
    }

    public static synchronized ZozoHandlerThread getNetworkThread() {
        if (networkThread == null) {
            networkThread = new ZozoHandlerThread("zozo-network");
        }
        return networkThread;
    }

    public static synchronized ZozoHandlerThread getDataBaseThread() {
        if (dataBaseThread == null) {
            dataBaseThread = new ZozoHandlerThread("zozo-database");
        }
        return dataBaseThread;
    }

    public static synchronized ZozoHandlerThread getChatThread() {
        if (chatThread == null) {
            chatThread = new ZozoHandlerThread("zozo-chat");
        }
        return chatThread;
    }

    public static class ZozoHandlerThread {
        private final Handler handler;

        ZozoHandlerThread(String name) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        public void post(Runnable task) {
            handler.post(task);
        }

        public void postDelayed(Runnable task, long delayMillis) {
            handler.postDelayed(task, delayMillis);
        }

        /**
         * 移除还在排队的 task
         */
        public void removeTask(Runnable task) {
            handler.removeCallbacks(task);
        }
    }
}

package com.peltenia.app.thread;

public class ThreadManager {

    public static void executeOnNetWorkThread(Runnable task) {
        ZozoHandlerThreadFactory.getNetworkThread().post(task);
    }
}

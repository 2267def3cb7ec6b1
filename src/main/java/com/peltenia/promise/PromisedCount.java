package com.peltenia.promise;

/**
 * EventBus message: how many users have joined the promise plan.
 */
public class PromisedCount {
    public int count;
}

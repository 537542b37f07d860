/*
 * Lets threads wait on a private monitor for up to the timeout until releaseLock wakes all of
 * them. A release with no waiting thread is not remembered, a timeout of 0 waits with no limit,
 * and an interrupt ends the wait with the interrupt flag restored.
 */
package com.drarivik.pluginslive.plugin.common;

public class Lock {
    private final Object mLock = new Object();

    public void waitLock(long timeout) {
        synchronized (mLock) {
            try {
                mLock.wait(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void releaseLock() {
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }
}

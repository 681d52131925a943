/*
 * Base for task listeners. Each public notify method is final and synchronized on the listener, so
 * one listener shared by many tasks handles their events one at a time. Subclasses override the
 * protected hooks, which do nothing by default.
 */
package com.peldatia.core.sos.library.upload.listener;

import com.peldatia.core.sos.library.upload.UploadTask;

public abstract class UploadListener {

    public final synchronized void notifyQueued(UploadTask task) {
        onQueued(task);
    }

    protected void onQueued(UploadTask task) {
    }

    public final synchronized void notifyStarted(UploadTask task) {
        onStarted(task);
    }

    protected void onStarted(UploadTask task) {
    }

    public final synchronized void notifyCancelled(UploadTask task) {
        onCancelled(task);
    }

    protected void onCancelled(UploadTask task) {
    }

    public final synchronized void notifyCompleted(UploadTask task) {
        onCompleted(task);
    }

    protected void onCompleted(UploadTask task) {
    }
}

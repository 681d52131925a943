/*
 * Wraps a SosRequest as a FutureTask whose result is the request's RequestResult, and reports the
 * task's life to an optional UploadListener. The listener is told the task is queued during
 * construction, started and completed around run, and cancelled when cancel succeeds. cancelTask
 * cancels without that cancel notice.
 */
package com.peldatia.core.sos.library.upload;

import com.peldatia.core.sos.library.model.request.RequestResult;
import com.peldatia.core.sos.library.model.request.SosRequest;
import com.peldatia.core.sos.library.upload.listener.UploadListener;

import java.util.concurrent.FutureTask;

public class UploadTask extends FutureTask<RequestResult> {
    private final UploadListener listener;

    private SosRequest request;
    public UploadTask(SosRequest sosRequest, UploadListener listener) {
        super(sosRequest);

        this.request = sosRequest;
        this.listener = listener;
        if (listener != null) {
            // The listener learns of the task before the constructor returns, so at that point the
            // task has neither run nor been submitted anywhere by this class.
            listener.notifyQueued(this);
        }
    }

    @Override
    public void run() {
        try {
            // A task cancelled before it runs skips notifyStarted and the request itself, but the
            // finally block still sends notifyCompleted, where the listener's get throws
            // CancellationException.
            if (!isCancelled()) {
                if (listener != null) {
                    listener.notifyStarted(this);
                }
                super.run();
            }
        } finally {
            if (listener != null) {
                listener.notifyCompleted(this);
            }
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean success = super.cancel(mayInterruptIfRunning);
        if (success && listener != null) {
            listener.notifyCancelled(this);
        }
        return success;
    }

    public boolean cancelTask(boolean mayInterruptIfRunning) {
        // Bypasses the overridden cancel, so no notifyCancelled is sent. The listeners' cancelAll
        // relies on this to stop sibling tasks without firing onUploadCancel.
        return super.cancel(mayInterruptIfRunning);
    }

    public SosRequest getRequest(){
        return request;
    }

}

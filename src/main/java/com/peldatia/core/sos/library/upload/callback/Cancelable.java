/*
 * Lets a long-running upload loop ask whether the caller wants it to stop.
 */
package com.peldatia.core.sos.library.upload.callback;

public interface Cancelable {

    public boolean isCanceled();
}

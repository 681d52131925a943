package com.peldatia.core.sos.library.common;

/**
 * Ends a request at once, without the retries that other failures get.
 */
public class SuspendedException extends RuntimeException {
}

package com.peldatia.core.sos.library.common;

import com.peldatia.core.sos.library.model.Environment;

/**
 * DEFAULT names no host: an app passes its own Environment for its servers.
 */
public final class DefaultEnvironments {
    public static final Environment DEFAULT = new Environment(null, null, null, null);

    private DefaultEnvironments() {
    }
}

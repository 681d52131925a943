/*
 * Wraps a session reply and counts it a success only when the session carries a non-empty key.
 */
package com.peldatia.core.sos.library.model.response;

public class ServerInfoResponse extends ResponseBody {
    private ServerInfo serverInfo;

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * A session without a key names no video.
     */
    @Override
    public boolean isSuccess() {
        // A null serverInfo throws NullPointerException here, and an empty key fails just as a
        // null one does.
        return serverInfo.getKey() != null && !serverInfo.getKey().isEmpty();
    }

    @Override
    public String toString() {
        return ServerInfoResponse.class.getSimpleName() + "{requestType=" + requestType + ", serverInfo=" + serverInfo + '}';
    }
}

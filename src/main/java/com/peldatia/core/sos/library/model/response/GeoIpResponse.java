package com.peldatia.core.sos.library.model.response;

/**
 * A status answer: its code, whether the server took the request, and for a GeoIp lookup the
 * assigned server.
 */
public class GeoIpResponse extends ResponseBody {
    private int code;
    private boolean sos;
    private ServerResponse message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setSos(boolean sos) {
        this.sos = sos;
    }

    public ServerResponse getMessage() {
        return message;
    }

    public void setMessage(ServerResponse message) {
        this.message = message;
    }

    @Override
    public boolean isSuccess() {
        return sos;
    }

    @Override
    public String toString() {
        return GeoIpResponse.class.getSimpleName() + "{requestType=" + requestType + ", code=" + code + ", sos=" + sos + ", message=" + message + '}';
    }
}

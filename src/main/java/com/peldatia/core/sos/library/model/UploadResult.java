package com.peldatia.core.sos.library.model;

/**
 * What an upload left on the server: its id and where it is stored.
 */
public class UploadResult {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return UploadResult.class.getSimpleName() + "{id=" + id + ", url=" + url + '}';
    }
}

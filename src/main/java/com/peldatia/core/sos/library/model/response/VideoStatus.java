/*
 * Describes a video's processing state on the server and the entries (id and path) reported with
 * it. Status names map onto PROCESSING or DONE regardless of case, and an unknown or null name
 * yields null, which VideoStatusResponse counts as not done. Entries are appended in arrival order
 * to a list that the getter hands out directly, so callers can change it.
 */
package com.peldatia.core.sos.library.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The processing state of an uploaded video and its cover entries.
 */
public class VideoStatus {

    public enum STATUS {
        PROCESSING, DONE;

        /**
         * Matches the name in any case; an unknown value gives null.
         */
        public static STATUS fromValue(String value) {
            // equalsIgnoreCase returns false for null, so fromValue(null) falls through to the
            // null return, while "done" and "Done" both give DONE.
            for (STATUS status : values()) {
                if (status.name().equalsIgnoreCase(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    private STATUS status;
    /**
     * Created once and final, so it is never null; an empty list means no entry was reported.
     */
    private final List<VideoData> videoData = new ArrayList<VideoData>();

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public List<VideoData> getVideoData() {
        return videoData;
    }

    public void addVideoData(VideoData data) {
        videoData.add(data);
    }

    @Override
    public String toString() {
        return VideoStatus.class.getSimpleName() + "{status=" + status + ", videoData=" + videoData + '}';
    }

    public static class VideoData {
        private String videoId;
        private String path;

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return VideoData.class.getSimpleName() + "{videoId=" + videoId + ", path=" + path + '}';
        }
    }
}

package com.peldatia.core.sos.library.model.response;

import com.peldatia.core.sos.library.model.UploadResult;

public class VideoStatusResponse extends ResponseBody {
    private VideoStatus videoStatus;

    public VideoStatus getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(VideoStatus videoStatus) {
        this.videoStatus = videoStatus;
    }

    /**
     * An answer that holds no video status, such as a GraphQL answer with errors only, is of no use.
     */
    @Override
    public void validate() {
        if (videoStatus == null) {
            throw new IllegalStateException("No video status in the answer.");
        }
    }

    @Override
    public boolean isSuccess() {
        return videoStatus.getStatus() == VideoStatus.STATUS.DONE;
    }

    /**
     * The cover's video id and stored path; null before the server lists a cover.
     */
    public UploadResult getUploadResult() {
        if (videoStatus.getVideoData().isEmpty()) {
            return null;
        }
        VideoStatus.VideoData cover = videoStatus.getVideoData().get(0);
        UploadResult result = new UploadResult();
        result.setId(cover.getVideoId());
        result.setUrl(cover.getPath());
        return result;
    }

    @Override
    public UploadResult getResult() {
        return getUploadResult();
    }

    @Override
    public String toString() {
        return VideoStatusResponse.class.getSimpleName() + "{requestType=" + requestType + ", videoStatus=" + videoStatus + '}';
    }
}

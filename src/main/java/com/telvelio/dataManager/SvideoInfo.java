/*
 * Wraps a short-video response: a return code and message plus one SvideoData, which holds file
 * variants as SvideoFile and related videos as more SvideoData. getMediaId, getMtype and getName
 * reach into the data and return null when it is absent, so callers need not check first. The
 * fields are package-private, so classes in this package can set them directly without the
 * setters.
 */
package com.telvelio.dataManager;

public class SvideoInfo {
    String retCode;
    String retMsg;
    SvideoData data;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public SvideoData getData() {
        return data;
    }

    public void setData(SvideoData data) {
        this.data = data;
    }

    public String getMediaId() {
        SvideoData sData = getData();
        if (sData != null) {
            // The numeric videoid becomes text by concatenation, so an id of 12345 gives "12345",
            // and an unset id gives "0".
            return sData.getVideoid() + "";
        } else {
            return null;
        }

    }

    public String getMtype() {
        SvideoData sData = getData();
        if (sData != null) {
            // Goes through SvideoData.getMtype, so the result is always "vfilm" whenever data is
            // present.
            return sData.getMtype();
        } else {
            return null;
        }

    }

    public String getName() {
        SvideoData sData = getData();
        if (sData != null) {
            return sData.getTitle();
        } else {
            return null;
        }

    }

    /**
     * Payload of one video. relateVideo nests the same type, so a related entry can carry its own
     * files and relations.
     */
    public static class SvideoData {
        String mtype;
        long videoid;
        String vid;
        String title;
        String pic;
        String picturepath;
        String source;
        /**
         * timeLen and videoid are longs, so missing values read as 0 rather than null.
         */
        long timeLen;
        String plots;
        String publishflag;
        /**
         * This fsp belongs to the video and is independent of the fsp on each SvideoFile.
         */
        String fsp;
        SvideoFile[] files;
        SvideoData[] relateVideo;
        /**
         * currentIndex and index are plain ints that stay 0 until set.
         */
        int currentIndex;
        int index;

        /**
         * The stored mtype is ignored: this getter always returns "vfilm", and the setter stores
         * "vfilm" whatever it is passed.
         */
        public String getMtype() {
            return "vfilm";
        }

        public void setMtype(String mtype) {
            this.mtype = "vfilm";
        }

        public long getVideoid() {
            return videoid;
        }

        public void setVideoid(long videoid) {
            this.videoid = videoid;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPicturepath() {
            return picturepath;
        }

        /**
         * setPic and setPicturepath write two separate fields; the accessor pairs are interleaved
         * in the file but not crossed.
         */
        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPic() {
            return pic;
        }

        public void setPicturepath(String picturepath) {
            this.picturepath = picturepath;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public long getTimeLen() {
            return timeLen;
        }

        public void setTimeLen(long timeLen) {
            this.timeLen = timeLen;
        }

        public String getPlots() {
            return plots;
        }

        public void setPlots(String plots) {
            this.plots = plots;
        }

        public String getPublishflag() {
            return publishflag;
        }

        public void setPublishflag(String publishflag) {
            this.publishflag = publishflag;
        }

        public String getFsp() {
            return fsp;
        }

        public void setFsp(String fsp) {
            this.fsp = fsp;
        }

        public SvideoFile[] getFiles() {
            return files;
        }

        public void setFiles(SvideoFile[] files) {
            this.files = files;
        }

        public void setRelateVideo(SvideoData[] relateVideo) {
            this.relateVideo = relateVideo;
        }

        public SvideoData[] getRelateVideo() {
            return relateVideo;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Describes one file of the video by fsp, fileformat and clarity, each a plain string.
         */
        public static class SvideoFile {
            String fsp;
            String fileformat;
            String clarity;

            public String getFsp() {
                return fsp;
            }

            public void setFsp(String fsp) {
                this.fsp = fsp;
            }

            public String getFileformat() {
                return fileformat;
            }

            public void setFileformat(String fileformat) {
                this.fileformat = fileformat;
            }

            public String getClarity() {
                return clarity;
            }

            public void setClarity(String clarity) {
                this.clarity = clarity;
            }

        }

    }

}

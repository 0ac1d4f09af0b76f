/*
 * Serializable holder for one episode: serialid, index, title and taskname strings plus a
 * Clarity_fsp array. index is text, so comparing two values as strings puts 10 before 2; parse it
 * first to order episodes numerically. Serializing a non-null array also requires each Clarity_fsp
 * element to be serializable.
 */
package com.telvelio.dataManager;

import java.io.Serializable;

/**
 * 一集 {serialid, index, title, taskname, clarity_fsps:[{clarity, lang_fsps:[{lang, fsp}]}]}
 */
public class TorrentsInfo implements Serializable {
    private String serialid;
    private String index;
    private String title;
    private String taskname;
    private Clarity_fsp[] clarity_fsps;

    public String getSerialid() {
        return serialid;
    }

    public void setSerialid(String serialid) {
        this.serialid = serialid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public Clarity_fsp[] getClarity_fsps() {
        return clarity_fsps;
    }

    public void setClarity_fsps(Clarity_fsp[] clarity_fsps) {
        this.clarity_fsps = clarity_fsps;
    }
}

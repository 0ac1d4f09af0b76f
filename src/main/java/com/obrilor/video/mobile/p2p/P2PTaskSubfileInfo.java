/*
 * Caches details of one sub-item of a task: its relative file name, a long size and an int
 * progress, each with a plain getter and setter.
 */
package com.obrilor.video.mobile.p2p;

/**
 * P2PTaskSubfileInfo缓存中的子任务详细信息
 * */
public class P2PTaskSubfileInfo {
    //子任务名称(相对路径的文件名) 
    String sub_file_name_;
    //子任务大小 
    long size_;
    //子任务进度 
    int progress_;

    public String getSub_file_name_() {
        return sub_file_name_;
    }

    /**
     * The parameter shadows the field, so the this. prefix is what makes the value reach the
     * field.
     */
    public void setSub_file_name_(String sub_file_name_) {
        this.sub_file_name_ = sub_file_name_;
    }

    public long getSize_() {
        return size_;
    }

    public void setSize_(long size_) {
        this.size_ = size_;
    }

    public int getProgress_() {
        return progress_;
    }

    public void setProgress_(int progress_) {
        this.progress_ = progress_;
    }

}

/*
 * Stores one entry describing a task after download: the parent and child hash ids that link a
 * sub-item to its package, the two save paths, the file name, an order value, progress and status.
 * Fields are package-private and each setter stores its argument as given.
 */
package com.obrilor.video.mobile.p2p;

/**
 * P2PTaskEnumInfo 这个数据类存放的是P2P Task After Download Info 一般为下载完毕后的数据
 */
public class P2PTaskEnumInfo {

    // 父任务 hash id
    String hash_id_father_;
    // 子任务 hash id
    String hash_id_son_;
    // 文件本地保存路径(不带子文件路径)
    String fsp_save_path_;
    // 本地保存路径(包内子文件路径)
    String file_save_path_;
    // 文件名称
    String file_name_;
    // 顺序
    int order_;
    // 进度
    int progress_;
    // 该任务下载状态
    int status_;

    public String getHash_id_father_() {
	return hash_id_father_;
    }

    /**
     * The father and son hash ids are two separate fields; nothing here checks that they differ or
     * that either one is non-null.
     */
    public void setHash_id_father_(String hash_id_father) {
	this.hash_id_father_ = hash_id_father;
    }

    public String getHash_id_son_() {
	return hash_id_son_;
    }

    public void setHash_id_son_(String hash_id_son) {
	this.hash_id_son_ = hash_id_son;
    }

    public String getFsp_save_path_() {
	return fsp_save_path_;
    }

    public void setFsp_save_path_(String fsp_save_path) {
	this.fsp_save_path_ = fsp_save_path;
    }

    public String getFile_save_path_() {
	return file_save_path_;
    }

    public void setFile_save_path_(String file_save_path) {
	this.file_save_path_ = file_save_path;
    }

    public String getFile_name_() {
	return file_name_;
    }

    public void setFile_name_(String file_name) {
	this.file_name_ = file_name;
    }

    public int getOrder_() {
	return order_;
    }

    /**
     * order_ is stored as given; this class does not sort or compare entries by it.
     */
    public void setOrder_(int order) {
	this.order_ = order;
    }

    public int getProgress_() {
	return progress_;
    }

    public void setProgress_(int progress) {
	this.progress_ = progress;
    }

    public int getStatus_() {
	return status_;
    }

    public void setStatus_(int status) {
	this.status_ = status;
    }

}

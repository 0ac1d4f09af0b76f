/*
 * Records one snapshot of a VOD task during download: state codes, play and sliding-window
 * positions, speeds, peer and seed counts, piece layout, readiness of the head and tail pieces,
 * and the url, name and paths. Each field is package-private with a getter and a setter that pass
 * the value through unchanged, so nothing here is computed or checked and no field depends on
 * another. Fields left unset stay 0 or null; file_size_ is the only long field and group_ the only
 * short one.
 */
package com.obrilor.video.mobile.p2p;

/**
 * P2PTaskDetailInfo 这个数据类存放的是 VOD Task Info 一般为下载过程中的数据
 */
public class P2PTaskDetailInfo {

    // 该任务下载状态
    int status_;
    // 该任务的子任务个数
    int subfile_num_;
    // 任务播放位置
    int play_pos_;
    // 播放滑动窗口开始位置
    int slide_window_start_;
    // 任务首次启动时间
    int startup_time_;
    // 各个组件运行状态
    int[] running_status_;
    // VOD 下载进度
    int download_progress_;
    // 下载速度
    int download_speed_;
    // 上传速度
    int upload_speed_;
    // 需要的时间
    int need_time_;
    // 连接用户数
    int link_users_;
    // 临时的peer
    int temp_peers_;
    // 总的peer
    int total_peers_;
    // 总的seed
    int total_seeds_;
    // 片大小
    int piece_size_;
    // 权限
    int privilege_;
    // 文件大小
    long file_size_;
    // 头片就绪
    int head_piece_ready_;
    // 尾片就绪
    int tail_piece_ready_;
    // 组号
    short group_;
    // p2p 内部定义的可播放状态
    int media_file_status_;
    // 播放url
    String url_;
    // 文件名称
    String file_name_;
    // fsp 的保存路径
    String fsp_save_path_;
    // 本地保存路径
    String file_save_path_;

    public int getStatus_() {
	return status_;
    }

    public void setStatus_(int status) {
	this.status_ = status;
    }

    public int getSubfile_num_() {
	return subfile_num_;
    }

    public void setSubfile_num_(int subfile_num) {
	this.subfile_num_ = subfile_num;
    }

    public int getPlay_pos_() {
	return play_pos_;
    }

    public void setPlay_pos_(int play_pos) {
	this.play_pos_ = play_pos;
    }

    /**
     * slide_window_start_ and play_pos_ are set by separate calls and the class keeps no ordering
     * between them, so a window start beyond the play position is stored as given.
     */
    public int getSlide_window_start_() {
	return slide_window_start_;
    }

    public void setSlide_window_start_(int slide_window_start) {
	this.slide_window_start_ = slide_window_start;
    }

    public int getStartup_time_() {
	return startup_time_;
    }

    public void setStartup_time_(int startup_time) {
	this.startup_time_ = startup_time;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes this
     * object's contents too.
     */
    public int[] getRunning_status_() {
	return running_status_;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show up
     * here; passing null leaves the field null.
     */
    public void setRunning_status_(int[] running_status) {
	this.running_status_ = running_status;
    }

    public int getDownload_progress_() {
	return download_progress_;
    }

    public void setDownload_progress_(int download_progress) {
	this.download_progress_ = download_progress;
    }

    public int getDownload_speed_() {
	return download_speed_;
    }

    public void setDownload_speed_(int download_speed) {
	this.download_speed_ = download_speed;
    }

    public int getUpload_speed_() {
	return upload_speed_;
    }

    public void setUpload_speed_(int upload_speed) {
	this.upload_speed_ = upload_speed;
    }

    public int getNeed_time_() {
	return need_time_;
    }

    public void setNeed_time_(int need_time) {
	this.need_time_ = need_time;
    }

    public int getLink_users_() {
	return link_users_;
    }

    public void setLink_users_(int link_users) {
	this.link_users_ = link_users;
    }

    public int getTemp_peers_() {
	return temp_peers_;
    }

    public void setTemp_peers_(int temp_peers) {
	this.temp_peers_ = temp_peers;
    }

    public int getTotal_peers_() {
	return total_peers_;
    }

    public void setTotal_peers_(int total_peers) {
	this.total_peers_ = total_peers;
    }

    public int getTotal_seeds_() {
	return total_seeds_;
    }

    public void setTotal_seeds_(int total_seeds) {
	this.total_seeds_ = total_seeds;
    }

    public int getPiece_size_() {
	return piece_size_;
    }

    /**
     * piece_size_ is an int while file_size_ is a long, so a file size can exceed 2147483647 but a
     * piece size cannot.
     */
    public void setPiece_size_(int piece_size) {
	this.piece_size_ = piece_size;
    }

    public int getPrivilege_() {
	return privilege_;
    }

    public void setPrivilege_(int privilege) {
	this.privilege_ = privilege;
    }

    public long getFile_size_() {
	return file_size_;
    }

    public void setFile_size_(long file_size) {
	this.file_size_ = file_size;
    }

    public int getHead_piece_ready_() {
	return head_piece_ready_;
    }

    /**
     * head_piece_ready_ and tail_piece_ready_ are ints set independently; nothing here checks them
     * against each other or against the progress value.
     */
    public void setHead_piece_ready_(int head_piece_ready) {
	this.head_piece_ready_ = head_piece_ready;
    }

    public int getTail_piece_ready_() {
	return tail_piece_ready_;
    }

    public void setTail_piece_ready_(int tail_piece_ready) {
	this.tail_piece_ready_ = tail_piece_ready;
    }

    public short getGroup_() {
	return group_;
    }

    /**
     * group_ is a Java short, so it holds only values from -32768 to 32767.
     */
    public void setGroup_(short group) {
	this.group_ = group;
    }

    public int getMedia_file_status_() {
	return media_file_status_;
    }

    public void setMedia_file_status_(int media_file_status) {
	this.media_file_status_ = media_file_status;
    }

    public String getUrl_() {
	return url_;
    }

    /**
     * The four String fields stay null until their setters are called, so readers should expect
     * null before the first update.
     */
    public void setUrl_(String url) {
	this.url_ = url;
    }

    public String getFile_name_() {
	return file_name_;
    }

    public void setFile_name_(String file_name) {
	this.file_name_ = file_name;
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

}

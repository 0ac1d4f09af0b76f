/*
 * Holds one snapshot of a single P2P peer's connection state as plain values: its address and NAT
 * type, transfer rates and byte counts in both directions, interest and unchoke flags, request
 * counts and urgent-request counts. Every field is package-private and has one getter and one
 * setter that pass the value in or out unchanged, with no validation, conversion or computed
 * values, so code in the same package may also write the fields directly. Fields that are never
 * set keep Java defaults: 0 for the numbers and the null char for the two char flags.
 */
package com.obrilor.video.mobile.p2p;

/**
 * P2PPeerInfo 这个数据类存放的是p2p peer 的信息包括：下载的率，下载的字节数等
 */
public class P2PPeerInfo {

    // 该p2p peer的端口号
    short port_;
    // 该p2p peer的ip地址
    int ip_addr_;
    // nat type
    short nat_type_;
    // 下载进度
    int download_progress_;
    // 下载速率
    int download_rate_;
    // 上传速率
    int upload_rate_;
    // peer 下载速率
    int peer_download_rate_;
    // peer 上传速率
    int peer_upload_rate_;
    // 客户端下载了的字节数
    int download_bytes_;
    // 客户端上传到该peer的字节数
    int upload_bytes_;
    // mode
    int mode_;
    // 客户端认为peer感兴趣
    char d_interest_;
    // peer 认为客户端感兴趣
    char u_interest_;
    // 下载方向 unchoke 状态
    int d_unchoke_;
    // 上传方向 unchoke 状态
    int u_unchoke_;
    // 下载请求数
    int d_reqs_;
    // 上传请求数
    int u_reqs_;
    // 厂商信息
    int vendor_;
    // 位置
    int location_;
    // 标记
    int marks_;
    // 客户端发送紧急数据请求数
    int urgency_requests_sent_;
    // 客户端收到来自peer的紧急数据请求数
    int urgency_requests_recved_;

    // get set 方法
    public short getPort_() {
	return port_;
    }

    /**
     * Java short is signed, so a port above 32767 is stored as a negative value: 50000 becomes
     * -15536, and getPort_() & 0xFFFF gives 50000 back.
     */
    public void setPort_(short port) {
	this.port_ = port;
    }

    public int getIp_addr_() {
	return ip_addr_;
    }

    /**
     * The address fills all 32 bits of a signed int, so values with the top bit set read as
     * negative; widen with & 0xFFFFFFFFL before comparing or printing them as unsigned.
     */
    public void setIp_addr_(int ip_addr) {
	this.ip_addr_ = ip_addr;
    }

    public short getNat_type_() {
	return nat_type_;
    }

    public void setNat_type_(short nat_type) {
	this.nat_type_ = nat_type;
    }

    public int getDownload_progress_() {
	return download_progress_;
    }

    public void setDownload_progress_(int download_progress) {
	this.download_progress_ = download_progress;
    }

    public int getDownload_rate_() {
	return download_rate_;
    }

    public void setDownload_rate_(int download_rate) {
	this.download_rate_ = download_rate;
    }

    public int getUpload_rate_() {
	return upload_rate_;
    }

    public void setUpload_rate_(int upload_rate) {
	this.upload_rate_ = upload_rate;
    }

    public int getDownload_bytes_() {
	return download_bytes_;
    }

    /**
     * An int byte count tops out at 2147483647, roughly 2 GiB, and the setter stores whatever the
     * caller passes with no range check.
     */
    public void setDownload_bytes_(int download_bytes) {
	this.download_bytes_ = download_bytes;
    }

    public int getUpload_bytes_() {
	return upload_bytes_;
    }

    public void setUpload_bytes_(int upload_bytes) {
	this.upload_bytes_ = upload_bytes;
    }

    public int getMode_() {
	return mode_;
    }

    public void setMode_(int mode) {
	this.mode_ = mode;
    }

    public char getD_interest_() {
	return d_interest_;
    }

    /**
     * char is an unsigned 16-bit type; the setter stores any char value as is, with no mapping to
     * true or false.
     */
    public void setD_interest_(char d_interest) {
	this.d_interest_ = d_interest;
    }

    public char getU_interest_() {
	return u_interest_;
    }

    public void setU_interest_(char u_interest) {
	this.u_interest_ = u_interest;
    }

    public int getD_unchoke_() {
	return d_unchoke_;
    }

    public void setD_unchoke_(int d_unchoke) {
	this.d_unchoke_ = d_unchoke;
    }

    public int getU_unchoke_() {
	return u_unchoke_;
    }

    public void setU_unchoke_(int u_unchoke) {
	this.u_unchoke_ = u_unchoke;
    }

    public int getD_reqs_() {
	return d_reqs_;
    }

    public void setD_reqs_(int d_reqs) {
	this.d_reqs_ = d_reqs;
    }

    public int getU_reqs_() {
	return u_reqs_;
    }

    public void setU_reqs_(int u_reqs) {
	this.u_reqs_ = u_reqs;
    }

    public int getVendor_() {
	return vendor_;
    }

    public void setVendor_(int vendor) {
	this.vendor_ = vendor;
    }

    public int getLocation_() {
	return location_;
    }

    public void setLocation_(int location) {
	this.location_ = location;
    }

    public int getMarks_() {
	return marks_;
    }

    public void setMarks_(int marks) {
	this.marks_ = marks;
    }

    public int getUrgency_requests_sent_() {
	return urgency_requests_sent_;
    }

    public void setUrgency_requests_sent_(int urgency_requests_sent) {
	this.urgency_requests_sent_ = urgency_requests_sent;
    }

    public int getUrgency_requests_recved_() {
	return urgency_requests_recved_;
    }

    public void setUrgency_requests_recved_(int urgency_requests_recved) {
	this.urgency_requests_recved_ = urgency_requests_recved;
    }

    public int getPeer_download_rate_() {
	return peer_download_rate_;
    }

    /**
     * peer_download_rate_ is a separate field from download_rate_, so setting one leaves the other
     * untouched.
     */
    public void setPeer_download_rate_(int peer_download_rate) {
	this.peer_download_rate_ = peer_download_rate;
    }

    public int getPeer_upload_rate_() {
	return peer_upload_rate_;
    }

    public void setPeer_upload_rate_(int peer_upload_rate) {
	this.peer_upload_rate_ = peer_upload_rate;
    }

}

/*
 * Holds one media entry as plain string and string-array properties, each read and written through
 * its own getter and setter with no checks or conversion, so any field may be null.
 * RetrievalEntity and Row carry arrays of these. RetrievalEntity.getRetrievalPageORMObj reads
 * action_data, mtype, s_pic and p_pic from them to build download records. toString gives a
 * one-line dump for logging.
 */
package com.telvelio.dataManager;

import java.util.Arrays;

public class Media_item {
    private String mediaid;
    private String item_style;
    private String action_type;
    private String action_data;
    private String name_cn;
    private String adword;
    private String clarity;
    private String karma;
    private String mtype;
    private String p_pic;
    private String s_pic;
    /**
     * countries and tags are kept as the array passed in, and the getters return that same
     * reference, so an edit made through one holder is seen by all.
     */
    private String[] countries;
    private String[] tags;
    private String update_status;
    private String releasedate;
    private String stp;

    public String getReleasedate() {
        return releasedate;
    }

    public void setReleasedate(String releasedate) {
        this.releasedate = releasedate;
    }

    /**
     * plots is declared apart from the other fields but behaves like them, and toString prints it
     * last.
     */
    private String plots;

    public String getPlots() {
        return plots;
    }

    public void setPlots(String plots) {
        this.plots = plots;
    }

    public String getMediaid() {
        return mediaid;
    }

    public void setMediaid(String mediaid) {
        this.mediaid = mediaid;
    }

    public String getItem_style() {
        return item_style;
    }

    public void setItem_style(String item_style) {
        this.item_style = item_style;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public String getAction_data() {
        return action_data;
    }

    public void setAction_data(String action_data) {
        this.action_data = action_data;
    }

    public String getName_cn() {
        return name_cn;
    }

    public void setName_cn(String name_cn) {
        this.name_cn = name_cn;
    }

    public String getAdword() {
        return adword;
    }

    public void setAdword(String adword) {
        this.adword = adword;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public String getKarma() {
        return karma;
    }

    public void setKarma(String karma) {
        this.karma = karma;
    }

    /**
     * mtype decides which picture RetrievalEntity uses: "variety" selects s_pic, and any other
     * value, null included, selects p_pic.
     */
    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    /**
     * p_pic and s_pic are the two picture values; which one becomes a download save path is chosen
     * from mtype.
     */
    public String getP_pic() {
        return p_pic;
    }

    public void setP_pic(String p_pic) {
        this.p_pic = p_pic;
    }

    public String getS_pic() {
        return s_pic;
    }

    public void setS_pic(String s_pic) {
        this.s_pic = s_pic;
    }

    public String[] getCountries() {
        return countries;
    }

    public void setCountries(String[] countries) {
        this.countries = countries;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(String update_status) {
        this.update_status = update_status;
    }

    public String getStp() {
        return stp;
    }

    public void setStp(String stp) {
        this.stp = stp;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, or "null" for a null array, instead of an
        // identity hash. Every field except stp appears, with plots at the end.
        return "Media_item [mediaid=" + mediaid + ", item_style=" + item_style + ", action_type="
                + action_type + ", action_data=" + action_data + ", name_cn=" + name_cn
                + ", adword=" + adword + ", clarity=" + clarity + ", karma=" + karma + ", mtype="
                + mtype + ", p_pic=" + p_pic + ", s_pic=" + s_pic + ", countries="
                + Arrays.toString(countries) + ", tags=" + Arrays.toString(tags)
                + ", update_status=" + update_status + ", releasedate=" + releasedate + ", plots="
                + plots + "]";
    }

}

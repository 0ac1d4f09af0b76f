/*
 * Holds one related media entry as seven string properties with plain getters and setters and a
 * toString for logging. Unlike Media_item, it carries a single picture value and implements
 * Serializable, so instances can be written with Java serialization.
 */
package com.telvelio.dataManager;

import java.io.Serializable;

public class Relate_media implements Serializable{
    /**
     * Every field is a String and nothing is checked on set, so any of them may be null.
     */
    private String mediaid;
    private String item_style;
    private String action_type;
    private String action_data;
    private String name_cn;
    private String mtype;
    /**
     * pic is the only picture field here, where Media_item splits pictures into p_pic and s_pic.
     */
    private String pic;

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

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public String toString() {
        // Lists all seven fields in declaration order, and null fields print as "null".
        return "Relate_media [mediaid=" + mediaid + ", item_style=" + item_style + ", action_type="
                + action_type + ", action_data=" + action_data + ", name_cn=" + name_cn
                + ", mtype=" + mtype + ", pic=" + pic + "]";
    }

}

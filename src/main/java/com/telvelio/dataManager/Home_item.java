/*
 * Holds one home page entry as plain string fields, with a getter and setter for each, for use as
 * a JSON parsing target. No field is checked or converted. Every setter stores its argument as
 * given, and every getter returns it unchanged, null included.
 */
package com.telvelio.dataManager;

/**
 * 首页Json解析辅助类
 *
 */
public class Home_item {

  private String item_style;
  private String action_type;
  private String action_data;
  private String name;
  private String mtype;
  private String back_pic;
  private String front_pic;
  /**
   * Kept as a string like every other field, so any numeric use needs parsing by the caller.
   */
  private String total;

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

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getMtype() {
    return mtype;
  }

  public void setMtype(String mtype) {
    this.mtype = mtype;
  }

  public String getBack_pic() {
    return back_pic;
  }

  public void setBack_pic(String back_pic) {
    this.back_pic = back_pic;
  }

  public String getFront_pic() {
    return front_pic;
  }

  public void setFront_pic(String front_pic) {
    this.front_pic = front_pic;
  }

  public String getTotal() {
    return total;
  }

  public void setTotal(String total) {
    this.total = total;
  }

  @Override
  public String toString() {
    // Lists all eight fields in declaration order, and a null field prints as the text null.
    return "Home_item [item_style=" + item_style + ", action_type=" + action_type + ", action_data="
        + action_data + ", name=" + name + ", mtype=" + mtype + ", back_pic=" + back_pic + ", front_pic="
        + front_pic + ", total=" + total + "]";
  }

}

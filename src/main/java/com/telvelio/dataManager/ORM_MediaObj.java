/*
 * Plain public fields with no accessors; tag defaults to 0 and the strings to null until assigned.
 */
package com.telvelio.dataManager;

/**
 * 一张待下载的图片：savepath为图片url，md5校验值，tag区分图片类型，mediaUrl为媒资详情url，callback回调cocos
 */
public class ORM_MediaObj {
    public String savepath;
    public String callback;
    public String md5;
    public String mediaUrl;
    public int tag;
}

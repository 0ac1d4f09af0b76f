package com.obrilor.video.mobile.p2p;

/**
 * Mp4信息, 由内核回调填写
 */
public class Mp4Info {
}

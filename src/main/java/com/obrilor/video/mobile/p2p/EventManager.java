package com.obrilor.video.mobile.p2p;

/**
 * p2p事件管理
 */
public class EventManager {
}

/*
 * On each network change broadcast, sends the current network type from Utils.reportNetType to
 * FSP2P first, then asks P2pHelper to report the new IP.
 */
package com.obrilor.video.mobile.p2p.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PUtils;
import com.obrilor.video.mobile.p2p.Utils;

/**
 * 网络变化时把网络类型和本机ip告诉p2p内核
 */
public class NetChangeBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When P2P cannot be used, neither singleton is obtained and nothing is sent.
        if (!P2PUtils.isCanUseP2P()) {
            return;
        }
        FSP2P.getInstance(context).p2pSetNetType(Utils.reportNetType(context));
        P2pHelper.getInstance(context).reportKernelChangeIp();
    }
}

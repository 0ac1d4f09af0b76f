/*
 * Starts P2P playback off the main thread, reading current URL, next URL, source and video id from
 * the argument array in that order. It upper-cases the hash ids, sets the kernel download rate to
 * 0, hands the current URL to P2pDataAnalysis and signals buffering start to the helper.
 */
package com.obrilor.video.mobile.p2p.client;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PData;
import com.obrilor.video.mobile.p2p.P2PUtils;
import com.obrilor.video.mobile.p2p.P2pDataAnalysis;
import com.obrilor.video.mobile.p2p.Utils;

public class P2pHelper$PlayTask extends AsyncTask<String, String, String>
{
    final P2pHelper helper;
    
    public P2pHelper$PlayTask(P2pHelper p2phelper)
    {
        super();
        this.helper = p2phelper;
    }

    @Override
    protected String doInBackground(String... data) 
    {
        String realUrl = helper.getUpperCaseUrl(data[0]);
        String strNext = helper.getUpperCaseUrl(data[1]);
        String from = data[2];
        String vid = data[3];
        if (!TextUtils.isEmpty(realUrl)){
        	FSP2P.getInstance(helper.mContext).p2pSetDownloadRate(0);
            // A URL carrying both markers is switched from vt=1 to vt=0, the same rewrite
            // p2pAddNextPlayTask applies to the next URL.
            if (realUrl.contains("|fn=|") && realUrl.contains("|vt=1|")) {
                realUrl = realUrl.replace("|vt=1|", "|vt=0|");
            }
            P2pDataAnalysis anaUrl = new P2pDataAnalysis(helper.mContext);
            P2PData p2pdata = new P2PData(realUrl, vid,
                    Utils.getAppFilesDir(helper.mContext), from, true);
            anaUrl.getUrlByP2p(p2pdata);
            helper.onBufferbegin();

            // The next task is queued under the current URL's hash id.
            if (strNext != null) {
            	helper.p2pAddNextPlayTask(strNext, from, vid,
            			P2PUtils.getP2PHashIdByFspurl(realUrl));
            }
        }
        return null;
    }

}

/*
 * Broadcast receiver bound to one FunDateTimer. On any broadcast delivered to it, it asks that
 * timer to recompute and push the current date and time.
 */
package com.milavia.launcher.datetimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FunDateTimer$2 extends BroadcastReceiver {
    private FunDateTimer dateTimer;

    FunDateTimer$2(FunDateTimer gdt) {
        super();
        dateTimer = gdt;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dateTimer.refreshDateTime();
    }
}

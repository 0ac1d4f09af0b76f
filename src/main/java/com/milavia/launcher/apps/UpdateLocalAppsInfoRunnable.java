/*
 * Runs updateLocalAppsInfo on whatever thread starts it, ignoring the result.
 */
package com.milavia.launcher.apps;

final class UpdateLocalAppsInfoRunnable implements Runnable {
    @Override
    public final void run() {
        LocalAppsHelper.updateLocalAppsInfo();
    }
}

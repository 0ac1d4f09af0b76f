/*
 * Runnable run when buffering of the whole media completes: it notifies the P2P helper, then sends
 * the play-time report with the end position set to the full duration.
 */
package unnamed;

public final class BufferCompleteTask implements Runnable {

    private PlayerController controller;

     public BufferCompleteTask(PlayerController controller) {
        this.controller = controller;
     }

    @Override
    public final void run() {
        controller.p2pHelper.onBufferComplete();
        // 当客户端接受到内核有此信息的回调，直接将数据上报即可
        controller.reports.playTimeReportInfo.playBreakReason = "0";
        controller.playStats.playEndPosition = controller.durationMs;
        controller.reportPlayTime();
    }

}

package unnamed;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Keeps the control connection alive during a transfer by sending a no-op every timeoutMillis. It
 * uses the given socket timeout, so a late reply only counts as pending.
 */
final class TimeoutWatchdog implements ProgressListener
{
    private final long timeoutMillis;   // Interval in milliseconds after which the watchdog sends an idle control command.
    private final int originalTimeout;
    /**
     * The clock starts at construction, so the first no-op is due one interval after the watchdog
     * is created.
     */
    private long lastCheckTime = System.currentTimeMillis();
    private final FtpClient socket; // Control socket client whose timeout and idle commands are managed by this watchdog.
    private int timeoutCount; // Number of idle-command responses that may still need to be drained after timeout handling.

    // Creates a timeout watchdog from the client socket, command interval, and temporary socket timeout value.
    TimeoutWatchdog(FtpClient socket, long timeoutMillis, int timeout) throws SocketException {
        this.timeoutMillis = timeoutMillis;
        this.socket = socket;

        // Store and adjust the socket timeout used while the watchdog monitors transfer progress.
        this.originalTimeout = socket.getSoTimeout();
        socket.setSoTimeout(timeout);
    }

    // Handles transfer progress callbacks and periodically sends an idle command.
    @Override
    public final void onProgress(long transfer, int total, long totalSize) {
        long currentTime = System.currentTimeMillis();

        // Elapsed time since the last check decides when the next idle command is due.
        if (currentTime - this.lastCheckTime > this.timeoutMillis) {
            try {

                // The interval expired, so the watchdog sends an idle command to keep the connection active.
                this.socket.sendNoop();
            } catch (SocketTimeoutException uncheckedException) {
                    // The server still owes this reply. Counting it lets resetTimeout() read it
                    // later so it is not mistaken for a later command's response.
                    this.timeoutCount++;
            } catch (IOException ex) {
            }

            // Updated whether or not the send worked, so a failed no-op is retried only after
            // another full interval.
            this.lastCheckTime = currentTime;
        }
    }

    // Reads every pending idle-command response and restores the original socket timeout value.
    final void resetTimeout()
            throws IOException {

        // Drain each pending idle-command response to keep the control socket state consistent before the timeout is restored.
        while (this.timeoutCount-- > 0) {
            // Post-decrement: a count of 2 reads two responses and leaves the counter at -1.
            this.socket.readResponse();
        }

        // Restore the original socket timeout after watchdog processing has finished.
        this.socket.setSoTimeout(this.originalTimeout);
    }
}

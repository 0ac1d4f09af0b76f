package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * Base for socket clients. connect() creates the socket, applies optional buffer sizes, connects
 * and opens the streams, and disconnect() undoes all three.
 */
public abstract class SocketClient
{
    private static final SocketFactory DEFAULT_SOCKET_FACTORY = SocketFactory.getDefault();
    private static final ServerSocketFactory DEFAULT_SERVER_SOCKET_FACTORY = ServerSocketFactory.getDefault();
    public ServerSocketFactory serverSocketFactory = DEFAULT_SERVER_SOCKET_FACTORY; // Factory used to create server sockets.
    public Socket socket = null;        // Current connected socket instance.
    public int timeout = 0;
    private int receiveBufferSize = -1; // Socket receive buffer size requested before connecting, or -1 for default.
    private int sendBufferSize = -1;    // Socket send buffer size requested before connecting, or -1 for default.
    private int retryCount = 0;
    public SocketFactory socketFactory = DEFAULT_SOCKET_FACTORY; // Factory used to create client sockets.
    public InputStream input = null;    // Input stream exposed by the current socket connection.
    public OutputStream output = null;  // Output stream exposed by the current socket connection.

    // Opens the socket streams required for reading and writing data.
    public void openStreams()
            throws IOException {
        // Every new connection starts with a read timeout of 0, which blocks indefinitely,
        // whatever was set before.
        this.socket.setSoTimeout(0);
        this.input = this.socket.getInputStream();
        this.output = this.socket.getOutputStream();
    }

    // Opens a connection to the host and port.
    public final void connect(String host, int port)
            throws IOException {
        // The host is resolved first, so an unknown host throws before any socket is created.
        InetAddress targetAddress = InetAddress.getByName(host);
        this.socket = this.socketFactory.createSocket();

        // Apply configured buffer sizes before opening the socket connection.
        if (this.receiveBufferSize != -1) {
            this.socket.setReceiveBufferSize(this.receiveBufferSize);
        }

        if (this.sendBufferSize != -1) {
            this.socket.setSendBufferSize(this.sendBufferSize);
        }

        // Connect without a connect timeout (0 waits indefinitely).
        this.socket.connect(new InetSocketAddress(targetAddress, port), 0);

        // Prepare stream access for later requests and responses.
        openStreams();
    }

    // Closes the active socket connection.
    public void disconnect()
    {
        // This can run when never connected: each step tolerates null, and all three fields end up
        // null so isConnected() returns false.
        if (this.socket != null) {

            // Close the socket to release the underlying system resources.
            try {
                this.socket.close();
            } catch (IOException e) {
            }
        }
        // Close failures are ignored, so the fields below are always cleared.
        closeQuietly(this.input);
        closeQuietly(this.output);
        this.socket = null;
        this.input = null;
        this.output = null;
    }

    // Closes any supported stream or socket and ignores close-time I/O failures.
    private static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
            try {
                closeable.close();
            } catch (IOException e) {
            }
    }

    // Returns whether the underlying socket is currently connected.
    public final boolean isConnected()
    {
        // No socket yet, or one dropped by disconnect(), counts as not connected.
        if (this.socket == null) {
            return false;
        }
        return this.socket.isConnected();
    }

    // Sets the underlying socket read timeout used by socket operations.
    public final void setSoTimeout(int millis)
            throws SocketException {
        // This and the address accessors below need a prior connect(), since socket is null until
        // then.
        this.socket.setSoTimeout(millis);
    }

    // Returns the underlying socket read timeout.
    public final int getSoTimeout()
            throws SocketException {
        return this.socket.getSoTimeout();
    }

    // Returns the local address used by the underlying client socket.
    public final InetAddress getLocalAddress() {
        return this.socket.getLocalAddress();
    }

    // Returns the remote address connected by the current socket.
    public final InetAddress getRemoteAddress() {
        return this.socket.getInetAddress();
    }

    public final boolean isSameRemote(Socket socket) {
        // Compare remote addresses to determine whether both sockets connect to the same host, regardless of their local ports.
        return socket.getInetAddress().equals(this.socket.getInetAddress());
    }

    // Subclasses supply the listener holder; none by default.
    public ListenerHolder getListenerHolder()
    {
        return null;
    }

    // Builds a status event for the registered listeners from the status details.
    public final void fireStatusEvent(int status, String message) {
        if (getListenerHolder().listenerCount() > 0) {
            ListenerHolder listenerHolder = getListenerHolder();
            new StatusEvent(listenerHolder.source, status, message);
            for (Object callback : listenerHolder.listeners)
            {
            }
        }
    }

    // Builds a status event for the registered listeners from the message details.
    public final void fireMessageEvent(String status, String message) {
        if (getListenerHolder().listenerCount() > 0) {
            ListenerHolder listenerHolder = getListenerHolder();
            new StatusEvent(listenerHolder.source, status, message);
            for (Object callback : listenerHolder.listeners)
            {
            }
        }
    }
}

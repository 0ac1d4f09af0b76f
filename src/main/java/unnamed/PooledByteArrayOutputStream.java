package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The backing array is borrowed from a BufferPool. It is returned on close, when it is replaced
 * while growing, and on finalization.
 */
public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private final BufferPool pool;

    public PooledByteArrayOutputStream(BufferPool pool, int size) {
        this.pool = pool;
        // Requests at least 256 bytes, whatever size is asked for.
        buf = this.pool.getBuf(Math.max(size, 256));
    }

    @Override
    public final void close() throws IOException {
        pool.returnBuf(buf);
        // The stream must not be written after close, since the buffer is gone.
        buf = null;
        super.close();
    }

    @Override
    public final void finalize() {
        pool.returnBuf(buf);
    }

    /**
     * Makes sure that the internal buffer of the output stream is big enough to
     * cover the additional <code>data</code> to write.
     * 
     * @param append
     *            the additional data to cover.
     */
    private void ensureCapacity(int append) {
        if (count + append > buf.length) {
            // Requests twice the needed size. For example, count 300 plus 100 more asks for 800
            // bytes; the old buffer goes back to the pool after copying.
            byte newbuf[] = pool.getBuf((count + append) * 2);
            System.arraycopy(buf, 0, newbuf, 0, count);
            pool.returnBuf(buf);
            buf = newbuf;
        }
    }

    /**
     * Writes <code>data</code> to the internal buffer of this stream.
     * 
     * @param data
     *            the data buffer.
     * @param offset
     *            the position within <code>data</code> at which copying
     *            begins.
     * @param length
     *            the number of bytes to be written.
     */
    @Override
    public final synchronized void write(byte[] data, int offset, int length) {
        // Growing here first means the parent class never has to allocate a buffer outside the
        // pool.
        ensureCapacity(length);
        super.write(data, offset, length);
    }

    /**
     * Writes a byte <code>datum</code> to the internal buffer.
     * 
     * @param datum
     *            the byte to be written.
     */
    @Override
    public final synchronized void write(int datum) {
        ensureCapacity(1);
        super.write(datum);
    }
}

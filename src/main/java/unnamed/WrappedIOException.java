package unnamed;

import java.io.IOException;

/**
 * getCause() returns the wrapped IOException, and getMessage() returns only the message.
 */
public final class WrappedIOException extends IOException
{
    private static final long serialVersionUID = -2602899129433221532L;

    // Wraps the cause exception with the message; the offset is not kept.
    public WrappedIOException(String message, long offset, IOException cause)
    {
        super(message);
        initCause(cause);
    }
}

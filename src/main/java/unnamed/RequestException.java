/*
 * A distinct IOException subtype, created with or without a detail message, that callers can catch
 * apart from other I/O failures.
 */
package unnamed;

import java.io.IOException;

public final class RequestException extends IOException
{
    private static final long serialVersionUID = 3500547241659379952L;

    public RequestException()
    {
        super();
    }

    public RequestException(String s)
    {
        super(s);
    }
}

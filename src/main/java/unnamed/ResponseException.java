/*
 * A separate IOException subtype, with an optional detail message, so handlers can tell it apart
 * from other I/O errors.
 */
package unnamed;

import java.io.IOException;

public final class ResponseException extends IOException
{
    private static final long serialVersionUID = 6006765264250543945L;

    public ResponseException() {
        super();
    }

    public ResponseException(String s) {
        super(s);
    }
}

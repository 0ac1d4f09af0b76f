package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Ends lines only on CR LF. A bare LF or bare CR stays in the returned text.
 */
public final class LineReader extends BufferedReader
{
    public LineReader(Reader reader)
    {
        // Wrap the supplied character input with buffered line-reading support.
        super(reader);
    }

    @Override
    public final String readLine()
            throws IOException
    {
        String line = null;

        // Build each line; only CR followed by LF ends it, and EOF ends the last one.
        StringBuilder builder = new StringBuilder();

        // The reader's lock is held for the whole line, so concurrent callers cannot interleave
        // characters.
        synchronized (this.lock) {
            int charCode;
            boolean carriageReturn = false;

            // Read characters until a line break terminates the current response line.
            while ((charCode = read()) != -1) {

                // A CR before LF is treated as one delimiter, so strip it from the accumulated content.
                if ((carriageReturn) && (charCode == 10)) {
                    // The CR was already appended, so one character is cut: "220 ok\r\n" yields
                    // "220 ok".
                    return builder.substring(0, builder.length() - 1);
                }

                // Only the character just before LF matters, so "a\r\rb\r\n" keeps its first two
                // CRs.
                carriageReturn = charCode == 13;
                builder.append((char)charCode);
            }

            line = builder.toString();

            // Return null only after EOF leaves no accumulated characters for the current line.
            if (line.length() == 0) {
                line = null;
            }
            return line;
        }
    }
}

/*
 * Adapts Timestamp through the adapter registered for Date: read converts the Date it returns into
 * a Timestamp with the same millisecond value, and write passes the Timestamp on as the Date it
 * extends.
 */
package unnamed;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

final class TimestampAdapter extends JsonValueAdapter {
    private JsonValueAdapter delegate;

    TimestampAdapter(TimestampAdapterFactory factory, JsonValueAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object read(JsonInput in) {
        Date date = (Date) this.delegate.read(in);
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public final void write(JsonOutput out, Object value) throws IOException {
        Timestamp timestamp = (Timestamp) value;
        this.delegate.write(out, timestamp);
    }
}

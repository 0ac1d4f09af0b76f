/*
 * Supplies a TimestampAdapter only when the requested raw type is exactly Timestamp, returning
 * null for every other type, subclasses included; the Date adapter is fetched from the registry on
 * each such call.
 */
package unnamed;

import java.sql.Timestamp;
import java.util.Date;

final class TimestampAdapterFactory implements JsonAdapterFactory {

    @Override
    public final <T> JsonValueAdapter<T> create(JsonRegistry registry, TypeKey<T> type) {
        TimestampAdapter adapter;
        if(type.getRawType() != Timestamp.class) {
            adapter = null;
        } else {
            JsonValueAdapter delegate = registry.getAdapter(Date.class);
            adapter = new TimestampAdapter(this, delegate);
        }

        return adapter;
    }
}

/*
 * Maps Locale to and from its underscore-joined string form, such as en_US, with a JSON null
 * standing for a null Locale.
 */
package unnamed;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

final class LocaleAdapter extends JsonValueAdapter {
    @Override
    public final Object read(JsonInput in) {
        Object result;
        if (in.peek() == JsonTokenType.NULL) {
            in.nextNull();
            result = null;
        } else {
            String locale = in.nextString();
            // StringTokenizer treats consecutive underscores as one delimiter and returns no empty
            // tokens, so en__POSIX yields country POSIX and no variant; tokens after the third are
            // ignored.
            StringTokenizer tokenizer = new StringTokenizer(locale, "_");
            String language = null;
            String country = null;
            String variant = null;
            if (tokenizer.hasMoreElements()) {
                language = tokenizer.nextToken();
            }

            if (tokenizer.hasMoreElements()) {
                country = tokenizer.nextToken();
            }

            if (tokenizer.hasMoreElements()) {
                variant = tokenizer.nextToken();
            }

            // An empty string yields no tokens and leaves language null for the one-argument
            // constructor.
            if (country == null && variant == null) {
                result = new Locale(language);
            } else if (variant == null) {
                result = new Locale(language, country);
            } else {
                result = new Locale(language, country, variant);
            }
        }

        return (Locale) result;
    }

    @Override
    public final void write(JsonOutput out, Object value) throws IOException {
        Locale locale = (Locale) value;
        out.value(locale == null ? null : locale.toString());
    }
}

/*
 * Holds request parameters in four concurrent maps (plain strings, streams, files and nested
 * objects) and renders them either as a readable string or as a URL-encoded query. collectParams
 * flattens a nested object value into name/value pairs using bracket notation, and both toString
 * and encodeParams rely on it for the object map. toString shows stream and file entries as
 * placeholders and escapes nothing, while encodeParams leaves those entries out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class QueryParams {

    private final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, Object> streamParams = new ConcurrentHashMap<String, Object>();
    private final ConcurrentHashMap<String, Object> fileParams = new ConcurrentHashMap<String, Object>();
    private final ConcurrentHashMap<String, Object> urlParamsWithObjects = new ConcurrentHashMap<String, Object>();

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Within each map the order follows ConcurrentHashMap iteration, not insertion; only the
        // four groups appear in a fixed sequence.
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if(result.length() > 0) {
                result.append("&");
            }

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        for (Map.Entry<String, Object> entry : streamParams.entrySet()) {
            if(result.length() > 0) {
                result.append("&");
            }

            result.append(entry.getKey());
            result.append("=");
            result.append("STREAM");
        }

        for (Map.Entry<String, Object> entry : fileParams.entrySet()) {
            if(result.length() > 0) {
                result.append("&");
            }

            result.append(entry.getKey());
            result.append("=");
            result.append("FILE");
        }

        for (BasicNameValuePair pair : this.collectParams(null, urlParamsWithObjects)) {
            if(result.length() > 0) {
                result.append("&");
            }

            result.append(pair.getName());
            result.append("=");
            result.append(pair.getValue());
        }

        return result.toString();
    }

    private List<BasicNameValuePair> collectParams(String key, Object values) {
        List<BasicNameValuePair> result = new LinkedList<>();
        // Map keys are sorted first, so nested output comes out in the same order every time; a
        // null value drops its key entirely.
        if(values instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) values;
            List<String> keys = new ArrayList<>(map.keySet());
            Collections.sort(keys);
            for (String nestedKey : keys) {
                Object nestedValue = map.get(nestedKey);
                if(nestedValue != null) {
                    String chainKey = nestedKey;
                    if(key != null) {
                        // Nested keys chain in brackets: {user: {name: x, tags: [a, b]}} flattens
                        // to user[name]=x, user[tags][]=a, user[tags][]=b.
                        chainKey = String.format("%s[%s]", key, nestedKey);
                    }

                    result.addAll(this.collectParams(chainKey, nestedValue));
                }
            }
        } else if(values instanceof List) {
            for (Object item : (List<?>) values) {
                // List and array elements repeat the key with [] appended, whereas set elements
                // below reuse the key unchanged.
                result.addAll(this.collectParams(String.format("%s[]", key), item));
            }
        } else if(values instanceof Object[]) {
            for (Object item : (Object[]) values) {
                result.addAll(this.collectParams(String.format("%s[]", key), item));
            }
        } else if(values instanceof Set) {
            for (Object item : (Set<?>) values) {
                result.addAll(this.collectParams(key, item));
            }
        } else if(values instanceof String) {
            // Strings are the only leaves kept; numbers, booleans and other objects produce no
            // pair.
            result.add(new BasicNameValuePair(key, (String)values));
        }

        return result;
    }

    protected final String encodeParams() {
        List<BasicNameValuePair> allParams = new LinkedList<>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            allParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        allParams.addAll(this.collectParams(null, urlParamsWithObjects));
        // URLEncodedUtils.format percent-encodes names and values in UTF-8 as form data, so "a b"
        // becomes a+b, and joins the pairs with &.
        return URLEncodedUtils.format(allParams, "UTF-8");
    }
}

/*
 * Predicate over Volley requests: matches reports whether a given request is selected.
 */
package unnamed;

import com.android.volley.Request;

public interface RequestFilter {

	public boolean matches(Request<?> request);

}

/*
 * Callback contract with one method that receives a RequestError.
 */
package unnamed;

public interface ErrorListener {
	public void onErrorResponse(RequestError error);
}

/*
 * Callback contract whose single method receives a response as an untyped Object, whatever T is.
 */
package unnamed;

public interface ResponseListener<T> {

	public void onResponse(Object response);
}

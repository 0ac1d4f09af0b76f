/*
 * Callback through which an implementer receives a time text to show.
 */
package unnamed;

public interface TimeObserver {

    public void setTimeText(String timeText);

}

/*
 * Receives the clarity key chosen by a click, and notice of focus gains.
 */
package unnamed;

public interface ClarityListener {
    public void onClaritySelected(String clarity);
    public void onFocusGained();
}

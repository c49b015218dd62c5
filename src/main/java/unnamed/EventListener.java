/*
 * Single-method callback that receives a ViewFinder value as its event.
 */
package unnamed;

public interface EventListener {

    void onEvent(ViewFinder event);
}

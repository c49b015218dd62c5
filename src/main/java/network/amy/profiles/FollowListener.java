/*
 * Callback that receives the follow state whenever a toggle changes it.
 */
package network.amy.profiles;

public interface FollowListener {
    void onFollowChanged(boolean isFollowing);
}

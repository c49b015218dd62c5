/*
 * Resets the controller for a new source: it detaches the surface, drops all listeners and pauses,
 * then attaches the given listener, URL and surface, stops, seeks to 0 and resumes only when play
 * is true.
 */
package unnamed;

import android.view.Surface;

public class SurfacePlayer extends VideoPlayerController {

    public void prepare(String url, Surface surface, boolean play, PlayerListener playerListener) {
        // Clear previous states
        setSurface(null);
        listeners.clear();
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
        // Create new state
        listeners.add(playerListener);
        setSourceUrl(url);
        setSurface(surface);
        stopPlayback();
        player.seekTo(0L);
        if(play) {
            player.setPlayWhenReady(true);
        }
    }
}

// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.text;

import java.util.List;

/**
 * Told the cues to show.
 */
public interface TextRenderer {

    void onCues(List<Cue> cues);
}

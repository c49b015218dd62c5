/*
 * Timer task that, while its audio player is active and playing, reads the playback position,
 * turns it into a whole percentage of the duration and a formatted time, and hands both to the
 * player's progress update.
 */
package network.amy.components.player.audio;

import java.util.TimerTask;

import unnamed.DateFormatter;

class AudioProgressTask extends TimerTask {
        final AudioPlayer player;
    
        AudioProgressTask(AudioPlayer player) {
                this.player = player;
        }
    
        @Override
        public void run() {
                if (player.active && player.isPlaying()) {
                        player.currentPosition = Long.valueOf(player.playerController.player.getCurrentPosition()).intValue();
                        // Position is truncated to whole seconds first, so 61,500 ms in a 122 s
                        // track gives 61 / 122 * 100 = 50.
                        double percent = ((double) (player.currentPosition / 1000) /
                            (double) player.durationSeconds) * 100;
                    
                        String currentProgress = DateFormatter.formatDuration(player.currentPosition / 1000);
                    
                        player.updateProgress((int) percent, currentProgress);
                }
        }
}

package network.amy.components.player.video;

/**
 * Runs the deferred refresh of the component it was built with.
 */
class VideoComponentRunnable implements Runnable {
        final VideoPlayerSimpleComponent_ component;
    
        VideoComponentRunnable(VideoPlayerSimpleComponent_ component) {
                this.component = component;
        }
    
        @Override
        public void run() {
                component.refreshViews();
        }
}

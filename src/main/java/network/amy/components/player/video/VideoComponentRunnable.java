package network.amy.components.player.video;

/**
 * Defers a call to access$3200 on the component it was built with.
 */
class VideoComponentRunnable implements Runnable {
        final VideoPlayerSimpleComponent_ component;
    
        VideoComponentRunnable(VideoPlayerSimpleComponent_ component) {
                this.component = component;
        }
    
        @Override
        public void run() {
                VideoPlayerSimpleComponent_.access$3200(component);
        }
}

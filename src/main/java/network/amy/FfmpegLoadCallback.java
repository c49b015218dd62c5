package network.amy;

import com.github.hiteshsondhi88.libffmpeg.j;

/**
 * All callbacks are empty, so load success and failure are ignored.
 */
class FfmpegLoadCallback extends j {

    /**
     * The application argument is not kept.
     */
    FfmpegLoadCallback(AmyApplication amyApplication) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void b() {
    }
}

/*
 * Handler passed to the FFmpeg binary loader; the constructor and each overridden callback are
 * empty, so load outcomes trigger nothing here.
 */
package network.amy;

import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

class FfmpegLoadCallback extends LoadBinaryResponseHandler {

    FfmpegLoadCallback(AmyApplication amyApplication) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onFinish() {
    }
}

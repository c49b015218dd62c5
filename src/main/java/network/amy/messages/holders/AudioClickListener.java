package network.amy.messages.holders;

import android.view.View;

/**
 * Keeps a click on the inline audio player from reaching the card under it.
 */
final class AudioClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}

/*
 * Keeps NewPublicationActivity's submit button in step with typing by calling refreshSubmitState
 * on every text change; the before and after callbacks do nothing.
 */
package network.amy.activities.home;

import android.text.Editable;
import android.text.TextWatcher;

class PublicationTextWatcher implements TextWatcher
{
    final NewPublicationActivity activity;

    PublicationTextWatcher(NewPublicationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Runs on each edit, so the dimming updates at once.
        activity.refreshSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}

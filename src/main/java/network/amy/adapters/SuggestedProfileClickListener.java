/*
 * Opens a suggested profile when its view is clicked. It passes the profile's type id, id and
 * avatar, plus the holder's profileImage view, to ProfileRelationManager.openProfile, then logs a
 * profile-opened event tagged "suggestedProfile". All four collaborators come in through the
 * constructor and are kept in final fields.
 */
package network.amy.adapters;

import android.content.Context;
import android.view.View;

import com.fleeber.api.domain.SuggestedProfile;

import network.amy.profiles.ProfileRelationManager;
import network.amy.util.helpers.EventTracker;

public final class SuggestedProfileClickListener implements View.OnClickListener {
   public final Context context;
   public final SuggestedProfile suggestedProfile;
   public final SuggestedProfilesAdapter.SuggestedProfileHolder holder;
   public final EventTracker analytics;

   @Override
   public final void onClick(View view) {
      ProfileRelationManager.openProfile(this.context, this.suggestedProfile.getProfileTypeId(), this.suggestedProfile.getId(), this.holder.profileImage, this.suggestedProfile.getAvatar());
      // The event is logged only after openProfile returns, so an exception thrown there leaves no
      // event recorded.
      this.analytics.logProfileOpened("suggestedProfile");
   }

   public SuggestedProfileClickListener(Context context, SuggestedProfile suggestedProfile, SuggestedProfilesAdapter.SuggestedProfileHolder holder, EventTracker analytics) {
      this.context = context;
      this.suggestedProfile = suggestedProfile;
      this.holder = holder;
      this.analytics = analytics;
   }
}

/*
 * Shows one search result as a card built from a serialized result object. Builder.setResult
 * stores the result in the arguments, and onCreate reads it back. onCreate also makes the
 * fragment's own ActivityInjector current while it registers itself, creates its helpers and the
 * ResultBinder. It then restores the previous injector. onEvent takes a ViewFinder, looks up the
 * card's views, hands them and the result to the binder, and sets the type label from the result's
 * index type. After onViewCreated the injector is notified with the fragment as finder, and
 * onDestroyView drops every view reference.
 */
package network.amy.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.search.IndexType;
import com.fleeber.api.domain.search.ResultObject;
import com.google.android.flexbox.FlexboxLayout;

import java.util.HashMap;

import network.amy.messages.PublicationActions;
import network.amy.profiles.ProfileRelationManager_;
import network.amy.util.helpers.AnalyticsTracker;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.FragmentBuilder;
import unnamed.ProfilePlaceholders;
import unnamed.ResultBinder;
import unnamed.ViewFinder;

public final class TinderResultFragment extends ResultCardFragment implements ViewFinder, EventListener {
   /**
    * Resource id that onEvent passes to setText when the index type's ordinal matches none of the
    * switch cases.
    */
   public static final int DEFAULT_VALUE = 0;
   private View rootView;
   /**
    * Owned by this fragment: onCreate makes it the current injector while registering, and
    * onViewCreated notifies it once the root view exists.
    */
   private final ActivityInjector bindings = new ActivityInjector();

   public TinderResultFragment() {
      new HashMap<>();
   }

   @Override
   public <T extends View> T findView(int id) {
      return this.rootView == null?null:this.rootView.findViewById(id);
   }

   @Override
   public void onEvent(ViewFinder finder) {
      this.resultImage = (SimpleDraweeView)finder.findView(R.id.result_image);
      this.resultImageCircle = (SimpleDraweeView)finder.findView(R.id.result_image_circle);
      this.verifiedIcon = (SimpleDraweeView)finder.findView(R.id.verified_icon);
      this.resultName = (TextView)finder.findView(R.id.result_name);
      this.resultExtra = (TextView)finder.findView(R.id.result_extra);
      this.resultType = (TextView)finder.findView(R.id.result_type);
      this.distance = (TextView)finder.findView(R.id.distance);
      this.flexbox = (FlexboxLayout)finder.findView(R.id.flexbox);
      this.resultContainer = (LinearLayout)finder.findView(R.id.result_container);
      this.distanceContainer = (LinearLayout)finder.findView(R.id.distance_container);
      this.resultTypeIcon = (ImageView)finder.findView(R.id.result_type_icon);
      this.binder.bind(true, null, this.getActivity(), this.getFragmentManager(), this.result, this.resultName, this.resultExtra, this.distance, null, this.resultImage, this.resultImageCircle, this.verifiedIcon, null, null, this.resultContainer, this.distanceContainer, this.resultTypeIcon, this.flexbox);
      // The label is chosen by the constant's ordinal, not by the constant itself, so the
      // declaration order of IndexType decides it: for example, ordinal 2 gives
      // R.string.band_artist.
      IndexType type = IndexType.findById(this.result.getSearchResultTypeId());
      ProfileTypeBase profileType;
      // Without a related profile, profileType stays null and is passed on as null when the
      // ordinal-1 case looks up a type name.
      if(this.result.getRelatedProfile() == null) {
         profileType = null;
      } else {
         profileType = ProfileTypeBase.findById(this.result.getRelatedProfile().getProfileTypeId());
      }

      int label;
      switch (type.ordinal()) {
         case 0:
            label = R.string.musician;
            break;
         case 1:
            // Only this case depends on the related profile: its label comes from the profile's
            // type instead of a fixed string.
            label = ProfilePlaceholders.getTypeNameRes(profileType);
            break;
         case 2:
            label = R.string.band_artist;
            break;
         case 3:
            label = R.string.product;
            break;
         case 4:
            label = R.string.event;
            break;
         case 5:
            label = R.string.opportunity;
            break;
         default:
            label = DEFAULT_VALUE;
      }

      this.resultType.setText(label);
   }

   @Override
   public void onCreate(Bundle savedState) {
      // setCurrent answers the injector that was current before; that one is put back after
      // super.onCreate, so registrations in between go to this fragment's bindings.
      ActivityInjector original = ActivityInjector.setCurrent(this.bindings);
      new ActivityPresenter(this.getActivity());
      ActivityInjector.register(this);
      // result is replaced only when arguments exist and carry the "result" key; otherwise the
      // field keeps whatever the superclass holds.
      if(this.getArguments() != null) {
         Bundle arguments = this.getArguments();
         if(arguments.containsKey("result")) {
            this.result = (ResultObject)arguments.getSerializable("result");
         }
      }

      AnalyticsTracker.create(this.getActivity(), this);
      ProfileRelationManager_.getInstance_(this.getActivity(), this);
      PublicationActions.getInstance(this.getActivity());
      // binder must exist before onEvent runs, since onEvent calls bind on it.
      this.binder = ResultBinder.bind(this.getActivity(), this);
      super.onCreate(savedState);
      ActivityInjector.setCurrent(original);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The superclass view is preferred; the card layout is inflated only when it gives null,
      // with attachToRoot false because the returned view is added to the container by the
      // fragment machinery.
      this.rootView = super.onCreateView(inflater, container, savedInstanceState);
      if(this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.fragment_tinder_result, container, false);
      }

      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      // The fragment can outlive its view, so every view field is cleared after super to keep no
      // references into the destroyed hierarchy.
      super.onDestroyView();
      this.rootView = null;
      this.resultImage = null;
      this.resultImageCircle = null;
      this.verifiedIcon = null;
      this.resultName = null;
      this.resultExtra = null;
      this.resultType = null;
      this.distance = null;
      this.flexbox = null;
      this.resultContainer = null;
      this.distanceContainer = null;
      this.resultTypeIcon = null;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The fragment itself is passed, so lookups made through it use the rootView set in
      // onCreateView.
      this.bindings.notifyViewChanged(this);
   }

   /**
    * Builds the fragment with its arguments set before it is attached, so onCreate can read them.
    */
   public static class Builder extends FragmentBuilder<TinderResultFragment.Builder, ResultCardFragment> {
      public ResultCardFragment build() {
         TinderResultFragment fragment = new TinderResultFragment();
         fragment.setArguments(this.arguments);
         return fragment;
      }

      public TinderResultFragment.Builder setResult(ResultObject result) {
         // Same key that onCreate checks for; the result must be Serializable to survive in the
         // Bundle.
         this.arguments.putSerializable("result", result);
         return this;
      }
   }
}

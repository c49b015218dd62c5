/*
 * Bridges JavaScript to native Android navigation, toasts, stored user data and picker screens.
 * Pickers work in pairs: a select call stores the caller's Promise in a field and starts a picker
 * activity for result with a request code. The picker screen's JavaScript later calls the matching
 * Selected method, which sets the result to the selected array's string form and finishes the
 * activity. The listener registered in the constructor then resolves the stored promise with that
 * string, or with null. Other methods forward events to JavaScript through the device event
 * emitter, or to native code through broadcasts, and methods that touch an activity first check
 * that one is current.
 */
package network.amy.react.modules;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fleeber.api.domain.publications.FleeberMessageMediaVO;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import network.amy.AmyApplication;
import network.amy.activities.home.HomeActivity_;
import network.amy.common.ui_items.MediaSourceDialogFragment;
import network.amy.media.ImageViewActivity_;
import network.amy.profiles.ProfileRelationManager;
import network.amy.react.BaseMultiPickerReactActivity_;
import network.amy.react.BaseReactableActivity;
import network.amy.react.profiles.ProfilesList_;
import network.amy.react.profiles.SelectProfilesActivity_;
import network.amy.react.talents.TalentsPickerReactActivity_;

import org.json.JSONException;

import unnamed.ReadableArrayConverter;

public class MainReactModule extends ReactContextBaseJavaModule {
    /**
     * Each promise field holds only the most recent call of its picker kind, so a second call
     * before the first result arrives replaces it.
     */
    Promise talentPromise;
    Promise multiInformationPromise;
    Promise profilesPromise;
    /**
     * These request codes are also passed as the result codes by the Selected methods, but the
     * listener below branches on the request code alone.
     */
    static final int TALENT_PICK_RESULT = 497;
    static final int MULTI_INFORMATION_RESULT = 743;
    static final int PROFILES_RESULT = 357;

    public MainReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registered once here, so every picker started by this module reports back through
        // mActivityEventListener.
        reactContext.addActivityEventListener(mActivityEventListener);
        // The cast requires the application context to be an AmyApplication; registering there
        // lets native code reach this module directly.
        AmyApplication amyApplication = (AmyApplication)getReactApplicationContext().getApplicationContext();
        amyApplication.reactModules.mainReactModule = this;
    }

    @Override
    public String getName() {
        return "MainModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // React Native reads getConstants when the module is loaded, so JavaScript sees this value
        // as a fixed property of MainModule.
        constants.put("baseUrl", "https://api.service.example/rest/");
        return constants;
    }

    @ReactMethod
    public void changeHomeTab(int tab) {
        if(getCurrentActivity() != null) {
            // The tab index travels as the int extra "tab" to whatever receiver is registered for
            // this action.
            getCurrentActivity().sendBroadcast(new Intent("changeHomeTab").putExtra("tab", tab));
        }
    }

    @ReactMethod
    public void goToHome() {
        if(getCurrentActivity() != null) {
            Intent intent = new Intent(getCurrentActivity(), HomeActivity_.class);
            // With CLEAR_TOP, if home is already in the back stack the activities above it are
            // finished instead of a second home being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getCurrentActivity().startActivity(intent);
        }
    }

    @ReactMethod
    public void getUserInformation(final Promise promise) {
        if(getCurrentActivity() != null) {
            // Keys that were never stored fall back to 0, -1, an empty string or false, so
            // JavaScript sees those values rather than missing fields.
            SharedPreferences prefs = getCurrentActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
            WritableMap map = Arguments.createMap();
            // WritableMap has no long type, so the ids are sent as doubles; values above 2^53
            // would lose precision.
            map.putDouble("userId", prefs.getLong("user", 0));
            map.putDouble("profileId", prefs.getLong("profile", 0));
            map.putInt("profileTypeId", prefs.getInt("profileTypeId", -1));
            map.putString("name", prefs.getString("username", ""));
            map.putString("nickname", prefs.getString("nickname", ""));
            map.putString("pic", prefs.getString("userPic", ""));
            map.putString("locale", prefs.getString("userLocale", ""));
            map.putString("email", prefs.getString("email", ""));
            map.putString("apiToken", prefs.getString("token", ""));
            map.putBoolean("logged", prefs.getBoolean("loggedIn", false));
            // Coordinates are stored as the raw bits of a double in a long, and longBitsToDouble
            // turns them back; the default of 0 bits reads as 0.0.
            map.putDouble("lat", Double.longBitsToDouble(prefs.getLong("lat", 0)));
            map.putDouble("lng", Double.longBitsToDouble(prefs.getLong("lng", 0)));

            promise.resolve(map);
        } else {
            // Unlike most methods here, this one settles its promise when no activity is current,
            // by rejecting with code "500".
            promise.reject("500", "Activity dead");
        }
    }

    @ReactMethod
    public void setConfirmToExit(boolean value, Promise promise) {
        if(getCurrentActivity() != null) {
            ((BaseReactableActivity)getCurrentActivity()).setConfirmToExit(value);
        }
        // The promise resolves true whether or not an activity was there to receive the flag.
        promise.resolve(true);
    }

    @ReactMethod
    public void selectMultiInformation(String tagType, ReadableArray currentInfo, final Promise multiPromise) {
        if(getCurrentActivity() != null) {
            // Stored before the picker starts so the listener can settle it when the result comes
            // back.
            multiInformationPromise = multiPromise;
            Intent intent = new Intent(getCurrentActivity(), BaseMultiPickerReactActivity_.class);
            intent.putExtra("tagType", tagType);
            if(currentInfo != null) {
                try {
                    // The array is sent as a JSON string; if conversion throws JSONException the
                    // extra is dropped and the picker opens without current values.
                    intent.putExtra("currentInfo", ReadableArrayConverter.toJsonArray(currentInfo).toString());
                } catch (JSONException ignored) {
                }
            }
            // The request code is what routes this result to multiInformationPromise in the
            // listener.
            getCurrentActivity().startActivityForResult(intent, MULTI_INFORMATION_RESULT);
        }
    }

    @ReactMethod
    public void selectProfiles(String profileType, boolean singleProfile, boolean inviteByPhone, final Promise pPromise) {
        if(getCurrentActivity() != null) {
            profilesPromise = pPromise;
            Intent intent = new Intent(getCurrentActivity(), SelectProfilesActivity_.class);
            // With no profile type the filter extra is left out entirely.
            if(profileType != null) {
                intent.putExtra("filterProfileType", profileType);
            }
            intent.putExtra("selectSingle", singleProfile);
            intent.putExtra("enableInvite", inviteByPhone);

            // PROFILES_RESULT makes the listener resolve profilesPromise with the "profiles"
            // extra.
            getCurrentActivity().startActivityForResult(intent, PROFILES_RESULT);
        }
    }

    @ReactMethod
    public void finishScreen() {
        if(getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void selectTalents(boolean singleTalent, final Promise tPromise) {
        if(getCurrentActivity() != null) {
            talentPromise = tPromise;

            // Unlike selectTalentsForGroup, no group, talent id or current ids are passed, so the
            // picker gets only the single flag.
            Bundle args = new Bundle();
            args.putBoolean("singleTalent", singleTalent);
            Intent intent = new Intent(getCurrentActivity(), TalentsPickerReactActivity_.class);
            intent.putExtras(args);

            getCurrentActivity().startActivityForResult(intent, TALENT_PICK_RESULT);
        }
    }

    @ReactMethod
    public void selectTalentsForGroup(boolean singleTalent, String masterTalentGroup, Integer talentId,
                                      ReadableArray currentTalentIds, final Promise tPromise) {
        if(getCurrentActivity() != null) {
            talentPromise = tPromise;

            Bundle args = new Bundle();
            args.putBoolean("singleTalent", singleTalent);
            args.putString("talentGroup", masterTalentGroup);
            // talentId is unboxed here and currentTalentIds is dereferenced below, so both must be
            // non-null.
            args.putInt("talentId", talentId);
            ArrayList<Object> currentIds = currentTalentIds.toArrayList();
            ArrayList<Integer> realIds = new ArrayList<>();
            // JS numbers arrive as doubles
            for(Object d : currentIds) {
                // Each value is truncated toward zero, so 12.0 becomes 12 and 3.7 becomes 3.
                realIds.add(((Double)d).intValue());
            }
            args.putIntegerArrayList("talentIds", realIds);
            Intent intent = new Intent(getCurrentActivity(), TalentsPickerReactActivity_.class);
            intent.putExtras(args);

            getCurrentActivity().startActivityForResult(intent, TALENT_PICK_RESULT);
        }
    }

    @ReactMethod
    public void openProfile(Integer id, String name, Integer profileTypeId) {
        if(getCurrentActivity() != null) {
            // The id is widened to long; after the profile opens, a "closeDrawers" broadcast goes
            // to any registered receiver.
            ProfileRelationManager.openProfile(getCurrentActivity(), profileTypeId, id.longValue(), null, null);
            getCurrentActivity().sendBroadcast(new Intent("closeDrawers"));
        }
    }

    @ReactMethod
    public void openMedia(String postData) {
        if(getCurrentActivity() != null) {
            // Gson maps the JSON string onto the media object; the image flag is checked first, so
            // a post marked as both image and video opens as an image.
            FleeberMessageMediaVO media = new Gson().fromJson(postData, FleeberMessageMediaVO.class);
            if(media.getImagePost()) {
                Bundle args = new Bundle();
                args.putString("imageUrl", media.getPicUrl());
                Intent intent = new Intent(getCurrentActivity(), ImageViewActivity_.class);
                intent.putExtras(args);
                getCurrentActivity().startActivity(intent);
            } else if(media.getVideoPost() && media.getMediaUrl() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getMediaUrl()));
                getCurrentActivity().startActivity(intent);
            }
        }
    }

    @ReactMethod
    public void openMediaPicker(String tag, boolean showVideos, boolean showAudio) {
        if(getCurrentActivity() != null) {
            Bundle args = new Bundle();
            args.putString("tag", tag);
            args.putBoolean("showVideo", showVideos);
            args.putBoolean("showAudio", showAudio);
            DialogFragment frag = new MediaSourceDialogFragment();
            frag.setArguments(args);
            // The dialog is shown on the current activity's framework fragment manager under the
            // tag "mediaSource", with the request tag and media flags as arguments.
            frag.show(getCurrentActivity().getFragmentManager(), "mediaSource");
        }
    }

    @ReactMethod
    public void showError(String message) {
        if(getCurrentActivity() != null) {
            Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void showSuccess(String message) {
        if(getCurrentActivity() != null) {
            Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void redrawList() {
        // Emits to JavaScript listeners of "redraw_list" with no payload and no activity check,
        // since only the React context is needed.
        getReactApplicationContext().
                getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                emit("redraw_list", null);
    }

    @ReactMethod
    public void saveAction() {
        // Same pattern as redrawList, under the event name "save_action".
        getReactApplicationContext().
                getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                emit("save_action", null);
    }

    @ReactMethod
    public void scrollViewTop(String data) {
        // The string argument is forwarded unchanged as the "scroll_top" payload.
        getReactApplicationContext().
                getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                emit("scroll_top", data);
    }

    @ReactMethod
    public void listSelected() {
        // Same pattern again, under the event name "list_selected".
        getReactApplicationContext().
                getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                emit("list_selected", null);
    }

    @ReactMethod
    public void openProfileList(String type) {
        if(getCurrentActivity() != null) {
            Intent intent = new Intent(getCurrentActivity(), ProfilesList_.class);
            intent.putExtra("type", type);
            getCurrentActivity().startActivity(intent);
        }
    }

    @ReactMethod
    public void informationSelected(ReadableArray dataSelected) {
        if(getCurrentActivity() != null) {
            if(dataSelected != null) {
                Bundle mBundle = new Bundle();
                // The array is stored by its string form, and that string is what the waiting
                // promise finally resolves with.
                mBundle.putSerializable("informationArray", dataSelected.toString());
                Intent mIntent = new Intent();
                mIntent.putExtras(mBundle);
                // The result code equals the request code, but the listener does not check the
                // result code, only the request code and the extras.
                getCurrentActivity().setResult(MULTI_INFORMATION_RESULT, mIntent);
            }
            // The activity finishes even when nothing was selected; with no extras the listener
            // resolves the promise with null.
            getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void profilesSelected(ReadableArray dataSelected) {
        if(getCurrentActivity() != null) {
            if(dataSelected != null) {
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("profiles", dataSelected.toString());
                Intent mIntent = new Intent();
                mIntent.putExtras(mBundle);
                getCurrentActivity().setResult(PROFILES_RESULT, mIntent);
            }
            getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void talentsSelected(ReadableArray dataSelected) {
        if(getCurrentActivity() != null) {
            if(dataSelected != null) {
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("talents", dataSelected.toString());
                Intent mIntent = new Intent();
                mIntent.putExtras(mBundle);
                getCurrentActivity().setResult(TALENT_PICK_RESULT, mIntent);
            }
            getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void sendNativeEvent(String event) {
        if(getCurrentActivity() != null) {
            getCurrentActivity().sendBroadcast(new Intent(event));
        }
    }

    /**
     * Results whose request code is none of the three are ignored, so other screens' results pass
     * through untouched.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            if(requestCode == TALENT_PICK_RESULT) {
                // A missing intent, missing extras or missing key, as when the user backs out of
                // the picker, all resolve with null rather than rejecting.
                if(intent != null && intent.getExtras() != null && intent.getExtras().get("talents") != null) {
                    Serializable talents = (Serializable)intent.getExtras().get("talents");
                    talentPromise.resolve(talents);
                } else {
                    talentPromise.resolve(null);
                }
            } else if(requestCode == MULTI_INFORMATION_RESULT) {
                if(intent != null && intent.getExtras() != null && intent.getExtras().get("informationArray") != null) {
                    Serializable informationArray = (Serializable)intent.getExtras().get("informationArray");
                    multiInformationPromise.resolve(informationArray);
                } else {
                    multiInformationPromise.resolve(null);
                }
            } else if(requestCode == PROFILES_RESULT) {
                if(intent != null && intent.getExtras() != null && intent.getExtras().get("profiles") != null) {
                    Serializable profiles = (Serializable)intent.getExtras().get("profiles");
                    profilesPromise.resolve(profiles);
                } else {
                    profilesPromise.resolve(null);
                }
            }
        }
    };
}

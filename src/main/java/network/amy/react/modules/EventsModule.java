/*
 * Lets the React Native JavaScript side open the event screens and send event-list signals. Each
 * launching method builds an Intent from the current activity, adds ids as extras or as a URI and
 * starts it. With no current activity it does nothing, and JavaScript gets no reply because these
 * methods return void. The two emitting methods send a named device event with a null payload to
 * JavaScript listeners. The constructor stores the instance in the application's
 * reactModules.eventsModule field.
 */
package network.amy.react.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.Serializable;

import network.amy.AmyApplication;
import network.amy.activities.events.EventActivity_;
import network.amy.react.events.CreateEventReactActivity_;
import network.amy.react.events.EditJamInformationReactActivity_;
import network.amy.react.events.InviteForPosition_;

public class EventsModule extends ReactContextBaseJavaModule {
    static final int SEND_POSITION_INVITES = 359;
    Promise profilesPromise;
    /**
     * Only results with request code SEND_POSITION_INVITES are handled. A non-null "profiles"
     * extra resolves profilesPromise with that value, and anything else, including a result with
     * no intent, rejects it with code "500".
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            if (requestCode == SEND_POSITION_INVITES) {
                if(intent != null  && intent.getExtras() != null && intent.getExtras().get("profiles") != null){
                    Serializable profiles = (Serializable)intent.getExtras().get("profiles");
                    profilesPromise.resolve(profiles);
                }else{
                    profilesPromise.reject("500", "No profiles selected");
                }
            }
        }
    };
    public EventsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ((AmyApplication) getReactApplicationContext().getApplicationContext()).reactModules.eventsModule = this;
    }
    @Override
    public String getName() {
        return "EventsModule";
    }
    @ReactMethod
    public void createEvent(){
        if(getCurrentActivity() != null){
            Intent intent = new Intent(getCurrentActivity(), CreateEventReactActivity_.class);
            getCurrentActivity().startActivity(intent);
        }
    }
    @ReactMethod
    public void openEvent(Integer eventId){
        if(getCurrentActivity() != null){
            Intent intent = new Intent(getCurrentActivity(), EventActivity_.class);
            // The id becomes the last path segment, so 7 gives a path ending in /event/7, and a
            // null id is concatenated as the text null.
            intent.setData(Uri.parse("https" + "://"+ "share.events.example" + "/" + "event" + "/" + eventId));
            getCurrentActivity().startActivity(intent);
        }
    }
    @ReactMethod
    public void openEventEdition(Integer eventId){
        if(getCurrentActivity() != null){
            Intent intent = new Intent(getCurrentActivity(), CreateEventReactActivity_.class);
            // Leaving the extra out for a null id makes CreateEventReactActivity_ read the default
            // 0 and show the create title rather than the edit title.
            if(eventId != null)
                intent.putExtra("eventId", eventId);
            getCurrentActivity().startActivity(intent);
        }
    }
    @ReactMethod
    public void openJamSessionEdit(Integer eventId, Integer positionId){
        if(getCurrentActivity() != null){
            Intent intent = new Intent(getCurrentActivity(), EditJamInformationReactActivity_.class);
            intent.putExtra("eventId", eventId);
            intent.putExtra("positionId", positionId);
            getCurrentActivity().startActivity(intent);
        }
    }
    @ReactMethod
    public void reloadEvents(){
        // Needs no current activity because the event goes through the JavaScript device event
        // emitter rather than through a screen.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("reload_events", null);
    }
    @ReactMethod
    public void sendInvites(){
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("send_invites", null);
    }
    @ReactMethod
    public void inviteForPosition(Integer positionId){
        if(getCurrentActivity() != null){
            Intent intent = new Intent(getCurrentActivity(), InviteForPosition_.class);
            intent.putExtra("positionId", positionId);
            getCurrentActivity().startActivity(intent);
        }
    }
}

/*
 * Loads an event's landing page in the web view, built from the launching intent, after exposing a
 * NativeBridge to the page.
 */
package network.amy.activities.events;

import android.content.Intent;

import network.amy.activities.BaseWebviewActivity;

import unnamed.EventModel;
import unnamed.NativeBridge;
import unnamed.Strings;

/**
 * It will show the landing page for a particular event
 */
public class EventActivity extends BaseWebviewActivity {

  EventModel eventModel;

  @Override
  protected boolean hasBackButton() {
    return false;
  }

  public void openEventUrl() {
    setTitle("");
    // Registered before loadUrl so the bridge is present on the page that follows.
    webView.addJavascriptInterface(new NativeBridge(EventActivity.this, eventModel), "NativeFleeber");
    Integer positionId = null;
    Integer inviteId = null;
    String url;
    String link = getIntent().getDataString();
    String action = getIntent().getAction();
    if (getIntent().hasExtra("positionId")) {
      positionId = getIntent().getIntExtra("positionId", 0);
    }
    if (getIntent().hasExtra("inviteId")) {
      inviteId = getIntent().getIntExtra("inviteId", 0);
    }
    if (link != null && Intent.ACTION_VIEW.equals(action)) {
      // For a view intent, everything after the last "event/" (6 characters) is appended to the
      // share base. For example, .../event/42 with positionId 5 and inviteId 9 gives base +
      // 42?positionId=5&inviteId=9.
      StringBuilder sb = Strings.newBuilder("https://share.site.example/event/")
              .append(link.substring(link.lastIndexOf("event/") + 6));
      if (positionId != null) {
        sb.append("?positionId=").append(positionId);
      }
      if (inviteId != null) {
        sb.append(positionId != null ? "&inviteId=" : "?inviteId=").append(inviteId);
      }
      url = sb.toString();
    } else {
      // Other intents keep the data string as it is and use position and invite as the parameter
      // names.
      url = new StringBuilder()
              .append(getIntent().getDataString())
              .append(positionId != null ? "?position=" + positionId : "")
              .append(inviteId != null ? (positionId != null ? "&invite=" : "?invite=") + inviteId : "")
              .toString();
    }
    loadUrl(url);
  }
}

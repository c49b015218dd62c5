/*
 * Hosts the ChatMessagesScreen React component for one chat and keeps the native toolbar and
 * options menu in step with it. readIntentExtras takes either a chat hash, or a chat id with a
 * title, a picture and a participant count. getInitialProperties then looks the chat up in Realm,
 * overwrites those fields from the stored chat and returns them as the component's initial props.
 * Two receivers are registered in onCreate and removed in onDestroy: chatSync asks the chats
 * module to redraw, and newPicture turns a picked or camera image into a JPEG file whose path goes
 * to the chats module.
 */
package network.amy.react.chats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import network.amy.AmyApplication;
import network.amy.profiles.ProfileRelationManager;
import network.amy.react.BaseReactActivity;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.ImageHelper;

import unnamed.AppStatePreferences;
import unnamed.ActivityPresenter;
import unnamed.ChatParticipant;
import unnamed.ChatRealmModel;

public class ChatMessagesActivity extends BaseReactActivity {

    /**
     * Must be set before getInitialProperties runs, because that method calls profileId() on it
     * for two-person chats.
     */
    ActivityPresenter presenter;
    AppStatePreferences appState;
    String chatTitle = "";
    String chatPicture = "";
    /**
     * readIntentExtras fills exactly one of chatHash and chatId; the other stays null.
     */
    String chatHash = null;
    Integer chatId = null;
    int participantsCount = 0;
    EventTracker analytics;
    /**
     * Set only for a stored two-person chat; while it is null the go-to-profile menu is not shown.
     */
    ChatParticipant otherParticipant;

    private final ChatRedrawReceiver redrawReceiver = new ChatRedrawReceiver();
    final MediaPickerReceiver mediaReceiver = new MediaPickerReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, so only broadcasts
        // sent from inside the app reach the two receivers.
        ContextCompat.registerReceiver(this, redrawReceiver, new IntentFilter("chatSync"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mediaReceiver, new IntentFilter("newPicture"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both conditions come from getInitialProperties, which invalidates the menu after setting
        // them, so this runs again with the new values.
        if(participantsCount == 2 && otherParticipant != null) getMenuInflater().inflate(R.menu.menu_chat_messages, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These are the two receivers registered in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(redrawReceiver);
        this.unregisterReceiver(mediaReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.go_to_profile:
                // otherParticipant is set only in getInitialProperties, for a stored two-person chat;
                // the menu offers this item only then.
                ProfileRelationManager.openProfile(this, otherParticipant.getProfileType(), otherParticipant.getId(), null, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void readIntentExtras() {
        // A hash takes precedence over the other extras: with one, chatId stays null and title,
        // picture and count keep their defaults. Without one, a missing chatId extra gives 0 and a
        // missing title or picture gives null.
        if (getIntent().getStringExtra("hash") != null) {
            chatHash = getIntent().getStringExtra("hash");
        } else {
            chatId = getIntent().getIntExtra("chatId", 0);
            chatTitle = getIntent().getStringExtra("title");
            chatPicture = getIntent().getStringExtra("pic");
            participantsCount = getIntent().getIntExtra("participantsCount", 0);
        }
    }

    @Override
    protected Bundle getInitialProperties() {
        final Bundle arguments = new Bundle();
        Realm realm = Realm.getDefaultInstance();

        // executeTransaction runs synchronously, so the fields set inside are updated before
        // getInitialProperties returns.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatRealmModel chat;
                RealmQuery<ChatRealmModel> query = realm.where(ChatRealmModel.class);
                // chatId is null only when the intent carried a hash. An unknown or deleted hash
                // leaves the props holding just that hash.
                if (chatId == null) {
                    query.equalTo("hash", chatHash);
                    query.equalTo("delete", false);
                    chat = query.findFirst();
                    if (chat == null) {
                        arguments.putString("hash", chatHash);
                    }
                } else {
                    // The id lookup does not filter on the delete flag; if no chat has this id,
                    // the bundle is returned empty.
                    query.equalTo("id", chatId);
                    chat = query.findFirst();
                }

                if (chat != null) {
                    appState.getPrivateChat().put(chat.getId());

                    // Stored values replace what readIntentExtras read, nulls included, so a chat
                    // with no stored title ends with chatTitle null unless the participant loop
                    // fills it.
                    chatTitle = chat.getTitle();
                    chatPicture = chat.getPicture();
                    participantsCount = chat.getParticipants().size();
                    chatId = chat.getId().intValue();

                    // A two-person chat without its own title or picture borrows the other
                    // participant's name and picture. The participant whose id matches the current
                    // user is skipped. The other one is kept for the go-to-profile item in any case.
                    if (participantsCount == 2) {
                        for (ChatParticipant p : chat.getParticipants()) {
                            if (!p.getId().equals(presenter.profileId().get())) {
                                otherParticipant = p;
                                if (chatPicture == null) chatPicture = p.getPicture();
                                if (chatTitle == null) chatTitle = p.getName();
                            }
                        }
                    }

                    // When a hash was given, take the chat id from the chat with that hash
                    if (chatHash != null && !chatHash.equals("")) {
                        query.equalTo("hash", chatHash);
                        query.equalTo("delete", false);
                        chat = query.findFirst();
                        if (chat != null) {
                            chatId = chat.getId().intValue();
                        }
                    }

                    // Example: stored chat 42 with no title and two participants gives chatId 42,
                    // participantsCount 2 and the other participant's name as title.
                    arguments.putInt("chatId", chatId);
                    arguments.putString("title", chatTitle);
                    arguments.putString("pic", chatPicture);
                    arguments.putInt("participantsCount", participantsCount);

                    // Makes onCreateOptionsMenu run again now that participantsCount and
                    // otherParticipant are known.
                    supportInvalidateOptionsMenu();
                }
            }
        });

        return arguments;
    }

    public void updateToolbar() {
        // Fewer than two participants, including 0 when no chat was found, hides the whole title
        // block; the title text below is still set.
        if (participantsCount < 2) {
            findViewById(R.id.toolbar).findViewById(R.id.chatTitleContainer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.toolbar).findViewById(R.id.chatTitleContainer).setVisibility(View.VISIBLE);
            if (chatPicture != null) {
                ((SimpleDraweeView) findViewById(R.id.toolbar).findViewById(R.id.chatTitleContainer).findViewById(R.id.chat_image)).setImageURI(Uri.parse(chatPicture));
            } else {
                // Without a picture, a two-person chat gets the user placeholder and a larger
                // group gets the band placeholder.
                if (participantsCount == 2) {
                    ((SimpleDraweeView) findViewById(R.id.toolbar).findViewById(R.id.chatTitleContainer).findViewById(R.id.chat_image)).getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.ic_user_white));
                } else {
                    ((SimpleDraweeView) findViewById(R.id.toolbar).findViewById(R.id.chatTitleContainer).findViewById(R.id.chat_image)).getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.ic_band_white_16dp));
                }
            }
        }
        // A null title clears the text rather than keeping the previous one.
        if (chatTitle != null) {
            ((TextView) findViewById(R.id.toolbar).findViewById(R.id.chatTitleContainer).findViewById(R.id.chat_title)).setText(chatTitle);
        } else {
            ((TextView) findViewById(R.id.toolbar).findViewById(R.id.chatTitleContainer).findViewById(R.id.chat_title)).setText("");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_message_react;
    }

    /**
     * Runs on the chatSync action and only asks the chats module to redraw; the intent's contents
     * are not read.
     */
    public class ChatRedrawReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((AmyApplication) getApplication()).reactModules.chatsModule.redrawChats();
        }
    }

    @Override
    protected String getMainComponentName() {
        return "ChatMessagesScreen";
    }

    private class MediaPickerReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra("tag").equals("privateMessageMedia")) {
                String filePath = null;
                int requestCode = intent.getIntExtra("requestCode", 0);

                Bitmap myBitmap = null;
                File filesDir = getFilesDir();
                FileOutputStream os = null;
                File image = null;

                int orientation = 0;
                // The picked image's Intent travels inside the broadcast's extras under "data";
                // only the gallery branch reads it.
                Intent data = (Intent) intent.getExtras().get("data");

                // 10: picked from the gallery, 20: taken with the camera
                if (requestCode == 10) {
                    orientation = ImageHelper.getImageOrientation(ChatMessagesActivity.this, data.getData());
                    try {
                        myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    } catch (IOException e) {
                        // A picture that can't be read is not sent.
                        return;
                    }
                    analytics.logImagePick("imageFromGallery", "privateChat");
                } else if (requestCode == 20) {
                    // The camera branch reads the image from the file that
                    // ImageHelper.getCameraFile returns, not from data.
                    File photo = ImageHelper.getCameraFile(ChatMessagesActivity.this);
                    filePath = photo.getPath();
                    orientation = ImageHelper.getFileOrientation(filePath);
                    myBitmap = BitmapFactory.decodeFile(photo.getPath());
                    analytics.logImagePick("imageFromCamera", "privateChat");
                }

                // The orientation read from the gallery URI or from the camera file is applied
                // before saving.
                myBitmap = ImageHelper.rotateBitmap(myBitmap, orientation);
                // The parentheses add the four numbers before the suffix is appended, so the name
                // is their sum. Example: a 1000x800 ARGB_8888 bitmap with generation id 7 gives
                // 3200000 + 800 + 7 + 1000 = 3201807, so the file is 3201807_temp.tmp in the app's
                // files directory.
                File f = new File(filesDir, (myBitmap.getByteCount() + myBitmap.getHeight() + myBitmap.getGenerationId() + myBitmap.getWidth()) + "_temp.tmp");
                try {
                    os = new FileOutputStream(f);
                    // The file is flushed and closed before image is set, so a path is published
                    // only after a complete write.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                    os.close();
                    image = f;
                } catch (Exception e) {
                    e.printStackTrace();
                }


                ((AmyApplication) getApplication()).reactModules.chatsModule.tempBitmapAvailable(image.getAbsolutePath());
            }
        }
    }
}

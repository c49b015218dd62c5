/*
 * Displays one wall thread loaded from the server and lets the user reply with text and an
 * optional picture. setupViews gets the thread id from a deep link or from extras, registers the
 * two receivers and calls reloadPublication, which fetches the group and passes it to showGroup to
 * build a fresh adapter. A send runs through sendPublication, uploadPublication and
 * onSendFinished, which reloads the thread; errors reach onMessageError, which also ends the send.
 * attachedBitmap is shared by the picker receiver, the send path, saved instance state and the
 * send button's alpha. setupViews must run before onDestroy, because onDestroy unregisters both
 * receivers.
 */
package network.amy.messages;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Transition;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.publications.MessageGroupData;
import com.fleeber.api.domain.publications.NewPublicationData;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

import network.amy.adapters.WallPublicationAdapter;
import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.common.ui_items.ImageSourceDialog;
import network.amy.common.ui_items.message.TaggingEditText;
import network.amy.rest.common.data.ApiResponseWithException;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.ImageHelper;
import network.amy.util.helpers.MediaCache;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.http.HttpStatus;
import unnamed.FormData;
import unnamed.FormDataImpl;
import unnamed.ActivityPresenter;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.NoteApi;
import unnamed.PublicationApi;

public class PublicationActivity extends BaseActivity implements NetworkErrorHandler.MessageErrorListener {

    RecyclerView messagesList;
    ProgressBar sendProgress;
    FrameLayout attachmentContainer;
    TaggingEditText messageInput;
    ImageView attachmentPreview;
    View revealView;
    View rootView;
    View fragmentContainer;
    View commentsView;
    FloatingActionButton sendButton;
    BigLoading loadingIndicator;

    WallPublicationAdapter adapter;
    MediaCache fileHelper;
    public PublicationLinker linker;
    HeaderInterceptor headerInterceptor;
    EventTracker analytics;
    NoteApi noteService;
    PublicationApi publicationService;
    ActivityPresenter userSession;

    /**
     * Id of the thread being shown; it is the id fetched in reloadPublication and the chat id that
     * replies are posted into.
     */
    private Long wallPublicationId;
    /**
     * Publication to highlight on the first showGroup; 0 means none, and showGroup resets it to 0
     * after it has been used.
     */
    private Long publicationId;

    /**
     * Last loaded thread; it stays null until a fetch succeeds, and the options menu only inflates
     * once it is set.
     */
    MessageGroupData group;
    /**
     * Picture attached to the next reply; it survives recreation through the "BitmapImage" key and
     * is cleared after a successful send or by clearAttachment.
     */
    private Bitmap attachedBitmap = null;

    /**
     * Created with the activity but registered only in setupViews; onDestroy unregisters the same
     * instances.
     */
    final PublicationDeletedReceiver deletedReceiver = new PublicationDeletedReceiver();
    final ImagePickerReceiver pictureReceiver = new ImagePickerReceiver();

    public void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Only the attached picture is restored here; showAttachment, called from setupViews, puts it
     * back on screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            attachedBitmap = savedInstanceState.getParcelable("BitmapImage");
        }
    }

    /**
     * Removing the thread's main publication closes the screen; any other removal drops just that
     * row.
     */
    void onPublicationRemoved(boolean mainPublication, int position) {
        loadingIndicator.setVisibility(View.GONE);
        Toast.makeText(this, R.string.message_removed, Toast.LENGTH_LONG).show();
        if(mainPublication)
            finish();
        else {
            adapter.removeItem(position);
            adapter.notifyDataSetChanged();
        }
    }

    protected void setupViews() {
        if (getIntent().getBooleanExtra("animated", false)) {
            // Setup the shared element enter transition.
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(List<String> names, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    // Looks for the "comments" shared element, takes its snapshot view and adds it
                    // into the shared FrameLayout so it remains drawn during the transition; while
                    // the loop passes names before it, an already captured snapshot is made
                    // visible again.
                    for(int i = 0; i < names.size(); i++) {
                        if("comments".equals(names.get(i))){
                            FrameLayout v = (FrameLayout) sharedElements.get(i);

                            commentsView = sharedElementSnapshots.get(i);

                            int w = commentsView.getWidth(), h = commentsView.getHeight();

                            // EXACTLY specs force the snapshot to the width and height it reports,
                            // and layout places it at the frame's top-left corner.
                            int measuredWidth = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
                            int measuredHeight = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);

                            commentsView.measure(measuredWidth, measuredHeight);
                            commentsView.layout(0, 0, w, h);

                            v.addView(commentsView);
                            break;
                        }
                        else if(commentsView != null)
                            commentsView.setVisibility(View.VISIBLE);
                    }
                }
            });
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }
                @Override
                public void onTransitionEnd(Transition transition) {
                    // A radius equal to the longer side, measured from the centre, covers the
                    // corners: for 1080x1920 it is 1920, while the half-diagonal is only about
                    // 1101.
                    int finalRadius = Math.max(revealView.getWidth(), revealView.getHeight());

                    Animator anim = ViewAnimationUtils.createCircularReveal(revealView, revealView.getWidth()/2, revealView.getHeight()/2, 0, finalRadius);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setDuration(750);
                    anim.start();

                    // The listener removes itself so that a later run of the same window
                    // transition does not replay the reveal.
                    getWindow().getSharedElementEnterTransition().removeListener(this);

                    if(commentsView != null){
                        // Once the real content is revealed, the temporary snapshot of the
                        // comments element is hidden.
                        commentsView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }
        else{
            // With no shared-element entry there is no reveal, so the content is shown at once.
            revealView.setVisibility(View.VISIBLE);
        }

        // Gives the action bar no title, a fully transparent background and an orange back arrow.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back_orange);

        // Neither receiver is exported, so only broadcasts from within the app reach them:
        // "publicationDeleted" reports removals and "newPicture" delivers picked images.
        ContextCompat.registerReceiver(this, deletedReceiver, new IntentFilter("publicationDeleted"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, pictureReceiver, new IntentFilter("newPicture"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Resizing the window keeps the reply field above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Both services get the same timeouts and header interceptor, and each is handed this
        // activity, which implements MessageErrorListener, so its onMessageError receives their
        // errors.
        NetworkErrorHandler.applyDefaultTimeouts(noteService.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(noteService, this, this, false);

        NetworkErrorHandler.applyDefaultTimeouts(publicationService.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(publicationService, this, this, false);

        if (getIntent().getData() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // Load data from intent-filter
            String key = getIntent().getDataString();
            // A deep link carries the id after the last "publication/". For ".../publication/42"
            // the id is 42, with a trailing slash or a query too; a link without one gives 0, which
            // the server answers as gone.
            wallPublicationId = NumberUtils.toLong(key.replaceFirst(".*publication/(\\d+).*", "$1"));
        }
        else {
            // On a normal launch, getExtras() must not be null, because the thread id comes from
            // "wallPubId".
            wallPublicationId = getIntent().getExtras().getLong("wallPubId");
        }
        // With no "publicationId" extra the value is 0, so nothing is highlighted.
        publicationId = getIntent().getLongExtra("publicationId", 0);
        revealView.setVisibility(View.VISIBLE);
        // false means the first load neither refreshes nor scrolls to the end.
        reloadPublication(false);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The dimmed 0.7 alpha only marks that there is nothing to send; sendPublication
                // checks the text and picture again itself.
                if (messageInput.getText().toString().equals("") && attachedBitmap == null) {
                    sendButton.setAlpha(0.7f);
                } else {
                    sendButton.setAlpha(1.0f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPublication();
            }
        });

        messagesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // No adapter exists until showGroup creates one, so anything that reads the adapter must
        // wait for a successful load.
        messagesList.setAdapter(null);
        // Shows a picture restored in onCreate, if there is one.
        showAttachment();

        fileHelper.setupMediaPanel(rootView, getSupportFragmentManager(), fragmentContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built only after a group has loaded; showGroup calls
        // supportInvalidateOptionsMenu so this runs again with data.
        if(group != null) {
            getMenuInflater().inflate(R.menu.menu_publications, menu);
            // Because && binds tighter than ||, remove is offered when the user is the thread's
            // target profile or the sender of its first message; this assumes the group has at
            // least one message.
            if(group.getTargetProfileId() != null && group.getTargetProfileId().equals(userSession.profileId().get()) || group.getMessages().get(0).getSenderId().equals(userSession.profileId().get())) {
                MenuItem removePost = menu.findItem(R.id.action_remove_publication);
                removePost.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deletedReceiver);
        unregisterReceiver(pictureReceiver);
    }

    /**
     * The note request is made synchronously. On success, a "publicationNote" broadcast with
     * addingNote = !noted goes out only when updateServer is true. If the server rejects the
     * request, the button is redrawn for the noted value passed in and the server message is
     * shown; a null response redraws the button without a message.
     */
    public void updateNoteState(final Long publicationId, final TextView countText, TextView actionLabel, final ImageView actionIcon, final boolean noted, boolean updateServer) {
        analytics.logMessageNoteAction(!noted, true);

        ApiResponseWithException response = noteService.toggleNote(publicationId);
        if(response != null) {
            if(response.getResponse()) {
                if (updateServer) {
                    Intent msgIntent = new Intent("publicationNote");
                    msgIntent.putExtra("publicationId", publicationId);
                    msgIntent.putExtra("addingNote", !noted);
                    sendBroadcast(msgIntent);
                }
            }
            else {
                updateNoteButton(countText, actionLabel, actionIcon, noted);
                onMessageError(null, response.getMessage());
            }
        }
        else
            updateNoteButton(countText, actionLabel, actionIcon, noted);
    }

    /**
     * Two layouts are handled. With no action label, the count is embedded in a phrase; otherwise
     * the count view holds a bare number next to a separate icon and label. In both, noted true
     * adds one and noted false subtracts one.
     */
    public void updateNoteButton(TextView countText, TextView actionLabel, ImageView actionIcon, boolean noted) {
        int noteCount;
        String text;

        if(actionLabel == null) {
            // Keeps the first run of digits, so "12 notes" gives 12; the text must contain a
            // number, or parseInt throws.
            noteCount = Integer.parseInt(countText.getText().toString().replaceAll(".*?(\\d+).*", "$1"));
            if(noted) {
                countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_beamed_accent_24dp, 0, 0, 0);
                countText.getCompoundDrawables()[0].setAlpha(255);
                text = getResources().getString(R.string.note, ++noteCount);
            }
            else {
                countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_beamed_black_24dp, 0, 0, 0);
                countText.getCompoundDrawables()[0].setAlpha(100);
                text = getResources().getString(R.string.note, --noteCount);
            }
            // The singular string is used only at exactly one: 0 noted becomes 1 and shows
            // R.string.note, while 1 un-noted becomes 0 and shows R.string.notes.
            if(noteCount == 1)
                countText.setText(text);
            else
                countText.setText(getResources().getString(R.string.notes, noteCount));
        }
        else {
            if(noted) {
                actionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_note_beamed_accent_24dp));
                actionIcon.setImageAlpha(255);
                actionLabel.setText(getResources().getString(R.string.takeNote));
                // In this layout the count view must contain nothing but an integer.
                noteCount = Integer.parseInt(countText.getText().toString());
                countText.setText(String.valueOf(++noteCount));
            }
            else {
                actionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_note_beamed_black_24dp));
                actionIcon.setImageAlpha(100);
                actionLabel.setText(getResources().getString(R.string.giveNote));
                noteCount = Integer.parseInt(countText.getText().toString());
                countText.setText(String.valueOf(--noteCount));
            }
        }
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message){
        if(error != null){
            if(error.getStatusCode().equals(HttpStatus.INTERNAL_SERVER_ERROR) || error.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                Toast.makeText(PublicationActivity.this, getResources().getString(R.string.itemNoLongerExists), Toast.LENGTH_LONG).show();
                finish();
            }
            else if(error.getStatusCode().equals(HttpStatus.FORBIDDEN)) {
                Snackbar.make(messageInput, error.getMessage(), Snackbar.LENGTH_LONG).show();
            }
            else
                Toast.makeText(PublicationActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(PublicationActivity.this, message, Toast.LENGTH_LONG).show();
        onSendFinished(0L, false);
    }

    public void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * The fetch is synchronous; a null result leaves the current group and list as they are.
     * fromSend true makes showGroup scroll to the last item.
     */
    public void reloadPublication(final boolean fromSend){
        group = publicationService.getMessageGroup(wallPublicationId);
        if(group != null)
            showGroup(group, fromSend);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Plays the return shared-element transition, if any, before closing.
                supportFinishAfterTransition();
                return true;
            case R.id.action_remove_publication:
                // The loading indicator stays up until a "publicationDeleted" broadcast reaches
                // deletedReceiver, which either handles the removal or just hides the indicator.
                loadingIndicator.setVisibility(View.VISIBLE);
                // true marks this as the main publication and 0 is its row position, so a
                // confirmed removal finishes the screen.
                linker.removePublication(group.getMessages().get(0).getId(), true, 0);
                return true;
            case R.id.action_report_publication:
                linker.reportPublication(group.getMessages().get(0).getId());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Always ends the in-progress state; only a published send reloads the thread and clears the
     * text, the picture and its preview.
     */
    protected void onSendFinished(Long response, boolean published){
        sendProgress.setVisibility(View.GONE);
        messageInput.setEnabled(true);
        if(published){
            reloadPublication(true);
            messageInput.setText("");
            attachedBitmap = null;
            attachmentContainer.setVisibility(View.GONE);
        }
    }

    public void showAttachment(){
        // Also sets the send button to full alpha, because a picture alone is enough to send.
        if(attachedBitmap != null){
            attachmentPreview.setImageBitmap(attachedBitmap);
            sendButton.setAlpha(1.0f);
            attachmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the picture picker for the reply; the picture comes back in a newPicture broadcast
     * tagged publicationPanel.
     */
    void pickPicture() {
        Bundle args = new Bundle();
        // This tag must match the check in ImagePickerReceiver; pictures with another tag are
        // ignored there.
        args.putString("tag", "publicationPanel");
        ImageSourceDialog imageSourceDialog = new ImageSourceDialog();
        imageSourceDialog.setArguments(args);
        imageSourceDialog.show(getFragmentManager(), "imageSource");
    }

    /**
     * The button is dimmed only when the remaining text is blank, since text alone can still be
     * sent.
     */
    public void clearAttachment(){
        attachedBitmap = null;
        attachmentContainer.setVisibility(View.GONE);
        if(StringUtils.isBlank(messageInput.getText().toString()))
            sendButton.setAlpha(0.7f);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(attachedBitmap != null) {
            savedInstanceState.putParcelable("BitmapImage", attachedBitmap);
        }
    }

    /**
     * Builds a new adapter on each call, so every reload replaces the whole list. A pending
     * highlight takes priority over refresh, and publicationId is then reset so that later
     * reloads, such as the one after sending, scroll to the end instead.
     */
    public void showGroup(final MessageGroupData group, final boolean refresh) {
        messagesList.setVisibility(View.VISIBLE);
        adapter = new WallPublicationAdapter(this, group.getTargetProfileId(), group.getTargetProfileType(), group.getTargetProfileName(), this, userSession, analytics, linker);
        adapter.addPublications(group.getMessages());

        messagesList.setAdapter(adapter);
        if(!publicationId.equals(0L)) {
            int position = adapter.indexOfPublication(publicationId);
            adapter.setHighlightPosition(position);
            adapter.notifyDataSetChanged();

            // Scroll to highlighted publication
            messagesList.scrollToPosition(position);
            publicationId = 0L;
        }
        else if(refresh) {
            // Refresh
            adapter.notifyDataSetChanged();

            // Scroll to end
            messagesList.scrollToPosition(adapter.getItemCount() - 1);
        }

        supportInvalidateOptionsMenu();
        loadingIndicator.setVisibility(View.GONE);
        registerForContextMenu(messagesList);
    }

    /**
     * Requires showGroup to have created the adapter first.
     */
    public void scrollToEnd() {
        messagesList.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Does nothing unless there is text or a picture. Otherwise it shows progress and disables the
     * input until onSendFinished runs.
     */
    void sendPublication(){
        if(messageInput.getText().length() != 0 || attachedBitmap != null) {
            analytics.logMessageSent(true, true, attachedBitmap != null);
            sendProgress.setVisibility(View.VISIBLE);
            messageInput.setEnabled(false);

            final NewPublicationData posting = new NewPublicationData();

            posting.setSenderId(userSession.profileId().get());
            posting.setUserId(userSession.userId().get());

            // Content is set only when text exists, so a picture-only reply carries no content
            // field value.
            if (messageInput.getText().length() != 0)
                posting.setContent(messageInput.getTaggedContent());

            // The reply goes into the shown thread as a follow-up, not as a first message.
            posting.setChatId(wallPublicationId);
            posting.setFirstMessage(false);

            // The session stores coordinates as raw long bits; longBitsToDouble turns them back
            // into degrees.
            posting.setLat(Double.longBitsToDouble(userSession.latitude().get()));
            posting.setLng(Double.longBitsToDouble(userSession.longitude().get()));

            posting.setForceMessageType(true);

            uploadPublication(posting);
        }
    }

    protected void uploadPublication(final NewPublicationData posting) {
        // The multipart form always carries both "file" and "fileExtension". Without a picture
        // they are an empty byte array and an empty extension, so the request has the same shape
        // either way.
        FormData formData = new FormDataImpl<>();

        Gson converter = new Gson();
        formData.add("message", converter.toJson(posting));
        if(attachedBitmap != null) {
            formData.add("file", ImageHelper.toByteArray(attachedBitmap));
            formData.add("fileExtension", "jpg");
        }
        else {
            formData.add("file", new byte[0]);
            formData.add("fileExtension", "");
        }

        // Submit to server
        Long response = publicationService.postPublication(formData);
        // A null response skips onSendFinished here, leaving progress showing and the input
        // disabled until onMessageError ends the send.
        if(response != null)
            onSendFinished(response, true);
    }

    public class PublicationDeletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A publicationId of 0, or a missing one, means nothing was removed, so only the
            // loading indicator is hidden.
            if(intent.getLongExtra("publicationId", 0) != 0)
                onPublicationRemoved(intent.getBooleanExtra("mainPublication", false), intent.getIntExtra("position", 0));
            else
                hideLoading();
        }
    }

    /**
     * Handles results from pickPicture: request code 30 reads a gallery image from its content
     * URI, and 20 decodes the camera file. The image is then rotated upright, resized and shown as
     * the attachment.
     */
    private class ImagePickerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Picture was picked for the publication panel
            if(intent.getStringExtra("tag").equals("publicationPanel")) {
                int requestCode = intent.getIntExtra("requestCode", 0);
                Intent data = (Intent) intent.getExtras().get("data");
                Bitmap bitmap = null;
                int rotation = 0;

                if (requestCode == 30) {
                    rotation = ImageHelper.getImageOrientation(PublicationActivity.this, data.getData());
                    try {
                        // If reading fails, the IOException is swallowed and bitmap stays null
                        // before it is rotated and resized.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    } catch (IOException ignored) {
                    }
                    analytics.logImagePick("imageFromGallery", "publication");
                } else if (requestCode == 20) {
                    File file = ImageHelper.getCameraFile(PublicationActivity.this);
                    rotation = ImageHelper.getFileOrientation(file.getPath());

                    bitmap = BitmapFactory.decodeFile(file.getPath());
                    analytics.logImagePick("imageFromCamera", "publication");
                }

                bitmap = ImageHelper.rotateBitmap(bitmap, rotation);
                attachedBitmap = ImageHelper.resizeBitmap(bitmap, true);
                showAttachment();
            }
        }
    }
}

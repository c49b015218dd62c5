/*
 * Subclass of ChatMessagesActivity that supplies its dependencies and view wiring. onCreate makes
 * its own ActivityInjector current, creates basePresenter, presenter, appState and analytics, and
 * registers the activity. It then runs the parent's onCreate and restores the previous injector.
 * onEvent finishes the view setup and draws the toolbar, and both refreshUi and updateToolbar
 * reach the parent only through ThreadRunner.
 */
package network.amy.react.chats;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.HashMap;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.AppStatePreferences;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

import network.amy.util.helpers.AnalyticsTracker;

public final class ChatMessagesActivity_
    extends ChatMessagesActivity
    implements ViewFinder, EventListener
{

    private final ActivityInjector injector = new ActivityInjector();

    public ChatMessagesActivity_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T findView(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onEvent(ViewFinder finder) {
        initViews();
        // The action bar title is emptied; the chat name appears in chat_title, which
        // updateToolbar fills just after.
        getSupportActionBar().setTitle("");
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the content is resized
        // instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        updateToolbar();
    }

    @Override
    public void refreshUi() {
        ThreadRunner.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatMessagesActivity_.super.refreshUi();
            }

        }, 0L);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // setCurrent returns the injector it replaces, and that injector is put back once the
        // parent's onCreate has finished.
        ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        basePresenter = new ActivityPresenter(this);
        // presenter is a separate ActivityPresenter from basePresenter. getInitialProperties reads
        // the current user through it.
        presenter = new ActivityPresenter(this);
        // appState and analytics are set before super.onCreate, so they are in place for
        // anything the parent's onCreate triggers.
        appState = new AppStatePreferences(this);
        analytics = AnalyticsTracker.create(this, null);
        ActivityInjector.register(this);
        super.onCreate(bundle);
        ActivityInjector.setCurrent(previousInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void updateToolbar() {
        // The parent's updateToolbar reads the fields set in getInitialProperties; here it is
        // posted through ThreadRunner with zero delay instead of running directly.
        ThreadRunner.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatMessagesActivity_.super.updateToolbar();
            }

        }, 0L);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

}

/*
 * Adds to PrivateChatsActivity the same creation-time injector handling: its ActivityInjector is
 * made current around basePresenter creation, registration and the parent's onCreate, and the
 * earlier injector is restored afterwards. Every setContentView overload notifies the injector
 * only after the parent has set the content, and refreshUi reaches the parent through
 * ThreadRunner.
 */
package network.amy.react.chats;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class PrivateChatsActivity_
    extends PrivateChatsActivity
    implements ViewFinder, EventListener
{

    private final ActivityInjector injector = new ActivityInjector();

    public PrivateChatsActivity_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T findView(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onEvent(ViewFinder finder) {
        // Only initViews runs here; no title is set.
        initViews();
    }

    @Override
    public void refreshUi() {
        // The parent's refreshUi is posted through ThreadRunner with zero delay instead of being
        // called directly.
        ThreadRunner.runTask("", new Runnable() {

            @Override
            public void run() {
                PrivateChatsActivity_.super.refreshUi();
            }

        }, 0L);
    }

    @Override
    public void onCreate(Bundle bundle) {
        ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        basePresenter = new ActivityPresenter(this);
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

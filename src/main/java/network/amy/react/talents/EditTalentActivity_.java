/*
 * Wraps EditTalentActivity the same way. findView forwards to findViewById, and refreshUi hands
 * the inherited refresh to ThreadRunner. onCreate makes this activity's injector current only
 * while super.onCreate runs, and every setContentView overload tells that injector about the new
 * view. onEvent also runs initViews and then may set the action-bar title from the launching
 * intent.
 */
package network.amy.react.talents;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class EditTalentActivity_
    extends EditTalentActivity
    implements ViewFinder, EventListener
{


    private final ActivityInjector injector = new ActivityInjector();

    {
        new HashMap<String, Object>();
    }

    @SuppressWarnings({
        "unchecked",
        "SameParameterValue"
    })
    @Override
    public <T extends View> T findView(int id) {
        // Unchecked cast: T is whatever the caller assigns to, and a mismatch only fails where the
        // returned view is used as that type.
        return ((T) findViewById(id));
    }

    @Override
    public void onEvent(ViewFinder finder) {
        initViews();
        // Only a non-empty talentName extra replaces the action-bar title; an empty string leaves
        // the title as it was.
        if (!getIntent().getStringExtra("talentName").equals("")) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("talentName"));
        }
    }

    @Override
    public void refreshUi() {
        ThreadRunner.runTask("", new Runnable() {


            public void run() {
                // Qualified super call, because calling refreshUi directly would re-enter this
                // override and post itself again.
                EditTalentActivity_.super.refreshUi();
            }

        }
        , 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The replaced injector is kept so it can be restored once super.onCreate returns.
        final ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        userPrefs = new ActivityPresenter(this);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previousInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after the super call so the injector is told only once the layout is set.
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

package network.amy.react.talents;

import android.os.Bundle;
import android.view.View;

import com.fleeber.R;

import network.amy.react.BaseReactActivity;

import unnamed.ActivityInjector;
import unnamed.EventListener;
import unnamed.ViewFinder;

/**
 * React screen that picks talents (singleTalent, talentGroup, talentId, talentIds) and hands them back to its caller.
 */
public final class TalentsPickerReactActivity_ extends BaseReactActivity implements ViewFinder, EventListener {

    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        initViews();
        setTitle(R.string.select);
    }

    @Override
    protected String getMainComponentName() {
        return "TalentsPicker";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInjector previous = ActivityInjector.setCurrent(injector);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }
}

/*
 * Fragment base whose view is a new React root that runs the component getComponentName names.
 */
package network.amy.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactRootView;

import network.amy.AmyApplication;

/**
 * A part of a native screen that renders the React component getComponentName names.
 */
public abstract class ReactComponent extends Fragment {

    public abstract String getComponentName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReactRootView rootView = new ReactRootView(inflater.getContext());
        // Uses the application's shared ReactInstanceManager with no initial properties;
        // requireActivity throws if the fragment is not attached.
        rootView.startReactApplication(((AmyApplication) requireActivity().getApplication())
                .reactNativeHost.getReactInstanceManager(), getComponentName(), null);
        return rootView;
    }
}

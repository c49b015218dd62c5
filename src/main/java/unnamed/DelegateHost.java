package unnamed;

import com.google.android.gms.dynamic.LifecycleDelegate;

/**
 * Holds a lifecycle delegate that is created later. A Callback is a lifecycle call to make on the
 * delegate once it exists.
 */
class DelegateHost {

    /** The delegate, or null until it has been created. */
    LifecycleDelegate delegate;

    /**
     * A lifecycle call waiting for the delegate.
     */
    interface Callback {

        /** The lifecycle state this call brings the delegate to (1 = created). */
        int getType();

        /** Makes the call on the delegate, which now exists. */
        void onResult(LifecycleDelegate delegate);
    }
}

/*
 * Groups ViewPropertyAnimatorCompat animators so they share one duration, one interpolator and one
 * listener, and start or cancel together. The add and set methods do nothing once start() has run,
 * until cancel() or the end of the last animator clears started. When a listener is set, every
 * animator gets the shared adapter, which reports only the first start of a run and a single end
 * once all animators have ended, passing a null view both times.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

public class AnimatorSetBuilder {
    /**
     * endedCount counts ends across all animators. When it reaches animators.size() the listener
     * gets one end call, both counters reset and markEnded() lets the builder be configured and
     * started again. Example: with three animators, only the third onAnimationEnd reaches the
     * listener.
     */
    private final ViewPropertyAnimatorListenerAdapter listenerAdapter = new ViewPropertyAnimatorListenerAdapter() {
        private int endedCount = 0;
        private boolean notified = false;

        @Override
        public void onAnimationEnd(View view) {
            endedCount++;
            if (endedCount == animators.size()) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
                endedCount = 0;
                notified = false;
                markEnded();
            }
        }

        @Override
        public void onAnimationStart(View view) {
            // notified stays true until the run's last end, so later starts in the same run are
            // not passed on.
            if (!notified) {
                notified = true;
                if (listener != null) {
                    listener.onAnimationStart(null);
                }
            }
        }
    };
    final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<>();
    /**
     * -1 means each animator keeps its own duration; any value from 0 up overrides it in start().
     */
    private long duration = -1;
    ViewPropertyAnimatorListener listener;
    private Interpolator interpolator;
    private boolean started;

    public AnimatorSetBuilder add(ViewPropertyAnimatorCompat animatorCompat) {
        if (!this.started) {
            this.animators.add(animatorCompat);
        }
        return this;
    }

    /**
     * The delay is read from first's duration when chain() is called. Example: first lasts 300 ms,
     * so second's delay is 300; a later setDuration(500) makes both run 500 ms but leaves second's
     * delay at 300.
     */
    public AnimatorSetBuilder chain(ViewPropertyAnimatorCompat first, ViewPropertyAnimatorCompat second) {
        this.animators.add(first);
        second.setStartDelay(first.getDuration());
        this.animators.add(second);
        return this;
    }

    public AnimatorSetBuilder setDuration(long duration) {
        if (!this.started) {
            this.duration = duration;
        }
        return this;
    }

    public AnimatorSetBuilder setInterpolator(Interpolator interpolator) {
        if (!this.started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public AnimatorSetBuilder setListener(ViewPropertyAnimatorListener listener) {
        if (!this.started) {
            this.listener = listener;
        }
        return this;
    }

    public void start() {
        if (!this.started) {
            for (ViewPropertyAnimatorCompat animator : this.animators) {
                if (this.duration >= 0) {
                    animator.setDuration(this.duration);
                }
                if (this.interpolator != null) {
                    animator.setInterpolator(this.interpolator);
                }
                // The adapter is attached only when a listener is set, so without one nothing
                // calls markEnded() and started stays true until cancel().
                if (this.listener != null) {
                    animator.setListener(this.listenerAdapter);
                }
                animator.start();
            }
            // Set only after every animator has been started, so the add and set calls made during
            // the loop still apply.
            this.started = true;
        }
    }

    public void cancel() {
        if (this.started) {
            for (ViewPropertyAnimatorCompat animator : this.animators) {
                animator.cancel();
            }
            // Clears started without resetting the adapter's counters, so the builder can be
            // configured and started again.
            this.started = false;
        }
    }

    void markEnded() {
        this.started = false;
    }
}

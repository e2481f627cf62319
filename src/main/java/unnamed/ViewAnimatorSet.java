/*
 * Runs a group of ViewPropertyAnimatorCompat animations together, with one shared duration and
 * interpolator and a single start and end report to one listener. Animators are collected with add
 * or playSequentially. The shared settings are applied only in start. The inner animatorListener
 * counts end callbacks until every animator has ended, then reports the end and clears started so
 * the set can run again. While started, add and the setters do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

public class ViewAnimatorSet {
    public final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<>();
    /**
     * -1 means no shared duration was set, so start leaves each animator's own duration.
     */
    public long duration = -1;
    public Interpolator interpolator;
    public ViewPropertyAnimatorListener listener;
    public boolean started;
    public final ViewPropertyAnimatorListenerAdapter animatorListener = new ViewPropertyAnimatorListenerAdapter() {
        // This field hides the outer started and only stops duplicate start reports within one
        // run.
        public boolean started = false;
        public int endCount = 0;

        @Override
        public void onAnimationStart(View view) {
            if (started) {
                return;
            }
            started = true;
            if (listener != null) {
                listener.onAnimationStart(null);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            // The end is reported only when the count reaches the number of animators; with three
            // animators, the third end triggers it.
            if (++endCount != animators.size()) {
                return;
            }
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            resetState();
        }

        public void resetState() {
            endCount = 0;
            started = false;
            ViewAnimatorSet.this.reset();
        }
    };

    public void reset() {
        started = false;
    }

    public void cancel() {
        // Does nothing unless start has run and the set has not yet finished or been cancelled.
        if (!started) {
            return;
        }
        for (ViewPropertyAnimatorCompat animator : animators) {
            animator.cancel();
        }
        started = false;
    }

    /**
     * 平行播放
     */
    public ViewAnimatorSet add(ViewPropertyAnimatorCompat animator) {
        if (!started) {
            animators.add(animator);
        }
        return this;
    }

    /**
     * 依順序播放
     */
    public ViewAnimatorSet playSequentially(ViewPropertyAnimatorCompat animator, ViewPropertyAnimatorCompat next) {
        animators.add(animator);
        // The delay is read from the first animator's duration at this call. A shared duration
        // applied later in start changes the durations but not this delay.
        next.setStartDelay(animator.getDuration());
        animators.add(next);
        return this;
    }

    public ViewAnimatorSet setDuration(long duration) {
        if (!started) {
            this.duration = duration;
        }
        return this;
    }

    public ViewAnimatorSet setInterpolator(Interpolator interpolator) {
        if (!started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public ViewAnimatorSet setListener(ViewPropertyAnimatorListener listener) {
        if (!started) {
            this.listener = listener;
        }
        return this;
    }

    public void start() {
        if (started) {
            return;
        }

        for (ViewPropertyAnimatorCompat animator : animators) {
            if (duration >= 0) {
                animator.setDuration(duration);
            }
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            // The merged listener is always attached, so the set resets after every run; it
            // passes the start and end on only if a listener is set.
            animator.setListener(animatorListener);
            animator.start();
        }
        started = true;
    }
}

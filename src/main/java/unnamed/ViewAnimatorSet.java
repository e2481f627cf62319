package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorListener;

import java.util.ArrayList;

public class ViewAnimatorSet {
    public final ArrayList<ViewAnimator> animators = new ArrayList<>();
    public long duration = -1;
    public Interpolator interpolator;
    public ViewPropertyAnimatorListener listener;
    public boolean started;
    /**
     * Merges the per-view callbacks into one start and one end for the whole set. This inner
     * started shadows the set's field.
     */
    public final AnimatorListenerAdapter2 animatorListener = new AnimatorListenerAdapter2() {
        public boolean started = false;
        public int endCount = 0;

        @Override
        public void onAnimationStart(View view) {
            if (started) {
                return;
            }
            started = true;
            if (listener != null) {
                listener.b(null);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            // The set's end is reported only after every animator has ended once. The count then
            // resets for the next run.
            if (++endCount != animators.size()) {
                return;
            }
            if (listener != null) {
                listener.a(null);
            }
            // Also clears the set's started flag, so setters and add work again after a run.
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
        if (!started) {
            return;
        }
        for (ViewAnimator animator : animators) {
            animator.cancel();
        }
        started = false;
    }

    /**
     * 平行播放
     */
    public ViewAnimatorSet add(ViewAnimator animator) {
        // add and the setters are ignored while a run is in progress.
        if (!started) {
            animators.add(animator);
        }
        return this;
    }

    /**
     * 依順序播放
     */
    public ViewAnimatorSet playSequentially(ViewAnimator animator, ViewAnimator next) {
        animators.add(animator);
        // The delay uses animator's duration as read now. A set-wide setDuration applied at
        // start() does not update it.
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

        for (ViewAnimator animator : animators) {
            // A duration of -1 leaves each animator's own duration.
            if (duration >= 0) {
                animator.setDuration(duration);
            }
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            // The merged listener is attached only if a listener is set before start().
            if (listener != null) {
                animator.setListener(animatorListener);
            }
            animator.start();
        }
        started = true;
    }
}

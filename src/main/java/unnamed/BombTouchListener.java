/*
 * Runs one of six draggable items in a throwing game. A press records the start point and time,
 * and starts or refreshes the round through PinchBombFragment.tickGame. A drag moves mBombs[index]
 * under the finger, and the release turns the drag into a direction and a speed. A direction
 * inside the minAngle..maxAngle window is a hit: the item flies to the barrel point, the hit count
 * goes up, images swap for a short burst, and a colour command goes to the mesh address. A miss
 * flies off along the throw and snaps back to mRestPoint.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

public class BombTouchListener implements View.OnTouchListener {

    /**
     * Shared game state; this listener reads the fragment's views and writes mRestPoint and
     * triggerCounts.
     */
    private PinchBombFragment fragment;
    /**
     * Slot 0–5 that picks the entries of mBombs, mDengs and mDengWeibas and sets the hue of the
     * colour command.
     */
    private final int index;
    public double monkeyWidth;
    public Point downPoint;
    public Point upPoint;
    public Point dragOffset;

    public double minAngle;
    public double maxAngle;

    /**
     * Press time in ms; the release divides the drag distance by the time since this to get a
     * speed.
     */
    public long pressTime = 0L;

    /**
     * Reused buffer for the on-screen origin of mDengGround, stored after MeshUtils.pxToDp so it
     * is in the same units as downPoint.
     */
    public int groundScreenLocation[] = new int[] {0, 0};
    public double groundMinusMonkeyHeight;

    public BombTouchListener(PinchBombFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        // Called for every event, not only clicks, and its result is ignored.
        view.performClick();
        // Holds the hit decision so that the animation listener built on release can read it after
        // this method returns.
        final FlagHolder flagHolder = new FlagHolder(false);

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                downPoint = new Point(
                        (int) (MeshUtils.pxToDp(motionEvent.getRawX())),
                        (int) (MeshUtils.pxToDp(motionEvent.getRawY())));

                fragment.mDengGround.getLocationOnScreen(groundScreenLocation);
                groundScreenLocation[0] = (int) MeshUtils.pxToDp(groundScreenLocation[0]);
                groundScreenLocation[1] = (int) MeshUtils.pxToDp(groundScreenLocation[1]);

                // Resting spot is centred horizontally, with its bottom edge at 95% of the ground
                // height; a 1000×2000 ground and a 100×150 view give (450, 1750).
                fragment.mRestPoint = new Point(
                        (fragment.mDengGround.getWidth()/2 - view.getWidth()/2),
                        (int) (fragment.mDengGround.getHeight()*0.95 - view.getHeight()));

                groundMinusMonkeyHeight = fragment.mDengGround.getHeight() - fragment.mMonkey.getHeight();

                monkeyWidth = fragment.mMonkey.getWidth();
                // The hit window spans the directions with rise groundMinusMonkeyHeight and run
                // ±monkeyWidth/2; values 800 and 200 give about 1.446 to 1.695 rad, so only nearly
                // vertical throws hit.
                minAngle = Math.atan2(groundMinusMonkeyHeight, monkeyWidth/2);
                maxAngle = Math.atan2(groundMinusMonkeyHeight, -monkeyWidth/2);

                // The first press starts the round; later presses refresh the boards.
                fragment.tickGame();
                break;

            case MotionEvent.ACTION_MOVE:
                // The raw finger position is made relative to mDengGround (pxToDp, minus the
                // ground origin, back through dpToPx), then shifted by half the mDengs view size
                // so the finger sits at its centre.
                fragment.mBombs[index].setX((int) (MeshUtils.dpToPx(MeshUtils.pxToDp(motionEvent.getRawX()) - groundScreenLocation[0])) - (fragment.mDengs[index].getWidth()/2));
                fragment.mBombs[index].setY((int) (MeshUtils.dpToPx(MeshUtils.pxToDp(motionEvent.getRawY()) - groundScreenLocation[1])) - (fragment.mDengs[index].getHeight()/2));

                // The mDengWeibas view appears only while dragging; the end of the throw animation
                // hides it again.
                if(fragment.dragPreviewEnabled)
                    fragment.mDengWeibas[index].setVisibility(View.VISIBLE);
                break;

            case MotionEvent.ACTION_UP:
                upPoint = new Point((int) (MeshUtils.pxToDp(motionEvent.getRawX())),
                (int) (MeshUtils.pxToDp(motionEvent.getRawY())));

                dragOffset = new Point(upPoint.x - downPoint.x, upPoint.y - downPoint.y);

                // Forces a non-positive vertical offset, so a downward drag counts as its upward
                // mirror and the angle below stays within 0 to π.
                if(dragOffset.y > 0)
                    dragOffset.y = -dragOffset.y;

                // Euclidean drag length; the offset (40, -30) gives 50.
                double dragDistance = Math.pow(Math.pow(dragOffset.x, 2) + Math.pow(dragOffset.y, 2), 0.5);

                double windowTimeElapsed = System.currentTimeMillis() - pressTime;
                Point physicalRes = MeshUtils.getScreenSize();

                // Speed is in distance per ms and is raised to at least 0.8; 50 over 200 ms gives
                // 0.25, which is then used as 0.8.
                double speed = dragDistance/windowTimeElapsed;

                if(speed < 0.8)
                    speed = 0.8;

                flagHolder.value = false;
                // Negating y turns screen-down into math-up; the offset (40, -30) gives atan2(30,
                // 40), about 0.64 rad, which falls outside the window and misses.
                final double angle = Math.atan2(-dragOffset.y, dragOffset.x);
                // The throw hits when its direction points at the monkey
                if(minAngle <= angle && angle <= maxAngle)
                    flagHolder.value = true;

                double angleAbs = angle < 0 ? -angle:angle;
                // Starts as the screen diagonal, which sets the duration of a miss; a hit replaces
                // it with touchDistance.
                double hitDistance = Math.pow(Math.pow(physicalRes.x, 2) + Math.pow(physicalRes.y, 2), 0.5);
                double barrelXInGround = fragment.mDengGround.getHeight() * 0.5 - fragment.mMonkey.getHeight();
                // Hit target: x is the ground-minus-monkey height times the cosine of the angle,
                // and y is fixed at minus barrelXInGround.
                Point barrelPoint = new Point((int) ((fragment.mDengGround.getHeight() - fragment.mMonkey.getHeight()) * Math.cos(angleAbs)), (int)-barrelXInGround);
                // Vertical gap from the release point to the barrel point, divided by the sine of
                // the angle, gives the length along the throw line; the window keeps a hit's sine
                // well above zero.
                double touchDistance = Math.abs((upPoint.y - barrelPoint.y)/Math.sin(angleAbs));
                double hitPoint = Math.pow(Math.pow(physicalRes.x, 2) + Math.pow(physicalRes.y, 2), 0.5);


                if(flagHolder.value)
                    hitDistance = touchDistance;
                Point result;
                // The miss target lies one screen diagonal from the press point along the throw
                // direction; y is subtracted because screen y grows downward.
                if(!flagHolder.value){
                    // A miss flies off along the throw direction
                    result = new Point((int) (downPoint.x + hitPoint * Math.cos(angleAbs)),
                            (int) (downPoint.y - hitPoint * Math.sin(angleAbs)));
                }else {
                    result = barrelPoint;
                }

                // Duration in ms is distance over speed; 400 at 0.8 lasts 500 ms.
                double duration = MeshUtils.pxToDp(hitDistance)/speed;

                // The identity interpolator keeps the flight at a constant speed.
                fragment.mBombs[index].animate().setInterpolator(new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        return input;
                    }
                }).translationX(result.x).translationY(result.y).setDuration((long)duration)

                        .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The drag preview is hidden whether the throw hit or missed.
                        fragment.mDengWeibas[index].setVisibility(View.INVISIBLE);
                        if(flagHolder.value == false) {
                            fragment.mBombs[index].setX(fragment.mRestPoint.x);
                            fragment.mBombs[index].setY(fragment.mRestPoint.y);
                        }else{
                            fragment.triggerCounts++;
                            fragment.tickGame();

                            // About nine hits in ten play monkey_0; the rest play monkey_1.
                            double monkeySound = Math.random();
                            MeshUtils.playSound(monkeySound > 0.1 ? R.raw.monkey_0 : R.raw.monkey_1);

                            // Keeps the current drawable so the delayed reset can restore it after
                            // the burst image.
                            final Drawable drawable = ((ImageView)view).getDrawable();
                            ((ImageView) view).setImageResource(R.drawable.pinch_bomb_burst);
                            AnimationDrawable ad;
                            // Starts the background frame animation when the view has one.
                            ad = (AnimationDrawable) ((ImageView) view).getBackground();

                            if(ad != null)
                                ad.start();

                            fragment.mMonkey.setImageResource(R.drawable.monkey_hitted);

                            // After 160 ms the monkey and item images are restored and the item
                            // returns to rest; the work is posted to the UI thread because it
                            // changes views.
                            fragment.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragment.mMonkey.setImageResource(R.drawable.monkey_normal);
                                            ((ImageView)view).setImageDrawable(drawable);

                                            fragment.mBombs[index].setX(fragment.mRestPoint.x);
                                            fragment.mBombs[index].setY(fragment.mRestPoint.y);
                                        }
                                    });
                                    Log.i(PinchBombFragment.TAG, "Reset bomb!");
                                }
                            }, 160);

                            // Sent off the UI thread; the first HsvColor argument is index/6, so
                            // slot 3 gives 0.5.
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    MeshCommands.sendColorCommand(
                                            fragment.mCurrMeshAddress,
                                            Opcode.BLE_GATT_OP_CTRL_E2.getValue(),
                                            new AlarmBitmaps.HsvColor(1.0/6.0 * index, 1.0, 1.0));
                                }
                            });
                        }
                        // Re-adding the item at child index 0 makes it draw beneath its siblings.
                        fragment.mDengGround.removeView(fragment.mBombs[index]);
                        fragment.mDengGround.addView(fragment.mBombs[index], 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled flight sends the item straight back to rest, with no
                        // scoring.
                        fragment.mBombs[index].setX(fragment.mRestPoint.x);
                        fragment.mBombs[index].setY(fragment.mRestPoint.y);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

                break;
        }
        // Consuming every event keeps the later MOVE and UP events coming to this listener.
        return true;
    }
}

/*
 * Hosts a 30-second throwing round. onCreateView finds six item views and gives each one a
 * BombTouchListener, and layout changes rerun layoutUpdater to place the items, barrel and boards
 * again. triggerTimeStart marks a running round (zero means none) and canStart gates starting a
 * new one. tickGame, called from the touch listeners, either starts a round or refreshes the
 * boards. countDown is scheduled on TaskExecutor and ends the round through stopGame once 30 s
 * pass, and onStop ends it too; stopGame's dialog then either restarts the round or finishes the
 * activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ws.mesh.custom.kewazi.R;

public class PinchBombFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = PinchBombFragment.class.getSimpleName();

    /**
     * Mesh address for colour commands; it is 65535 when the intent has no such extra.
     */
    public int mCurrMeshAddress;

    public ImageView mX;
    public RelativeLayout mDengGround;

    public ImageView mBarrel;
    public LinearLayout mHitsBoard;
    public LinearLayout mTimeBoard;
    public TextView mHitsScore;
    public TextView mRestTime;
    public ImageView mMonkey;

    /**
     * Parallel arrays of six, filled by slot from the three id tables below.
     */
    public ImageView mDengs[] = new ImageView[6];
    public RelativeLayout mBombs[] = new RelativeLayout[6];

    /**
     * When true, BombTouchListener shows the dragged item's mDengWeibas view during a drag.
     */
    public boolean dragPreviewEnabled = true;

    public ImageView mDengWeibas[] = new ImageView[6];

    public static final int[] DENG_IDS = {
            R.id.deng0,
            R.id.deng1,
            R.id.deng2,
            R.id.deng3,
            R.id.deng4,
            R.id.deng5,
    };

    public static final int[] DENG_WEIBA_IDS = {
            R.id.deng_weiba0,
            R.id.deng_weiba1,
            R.id.deng_weiba2,
            R.id.deng_weiba3,
            R.id.deng_weiba4,
            R.id.deng_weiba5,
    };

    public static final int[] DENG_GROUND_IDS = {
            R.id.deng_ground_0,
            R.id.deng_ground_1,
            R.id.deng_ground_2,
            R.id.deng_ground_3,
            R.id.deng_ground_4,
            R.id.deng_ground_5,
    };

    /**
     * Runs the delayed image and position reset after a hit.
     */
    public Handler mHandler = new Handler();

    /**
     * Round start time in ms; zero means no round is running.
     */
    public long triggerTimeStart = 0L;
    public int triggerCounts = 0;

    /**
     * Resting position shared with BombTouchListener; it is recomputed on each layout and on each
     * press.
     */
    public Point mRestPoint;

    /**
     * Refreshes the boards on the UI thread. For example, 12,400 ms elapsed shows "18S". Once more
     * than 30,000 ms have passed, it ends the game with allowRestart false.
     */
    public Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // The work is posted to the UI thread because it changes views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long elapsed = System.currentTimeMillis() - triggerTimeStart;
                    // A negative elapsed time changes nothing.
                    if(0 <= elapsed && elapsed <= 30*1000) {
                        mRestTime.setText(Integer.toString(30 - (int)(elapsed/1000)) + "S");
                        mHitsScore.setText(Integer.toString(triggerCounts));
                    }else if(elapsed > 30 * 1000)
                        stopGame(false);
                }

            });
        }
    };

    /**
     * Synchronized with stopGame so the checks and updates of triggerTimeStart and canStart don't
     * interleave.
     */
    public final synchronized void startGame() {
        // Starts only when no round runs and canStart is set; clearing canStart leaves it to
        // stopGame or the dialog to allow the next start.
        if(triggerTimeStart == 0 && canStart==true) {
            canStart = false;
            triggerTimeStart = System.currentTimeMillis();
            triggerCounts = 0;
            // countDown keeps refreshing the boards until stopGame removes it.
            TaskExecutor.getInstance().schedule(countDown, 1000L, 0L);
            mHitsScore.setText("0");
            mRestTime.setText("30S");
        }
    }

    /**
     * Cleared on start, and set again only by the try-again button or by stopGame under its
     * restart condition.
     */
    public boolean canStart = true;

    /**
     * Returns early when no game is running, so repeated calls from countDown and onStop show only one
     * dialog. triggerTimeStart is zeroed before the dialog, so touches behind it start no new game
     * unless canStart has been restored.
     */
    public final synchronized void stopGame(boolean allowRestart) {
        if(triggerTimeStart == 0)
            return;
        long elapsed = System.currentTimeMillis() - triggerTimeStart;
        triggerTimeStart = 0;
        // Removing countDown stops further refreshes.
        TaskExecutor.getInstance().remove(countDown);
        mRestTime.setText("0S");
        Log.i(TAG, "canStart: " + canStart);
        Runnable tryAgain = new Runnable() {
            @Override
            public void run() {
                canStart = true;
            }
        };

        showGameOverDialog();

        // countDown passes false, so a timed-out round keeps canStart false until try-again is
        // pressed; onStop passes true, which restores canStart only if the round had already run
        // past 30 s.
        if(canStart == false && elapsed > 30 * 1000 && allowRestart)
            tryAgain.run();
    }

    /**
     * The first press starts a round; later presses and hits redraw the boards at once instead of
     * waiting for countDown.
     */
    public final void tickGame() {
        if (triggerTimeStart == 0) {
            startGame();
        }else {
            countDown.run();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container applies the root element's layout params.
        View view = inflater.inflate(R.layout.frag_pinch_bomb, null);

        mCurrMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);

        mX = view.findViewById(R.id.x);
        mX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mBarrel = view.findViewById(R.id.barrel);
        mBarrel.setX(view.getWidth()/2 - mBarrel.getWidth());
        mBarrel.setY((float) (view.getHeight() * 19.0 / 20.0 - mBarrel.getHeight()));

        mDengGround = view.findViewById(R.id.deng_ground);
        mHitsBoard = (LinearLayout) view.findViewById(R.id.hits_board);
        mTimeBoard = (LinearLayout) view.findViewById(R.id.time_board);
        mHitsScore = view.findViewById(R.id.hits_score);
        mRestTime = view.findViewById(R.id.rest_time);
        mMonkey = view.findViewById(R.id.monkey);
        // The listener goes on the mDengs view, while BombTouchListener moves the matching mBombs
        // container.
        for (int i = 0; i < DENG_IDS.length; i++) {
            mDengs[i] = (ImageView) view.findViewById(DENG_IDS[i]);

            mDengWeibas[i] = (ImageView) view.findViewById(DENG_WEIBA_IDS[i]);
            // Hidden until its item is dragged.
            mDengWeibas[i].setVisibility(View.INVISIBLE);

            mBombs[i] = (RelativeLayout) view.findViewById(DENG_GROUND_IDS[i]);
            if (mDengs[i] != null) {
                mDengs[i].setOnTouchListener(new BombTouchListener(this, i));
            }
        }

        // Every layout change of this view reruns layoutUpdater, so positions follow the measured
        // sizes.
        RelativeLayout detectLayoutChange = (RelativeLayout) view.findViewById(R.id.detect_view_change);
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                layoutUpdater.run();
            }
        };
        detectLayoutChange.addOnLayoutChangeListener(listener);

        return view;
    }

    public Runnable layoutUpdater = new Runnable() {
        @Override
        public void run() {
            if(mDengGround.getVisibility()==View.INVISIBLE)
                mDengGround.setVisibility(View.VISIBLE);
            // Same resting spot that BombTouchListener computes on a press, based on the size of
            // slot 0.
            mRestPoint = new Point(mDengGround.getWidth()/2 - mDengs[0].getWidth()/2,
                    (int) (mDengGround.getHeight()*0.95 - mDengs[0].getHeight()));
            Point physicalRes = MeshUtils.getScreenSize();


            // Every item returns to rest on each layout pass.
            for (RelativeLayout mBomb : mBombs) {
                mBomb.setX(mRestPoint.x);
                mBomb.setY(mRestPoint.y);
            }
            mBarrel.setX(mDengGround.getWidth()/2 - mBarrel.getWidth()/2);
            // The barrel's bottom sits 5 dp below the 95% line.
            mBarrel.setY((int)(mDengGround.getHeight()*0.95 - mBarrel.getHeight() + MeshUtils.dpToPx(5.0)));

            // Board centres are placed at 74/508 and 438/508 of the screen width; a width of 1016
            // puts them at 148 and 876.
            mHitsBoard.setX(physicalRes.x * 74 / 508 - mHitsBoard.getWidth()/2);
            mTimeBoard.setX(physicalRes.x * 438 / 508 - mTimeBoard.getWidth()/2);
        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Ends a running round when the fragment stops.
        stopGame(true);
        super.onStop();
    }

    public final void showGameOverDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        // Touching outside does not close it, so the player must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.pinch_game_over_view);

        Button buttonGameTry = (Button) window.findViewById(R.id.try_again);
        Button buttonGameConfirm = (Button) window.findViewById(R.id.game_confirm);
        TextView tvDialogContent = (TextView) window.findViewById(R.id.dialog_content);

        // Try again clears the state and starts a new round at once, without waiting for a press.
        buttonGameTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerTimeStart = 0;
                canStart = true;
                startGame();
                dialog.dismiss();
            }
        });

        // Confirm closes the whole activity, not just the dialog.
        buttonGameConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                dialog.dismiss();
            }
        });
    }
}

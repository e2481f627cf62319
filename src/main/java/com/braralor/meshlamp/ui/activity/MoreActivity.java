/*
 * Shows one lamp feature screen as a fragment, chosen by the integer "page_type" extra, and sets
 * the header title to match or hides the header. onCreate reads the intent extras once, builds the
 * fragment, and commits it into the more_function container. The chosen fragment is kept in
 * mCurrFragment, and the activity-result and permission-result callbacks hand their arguments to
 * it.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.mesh.custom.kewazi.R;

import unnamed.AlarmFragment;
import unnamed.AlarmFragment2;
import unnamed.BabyColorFragment;
import unnamed.BaseFragment;
import unnamed.BreathModeFragment;
import unnamed.ColorPickFragment;
import unnamed.DayNightFragment;
import unnamed.DeviceAlarmFragment;
import unnamed.LightAppState;
import unnamed.MeshUuids;
import unnamed.MusicFragment;
import unnamed.PinchBombFragment;
import unnamed.ShakeDanceFragment;
import unnamed.StatusBarUtil;
import unnamed.MeshUtils;
import androidx.fragment.app.FragmentTransaction;

public class MoreActivity extends BaseActivity {
    private static final String TAG = MoreActivity.class.getSimpleName();
    /**
     * Page types 0 to 7 each pick a fragment; any other value falls to the default branch and gets
     * BreathModeFragment.
     */
    private int mPageType;
    /**
     * Every branch of the switch in onCreate assigns this, including both arms of case 7, so after
     * onCreate the result callbacks below always have a fragment to forward to.
     */
    public BaseFragment mCurrFragment = null;
    /**
     * Read only by page type 7 to choose between the device and group alarm fragments.
     */
    private int mMeshAddress;
    /**
     * Defaults to false when the extra is absent; when true it overrides the address check for
     * page type 7.
     */
    private boolean isControlDevice=false;
    /**
     * Hidden for page types 4 to 7, which leaves the chosen fragment to supply its own title area.
     */
    private RelativeLayout mHeadTitle;
    private TextView mPageTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        MeshUtils.applyLocale(this);
         StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        this.mPageType = getIntent().getIntExtra("page_type", 0);
        this.isControlDevice=getIntent().getBooleanExtra(MeshUuids.KEY_CONTROL_DEVICE,false);
        this.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHeadTitle = (RelativeLayout) findViewById(R.id.header_title);
        mPageTitle= (TextView) findViewById(R.id.more_title);
        // The default of 1 falls inside 1..0x7FFF, so an intent without this extra that opens page
        // type 7 for a non-control device gets DeviceAlarmFragment.
        this.mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 1);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        switch (mPageType) {
            case 0:
                mCurrFragment = new BreathModeFragment();
                mPageTitle.setText(getString(R.string.breath_mode));
                break;
            case 1:
                mPageTitle.setText(getString(R.string.camera_color));
                mCurrFragment = new ColorPickFragment();
                break;
            case 2:
                this.mCurrFragment = new MusicFragment();
                mPageTitle.setText(getString(R.string.music));
                break;
            case 3:
                mPageTitle.setText(getString(R.string.shake_dance));
                mCurrFragment = new ShakeDanceFragment();
                break;
            case 4:
                mPageTitle.setText(getString(R.string.teach_baby_color));
                mCurrFragment = new BabyColorFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 5:
                mPageTitle.setText(getString(R.string.pinch_bomb));
                mCurrFragment = new PinchBombFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            case 6:
                // No title is set here because the header is hidden on the next line.
                mCurrFragment = new DayNightFragment();
                mHeadTitle.setVisibility(View.GONE);
                break;
            // For page type 7, a control device always gets AlarmFragment. Otherwise an address
            // from 1 to 0x7FFF, e.g. 5, gets DeviceAlarmFragment, while 0, a negative value, or
            // 0x8000 and above, e.g. 0xC001, gets AlarmFragment2.
            case 7:

                    mHeadTitle.setVisibility(View.GONE);
                    if(isControlDevice){
                        mCurrFragment = new AlarmFragment();
                    }else {
                if( mMeshAddress >0 && mMeshAddress < 0x8000){
                    mCurrFragment = new DeviceAlarmFragment();
                }else {
                    mCurrFragment = new AlarmFragment2();
                }
            }
                break;
            // The title is left as the layout defines it, since only the numbered cases set text.
            default:
                mCurrFragment = new BreathModeFragment();
        }
        // Replaces whatever sits in more_function; commit only schedules the transaction, so the
        // fragment is attached after onCreate returns.
        transaction.replace(R.id.more_function, mCurrFragment);
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity's entry in LightAppState, which is keyed by the class's simple
        // name.
        LightAppState.unregisterActivity(MoreActivity.class.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes straight to the hosted fragment, so it receives results for requests
        // made through this activity.
        mCurrFragment.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Permission results are handed to the hosted fragment unchanged, in the same way as
        // activity results.
        mCurrFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}

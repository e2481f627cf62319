/*
 * Device control screen: it reads a mesh address from the intent, derives a device type from it,
 * and switches between a color page and a breath page inside one container. The color tab's
 * fragment depends on the high byte of the device type, while the breath tab always shows
 * BreathControlFragment. mIsShowColor records which tab is active, so a repeated tap on the same
 * tab does nothing. The activity registers itself in LightAppState under its simple class name
 * while it is alive.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.mesh.custom.kewazi.R;

import unnamed.BreathControlFragment;
import unnamed.ColorControlFragment;
import unnamed.ColorControlFragment2;
import unnamed.DeviceCtrlFragment;
import unnamed.BaseFragment;
import unnamed.LightAppState;
import unnamed.MeshUtils;
import unnamed.MeshWarmCoolFragment;
import unnamed.SingleChannelFragment;
import unnamed.StatusBarUtil;
import androidx.fragment.app.FragmentTransaction;

/**
 * 设备控制界面
 */
public class ContentActivity extends BaseActivity {

    /**
     * Starts false so the performClick in onCreate passes the guard and loads the first fragment;
     * the breath tab ignores taps until this is true.
     */
    public boolean mIsShowColor = false;
    private TextView mTvCtrlColor;
    private TextView mTvCtrlBreath;
    private ImageView mIvEditor;
    private RelativeLayout mBackView;
    private BaseFragment mCurrFragment;
    private int deviceAddress;
    private LinearLayout mMoreTab;

    /**
     * Only the bits from 8 upward are read when picking a fragment; the values 0 and 0xa0ff are
     * set locally for addresses that are not looked up.
     */
    private int mDevType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content);
        MeshUtils.applyLocale(this);

        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        mTvCtrlColor = findViewById(R.id.tv_dev_ctrl_color);
        mTvCtrlBreath = findViewById(R.id.tv_dev_ctrl_breath);
        mIvEditor = findViewById(R.id.iv_device_info_change);
        mBackView = findViewById(R.id.ll_back_view);
        mMoreTab = findViewById(R.id.more_tab);

        initListener();

        // getData must run before the simulated tap below, because the color handler reads
        // mDevType to choose its fragment.
        getData();

        mTvCtrlColor.performClick();

        LightAppState.registerActivity(this, ContentActivity.class.getSimpleName());

    }

    private void initListener() {

        mIvEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-positive address has no device to edit, so the tap is ignored.
                if (deviceAddress <= 0) return;

                Intent intent = new Intent(ContentActivity.this, InfoChangeActivity.class);
                intent.putExtra("mCurrMeshAddress", deviceAddress);
                intent.putExtra("page_type", 2);
                startActivity(intent);
            }
        });

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvCtrlColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsShowColor) return;

                mIsShowColor = true;

                mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_device_color_tab_background);
                mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_dev_breath_background);
                // ARGB colors: the selected tab gets grey text and the other tab gets white.
                mTvCtrlColor.setTextColor(0xff999999);
                mTvCtrlBreath.setTextColor(0xffffffff);

                // Worked example: type 0xa405 shifts to 0xa4 and gives MeshWarmCoolFragment, while
                // 0xa0ff shifts to 0xa0, matches no case and gives DeviceCtrlFragment, as 0 does.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                // the control page depends on the device type in the high byte
                if ((mDevType >> 8) == 0xa4) {
                    mCurrFragment = new MeshWarmCoolFragment();
                } else if ((mDevType >> 8) == 0xa6 || (mDevType >> 8) == 0xa5) {
                    mCurrFragment = new SingleChannelFragment();
                } else if ((mDevType >> 8) == 0xa3) {
                    mCurrFragment = new ColorControlFragment2();
                } else if((mDevType >> 8) == 0xa2 || (mDevType >> 8) == 0xa1) {
                    mCurrFragment = new ColorControlFragment();
                } else {
                    mCurrFragment = new DeviceCtrlFragment();
                }
                // replace removes whatever fragment was shown before, so only one control page
                // sits in the container.
                transaction.replace(R.id.activity_content, mCurrFragment);
                transaction.commit();
            }
        });

        mTvCtrlBreath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsShowColor) return;

                mIsShowColor = false;
                mTvCtrlBreath.setTextColor(0xff999999);
                mTvCtrlColor.setTextColor(0xffffffff);
                mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_dev_color_background);
                mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_device_breath_tab_background);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                mCurrFragment = new BreathControlFragment();
                transaction.replace(R.id.activity_content, mCurrFragment);
                transaction.commit();
            }
        });

    }

    public void getData() {
        Intent intent = getIntent();
        if (intent == null) finish();

        // A missing extra defaults to 0xffff, which is at least 0x8000 and so takes the second
        // branch below.
        deviceAddress = intent.getIntExtra("mCurrMeshAddress", 0xffff);

        if (deviceAddress <= 0) {
            mDevType = 0x00;
            return;
        }

        // Addresses from 0x8000 upward are not looked up in lightStates: the edit icon is hidden
        // and the type is fixed at 0xa0ff, whose high byte 0xa0 selects DeviceCtrlFragment.
        if (deviceAddress >= 0x8000) {
            mIvEditor.setVisibility(View.GONE);
            mDevType = 0xa0ff;
        } else {
            if (LightAppState.lightStates == null) finish();
            // An address with no stored state closes the screen, and the return leaves mDevType at
            // its default of 0.
            if (LightAppState.lightStates.get(deviceAddress) == null) {
                finish();
                return;
            }

            mDevType = LightAppState.lightStates.get(deviceAddress).deviceType;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The key must match the one passed to registerActivity, because the registry is keyed by
        // simple class name.
        LightAppState.unregisterActivity(ContentActivity.class.getSimpleName());
    }
}

/*
 * Runs a demo screen that lists three fixed sample lights in a one-page ViewPager holding a
 * DeviceListFragment2, with a back button and a title bar tap that scrolls the list to the top.
 * onCreate builds the page, registers a Bluetooth state receiver and a Wi-Fi and connectivity
 * receiver, and registers the activity with LightAppState; onDestroy undoes all three. Each
 * onStart may ask the user to turn on Bluetooth, fills mDeviceArray with the sample lights,
 * refreshes the fragment and, 10 ms later, hands it the array. onRestart runs the application's
 * init again when there is no login and no mesh.
 */
package com.braralor.meshlamp.ui.experience;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.ws.mesh.custom.kewazi.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.LightAppState;
import unnamed.LightInfo;
import unnamed.StatusBarUtil;
import unnamed.MainPagerAdapter;
import unnamed.DeviceListFragment2;
import unnamed.BaseFragment;

public class ExMainActivity extends BaseActivity {

    public MeshLampApplication mMeshLampApplication;
    /**
     * Keyed by mesh address; the sample lights use the negative keys -3, -2 and -1. It is created
     * in onCreate, before onStart first fills it.
     */
    private SparseArray<LightInfo> mDeviceArray;

    private ViewPager mFragViewPage;
    private MainPagerAdapter mAdapter;
    private List<BaseFragment> mFragmentList;

    private DeviceListFragment2 mDeviceListFragment;
    private RelativeLayout mRlTopTitle;
    private LinearLayout mLlBackView;
    private ImageView mSetting;
    private TextView mTitle;


    private static final String TAG = ExMainActivity.class.getSimpleName();

    /**
     * STATE_ON shows a toast and puts the light service in idle mode; STATE_OFF only shows a
     * toast. Intermediate states, and a missing extra read as 0, match no case and are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        TelinkLightService.Instance().idleMode(true);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        break;
                }
            }
        }
    };

    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        }
    };

    /**
     * 模拟数据。
     *
     * */
    private void getExperienceData() {
        // Builds three sample lights; statusCode holds a drawable resource id for the icon, and
        // each light is marked ConnectionStatus.ON.
        LightInfo lightInfoA = new LightInfo();
        lightInfoA.name = getString(R.string.light_a_bulb);
        lightInfoA.statusCode = R.drawable.icon_device_a_bulb_light_on;
        lightInfoA.meshAddress = -1;
        lightInfoA.connectionStatus = ConnectionStatus.ON;

        LightInfo lightInfoB = new LightInfo();
        lightInfoB.name = getString(R.string.light_vlz_b);
        lightInfoB.statusCode = R.drawable.icon_device_ceiling_light_on;
        lightInfoB.meshAddress = -2;
        lightInfoB.connectionStatus = ConnectionStatus.ON;

        LightInfo lightInfoC = new LightInfo();
        lightInfoC.name = getString(R.string.light_floor_lamp);
        lightInfoC.statusCode = R.drawable.icon_device_table_lamp_on;
        lightInfoC.meshAddress = -3;
        lightInfoC.connectionStatus = ConnectionStatus.ON;


        // The keys arrive in ascending order, -3, -2 then -1. On later onStart calls each key
        // already exists, and SparseArray.append falls back to put, so entries are replaced rather
        // than duplicated.
        mDeviceArray.append(-3,lightInfoC);
        mDeviceArray.append(lightInfoB.meshAddress, lightInfoB);
        mDeviceArray.append(lightInfoA.meshAddress, lightInfoA);

    }



    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.setPriority(999);
        registerReceiver(mReceiver, filter);
    }


    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, filter);
    }


    /**
     * Requires mFragmentList and mFragViewPage to exist; mDeviceListFragment is kept so onStart
     * and the title tap can call it later.
     */
    private void setCurrPage() {
        FragmentManager fm = getSupportFragmentManager();
        mDeviceListFragment = new DeviceListFragment2();
        mFragmentList.add(mDeviceListFragment);

        mAdapter = new MainPagerAdapter(fm, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        // The page is shown at once without the smooth scroll animation.
        mFragViewPage.setCurrentItem(0, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMeshLampApplication = (MeshLampApplication) getApplication();

        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        mFragmentList = new LinkedList<>();
        mFragViewPage = (ViewPager) findViewById(R.id.main_viewpager);

        mRlTopTitle = findViewById(R.id.rl_main_top_title);
        mLlBackView = findViewById(R.id.ll_back_view);
        mSetting = findViewById(R.id.enter_setting);
        mTitle = findViewById(R.id.tv_title);
        mTitle.setText("虚拟体验");
        mSetting.setVisibility(View.GONE);
        mLlBackView.setVisibility(View.VISIBLE);

        // Must follow the creation of mFragmentList and the ViewPager lookup above.
        setCurrPage();

        mLlBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        registerReceiver();
        registerWifiReceiver();
        LightAppState.registerActivity(this, ExMainActivity.class.getSimpleName());
        // Created here so getExperienceData in onStart has an array to fill.
        mDeviceArray = new SparseArray<>();

        mRlTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceListFragment.scrollToTop();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        unregisterReceiver(mWifiReceiver);
        LightAppState.unregisterActivity(ExMainActivity.class.getSimpleName());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Init runs again only when both checks fail, with no login and no mesh held by
        // LightAppState.
        if (!TelinkLightService.Instance().isLogin() && LightAppState.getInstance().getMesh() == null) {
            mMeshLampApplication.doInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        checkBT();

        // Data is refilled on every onStart, then the fragment refreshes before the array is
        // handed over.
        getExperienceData();
        mDeviceListFragment.refreshDevices();

        // showDevices runs on LightAppState.mainHandler 10 ms later, after refreshDevices has
        // returned.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDeviceListFragment.showDevices(mDeviceArray);
            }
        },10);
    }

    /**
     * LightAppState.isActive is set after the first enable request, so later onStart calls skip
     * the prompt even if the user declined; the result arrives with request code 1.
     */
    private void checkBT() {
        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not
        // currently enabled,  fire an intent to display a dialog asking the user to
        // grant permission to enable it.
        if (!LightAppState.isActive) {
            BluetoothAdapter bluetoothAdapter = LeBluetooth.getInstance().getAdapter(this);
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                LightAppState.isActive = true;
            }
        }
    }



}

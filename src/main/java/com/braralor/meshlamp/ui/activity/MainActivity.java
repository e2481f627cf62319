/*
 * Runs the main screen, which holds a single device-list page in a ViewPager and keeps that list
 * in step with the Bluetooth mesh. In onStart it subscribes to mesh events from the application,
 * and performed sends each one to a handler that keeps mDeviceSparseArray, a map of online lights
 * keyed by mesh address. That map is merged with the stored LightAppState.lightStates and pushed
 * to the fragment. autoConnect runs on resume, again two seconds later if there is still no login,
 * when the service connects and when Bluetooth turns on. Each of these calls also starts a
 * periodic status refresh. onDestroy saves the current mesh as the account, stops the refresh and
 * removes the receiver and the listener.
 */
package com.braralor.meshlamp.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.ws.mesh.custom.kewazi.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.AutoConnectConfig;
import unnamed.AutoConnectConfigFactory;
import unnamed.AutoRefreshConfig;
import unnamed.BaseFragment;
import unnamed.DeviceEvent;
import unnamed.DeviceListFragment;
import unnamed.DeviceModelBuilder;
import unnamed.DeviceStateInfo;
import unnamed.GroupResponse;
import unnamed.LightAppState;
import unnamed.LightInfo;
import unnamed.MainPagerAdapter;
import unnamed.MeshBinderHolder;
import unnamed.MeshCommands;
import unnamed.MeshErrorEvent;
import unnamed.MeshPrefs;
import unnamed.MeshUtils;
import unnamed.NotificationEvent;
import unnamed.StatusBarUtil;
import unnamed.TaskManager;

public class MainActivity extends BaseActivity implements EventListener<String> {
    private static final String TAG = MainActivity.class.getSimpleName();
    public MeshLampApplication mMeshLampApplication;
    /**
     * Viewpager的列表
     */
    private List<BaseFragment> mFragmentList;
    /**
     * 设备
     */
    private DeviceListFragment mDeviceListFragment;
    /**
     * Viewpager显示
     */
    private ViewPager mFragViewPage;
    /**
     * adapter
     */
    private MainPagerAdapter mAdapter;

    /**
     * 设置界面
     */
    private ImageView mSetting;
    /**
     * A snapshot of the current mesh taken in onCreate. switchNetwork compares it with
     * LightAppState on each resume to spot a network change.
     */
    private Mesh mMesh;
    private ProgressBar mProgressBar;
    private RelativeLayout mRlTopTitle;

    /**
     * Holds the low byte of the connected device's address, set on login.
     */
    private int connectMeshAddress;

    /**
     * A selected index of 9 sends the user back to the launcher and closes this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int appState = LightAppState.getInstance().getSelectedIndex();
        if (appState == 9) {
            Intent intent = new Intent(this, LauncherActivity.class);
            startActivity(intent);
            finish();
        }

        super.onCreate(savedInstanceState);
        MeshUtils.applyLocale(this);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        mFragmentList = new LinkedList<>();
        mFragViewPage = (ViewPager) this.findViewById(R.id.main_viewpager);
        mSetting = (ImageView) findViewById(R.id.enter_setting);
        mRlTopTitle = (RelativeLayout) findViewById(R.id.rl_main_top_title);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_login);
        // Creates mDeviceListFragment. The title click handler, onStart and every event handler
        // below depend on it.
        setCurrPage();
        mMeshLampApplication = (MeshLampApplication) getApplication();
        if (LightAppState.appContext == null) {
            LightAppState.appContext = mMeshLampApplication;
        }
        if (TelinkLightService.Instance() == null) {
            mMeshLampApplication.doInit();
        }

        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingActivity is opened only when no instance is registered under its simple
                // name, so repeated taps do not stack copies.
                if (LightAppState.activities.get(SettingActivity.class.getSimpleName()) == null) {
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    intent.putExtra("page_type", 0);
                    startActivity(intent);
                }
            }
        });

        registerReceiver();
        mDeviceSparseArray = new SparseArray<>();
        mMesh = LightAppState.getInstance().getMesh();
        // The stored states are reloaded only when missing, for example when this screen starts
        // without passing through the launcher.
        if (LightAppState.groupStates == null) {
            LightAppState.getInstance().reloadGroupStates();
        }
        if (LightAppState.lightStates == null) {
            LightAppState.getInstance().reloadLightStates();
        }
        LightAppState.registerActivity(this, MainActivity.class.getSimpleName());

        mRlTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceListFragment.onTitleClicked();
            }
        });

        // page_type 1 opens the device scan screen on top of the main page as soon as it is
        // created.
        int type = getIntent().getIntExtra("page_type", 0);
        if (type == 1) {
            //扫描灯具设备的页面
            Intent scanDeviceIntent = new Intent(this, ScanDeviceActivity.class);
            startActivity(scanDeviceIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current mesh name is saved as the account, so the next launch selects the same
        // network.
        MeshPrefs.setMeshAccount(LightAppState.getInstance().getMesh().name);
        unregisterReceiver(mReceiver);
        TaskManager.getInstance().release();
        // Stops the periodic notify refresh started by refreshNotify.
        TelinkLightService.Instance().autoRefreshNotify(false, null);

        mMeshLampApplication.removeEventListener(this);
        LightAppState.unregisterActivity(MainActivity.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network check runs first so the device list is emptied before the new connection
        // attempt starts.
        switchNetwork();
        autoConnect();
        // Clearing isReady lets onDeviceStatusChanged act on the login, logout and connecting
        // states, which it ignores while the flag is set.
        LightAppState.isReady = false;
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry after two seconds runs only if there is still no login and the service
                // is not in mode 8, the mode in which autoConnect also skips connecting.
                if (!(TelinkLightService.Instance().isLogin() || (TelinkLightService.Instance().getMode() == 8))) {
                    autoConnect();
                }
            }
        }, 2000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are added on every start and removed only in onDestroy.
        this.addListener();
        // 判断蓝牙是否开启
        if (!LightAppState.isActive) {
            LeBluetooth bluetooth = LeBluetooth.getInstance();
            BluetoothAdapter adapter = bluetooth.getAdapter(this);
            if (adapter == null || !adapter.isEnabled()) {
                // 弹出蓝牙开启提示
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                LightAppState.isActive = true;
            }
        }
        mDeviceListFragment.reloadDevices();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Re-initializes the application only when there is neither a login nor a current mesh.
        if (!TelinkLightService.Instance().isLogin() && LightAppState.getInstance().getMesh() == null) {
            mMeshLampApplication.doInit();
        }
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {

            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                onDeviceStatusChanged((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                onServiceConnected((MeshBinderHolder) event);
                break;
            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                //组网离线
                onMeshOffline();
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                onMeshError((MeshErrorEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_GET_FIRMWARE":
                onDeviceFirmware((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                onServiceDisconnected((MeshBinderHolder) event);
                break;
            case "com.telink.bluetooth.light.GET_DEVICE_TYPE":
                onDeviceType((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onGroupDev((NotificationEvent) event);
                break;
            default:
                break;
        }
    }

    private void onMeshError(MeshErrorEvent event) {
    }

    private void onServiceDisconnected(MeshBinderHolder event) {
    }

    /**
     * get group devices
     */
    private void onGroupDev(NotificationEvent event) {
        // Only logs the source mesh address; no state changes.
        NotificationInfo notificationInfo = event.getArgs();
        int meshAddress = notificationInfo.src;
        Log.i("neu_data", "meshAddress == " + meshAddress);

    }


    /**
     * 设备全部离线时调用此方法
     */
    private void onMeshOffline() {
        // Clears the online map and marks every stored light unselected and offline, then pushes
        // the now empty map, so the list shows no online devices.
        mDeviceSparseArray.clear();
        for (int i = 0; i < LightAppState.lightStates.size(); i++) {
            LightInfo lightInfo = LightAppState.lightStates.valueAt(i);
            lightInfo.selected = false;
            lightInfo.connectionStatus = ConnectionStatus.OFFLINE;
            lightInfo.updateStatusCode();
        }
        mDeviceListFragment.updateDeviceList(mDeviceSparseArray);
    }


    private volatile SparseArray<LightInfo> mDeviceSparseArray;

    /**
     * 在线设备Notify通知
     */
    private synchronized void onOnlineStatusNotify(NotificationEvent event) {
        List<GroupResponse.DeviceStatus> deviceStatusList = (List) event.parse();
        if (deviceStatusList == null || deviceStatusList.size() <= 0) {
            return;
        }
        for (GroupResponse.DeviceStatus deviceStatus : deviceStatusList) {
            int meshAddress = deviceStatus.meshAddress;
            int deviceType = deviceStatus.deviceType;
            int on = deviceStatus.status;
            int color = deviceStatus.color;
            Log.i("BLE_Status", "meshAddress" + deviceStatus.meshAddress);
            ConnectionStatus connectionStatus = deviceStatus.connectionStatus;

            // A light that is marked selected in LightAppState is dropped from the online map and
            // unmarked, and the rest of its report is ignored.
            if (LightAppState.getInstance().isSelected(meshAddress)) {
                mDeviceSparseArray.remove(meshAddress);
                LightAppState.getInstance().removeSelected(meshAddress);
                if (mDeviceListFragment != null) {
                    mDeviceListFragment.updateDeviceList(mDeviceSparseArray);
                }
                continue;
            }

            LightInfo lightInfo = mDeviceSparseArray.get(meshAddress);
            if (lightInfo == null) {
                //设备离线
                if (on == 0) {
                    if (LightAppState.lightStates.get(meshAddress) == null) {
                        continue;
                    }
                    LightAppState.lightStates.get(meshAddress).connectionStatus = ConnectionStatus.OFFLINE;
                    mDeviceSparseArray.remove(meshAddress);
                    if (mDeviceListFragment != null) {
                        mDeviceListFragment.updateDeviceList(mDeviceSparseArray);
                    }
                    continue;
                }

                // New online light. It starts with the placeholder version and the name 'light-'
                // plus its address, for example 'light-5', and the stored entry overrides both if
                // there is one.
                lightInfo = new LightInfo();
                lightInfo.meshAddress = meshAddress;
                lightInfo.connectionStatus = connectionStatus;
                lightInfo.deviceType = deviceType;
                lightInfo.version = 41215;// 假定版本号
                lightInfo.name = "light-" + meshAddress;

                LightInfo fillLight = LightAppState.lightStates.get(meshAddress);
                if (fillLight != null) {
                    lightInfo.version = fillLight.version;
                    lightInfo.name = fillLight.name;
                } else {
                    // An unknown light is skipped when MeshUtils.isNotDefaultDevice() is true.
                    // Otherwise it is stored with empty alarms and day/night state and saved
                    // through the light table helper with the placeholder version.
                    if (MeshUtils.isNotDefaultDevice()) {
                        continue;
                    }
                    lightInfo.alarms = new SparseArray<>();
                    lightInfo.dayNight = new DeviceStateInfo();
                    LightAppState.lightStates.put(meshAddress, lightInfo);
                    LightAppState.getLightInfoHelper().addDevice(lightInfo.name,
                            String.valueOf(meshAddress), "", "", 0,
                            0, 0, 0, 0, String.valueOf(41215), "", deviceType, "0.0", "", "", "", "");

                }
                // 如果没有版本号
                if (lightInfo.version == 41215) {
                    MeshCommands.resetDevice(meshAddress);
                }
                lightInfo.updateStatusCode();
                mDeviceSparseArray.put(meshAddress, lightInfo);
                if (mDeviceListFragment != null)
                    mDeviceListFragment.updateDeviceList(mDeviceSparseArray);

            } else {
                // Known online light reported with status 0: same offline handling as for a new
                // one.
                if (on == 0) {
                    if (LightAppState.lightStates.get(meshAddress) == null) {
                        continue;
                    }
                    LightAppState.lightStates.get(meshAddress).connectionStatus = ConnectionStatus.OFFLINE;
                    mDeviceSparseArray.remove(meshAddress);
                    if (mDeviceListFragment != null) {
                        mDeviceListFragment.updateDeviceList(mDeviceSparseArray);
                    }
                    continue;
                }
                lightInfo.connectionStatus = connectionStatus;
                lightInfo.deviceType = deviceType;
                // A light in the online map but missing from the stored states keeps its new
                // connection and type. It skips the name and version copy and the list update.
                if (LightAppState.lightStates.get(meshAddress) == null) {
                    continue;
                }
                LightAppState.lightStates.get(meshAddress).connectionStatus = connectionStatus;
                if (LightAppState.lightStates.get(meshAddress) != null) {
                    lightInfo.name = LightAppState.lightStates.get(meshAddress).name;
                    lightInfo.version = LightAppState.lightStates.get(meshAddress).version;
                    lightInfo.selected = LightAppState.lightStates.get(meshAddress).selected;
                }
                // 如果没有版本号
                if (lightInfo.version == 41215) {
                    MeshCommands.resetDevice(meshAddress);
                }
                lightInfo.updateStatusCode();

                if (mDeviceListFragment != null) {
                    mDeviceListFragment.updateDeviceList(mDeviceSparseArray);
                }
            }
        }

    }

    /**
     * Returns the mesh address of the first online light still on the
     * placeholder version, or -1 if none.
     */
    private int findUntypedLamp() {
        for (int i = 0; i < mDeviceSparseArray.size(); i++) {
            int version = mDeviceSparseArray.valueAt(i).version;
            if (version == 41215) {
                return mDeviceSparseArray.valueAt(i).meshAddress;
            }
        }
        return -1;
    }


    /**
     * 服务连接后进行自动连接
     */
    private void onServiceConnected(MeshBinderHolder serviceHolder) {
        autoConnect();
    }

    /**
     * 设备的状态发生变化
     */
    private void onDeviceStatusChanged(DeviceEvent event) {
        // Status codes, per the case comments: 3 is logged in, 4 is logged out and 0 is
        // connecting. Any other status is ignored.
        DeviceInfo deviceInfo = (DeviceInfo) event.getArgs();
        switch (deviceInfo.status) {
            // 已登录
            case 3:
                if (LightAppState.isReady) {
                    return;
                }
                // Masking keeps the low byte, so an address of 0x0105 is stored as 5.
                connectMeshAddress = mMeshLampApplication.getConnectDevice().meshAddress & 0xff;
                MeshCommands.syncTime();
                // The online map is emptied on login, so the list is rebuilt from the
                // notifications that follow.
                if (mDeviceSparseArray != null && mDeviceSparseArray.size() != 0) {
                    mDeviceSparseArray.clear();
                }
                mProgressBar.setVisibility(View.INVISIBLE);
                break;

            case 4:
                //退出登录
                onMeshOffline();
                LightAppState.getInstance().clearSelected();
                if (LightAppState.isReady) {
                    return;
                }
                break;

            // 连接中
            case 0:
                if (LightAppState.isReady) {
                    return;
                }
                mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断设备类型
     */
    private void onDeviceType(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        synchronized (MainActivity.this) {
            // Both reading the type and updating the maps happen under the activity lock shared
            // with onOnlineStatusNotify.
            LightInfo lightInfo = DeviceModelBuilder.build(notificationInfo);
            if (lightInfo != null) {
                mDeviceListFragment.updateDevice(lightInfo, 0x02);
                // The reported type is recorded, so the lamp is asked only once.
                LightInfo online = mDeviceSparseArray.get(lightInfo.meshAddress);
                LightInfo stored = LightAppState.lightStates.get(lightInfo.meshAddress);
                if (online != null) online.version = lightInfo.version;
                if (stored != null) stored.version = lightInfo.version;
            }
            //判断是否有某个设备没有设置过版本号
            int versionMissAddress = findUntypedLamp();
            if (versionMissAddress != -1) {
                MeshCommands.resetDevice(versionMissAddress);
            }
        }

    }

    private void onDeviceFirmware(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        int meshAddress = notificationInfo.src;
        byte[] params = notificationInfo.params;
    }

    /*
     * 添加各种事件监听
     */
    private void addListener() {
        // These registrations are how performed receives events. Each one runs again on every
        // onStart.
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this); // 搜索
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);//状态变化
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);//在线状态
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);//服务连接
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);//组网离线
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);//组网错误

        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);//扫描超时
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
    }

    /**
     * 自动重连
     */
    private void autoConnect() {
        // Does nothing without a service instance or a current mesh.
        if(TelinkLightService.Instance() != null) {
            if (LightAppState.getInstance().hasNoMesh()) {
                return;
            }
            // In mode 8 no connection is started, but the notify refresh below still runs.
            if (TelinkLightService.Instance().getMode() != 8) {
                // The connection uses the current mesh's encoded name and derived password, with
                // automatic notifications turned on.
                AutoConnectConfig config = AutoConnectConfigFactory.createAutoConnectConfig();
                config.setMeshName(LightAppState.getInstance().getMesh().name);
                config.setPassword(LightAppState.getInstance().getMesh().password);
                config.setConnectFlags(0x07);
                config.setAutoNotify(true);
                TelinkLightService.Instance().autoConnect(config);
            }
            refreshNotify();
        }
    }

    /**
     * 开启Notification自动刷新
     */
    public void refreshNotify() {
        // Refreshes notifications every 2000 ms in refresh mode 2. This replaces the refresh set
        // by the previous call, and onDestroy turns it off.
        AutoRefreshConfig config = AutoConnectConfigFactory.createAutoRefreshConfig();
        config.setRefreshMode(2);
        config.setRefreshInterval(2 * 1000);

        TelinkLightService.Instance().autoRefreshNotify(config);
    }

    /**
     * new 一个fragment
     */
    private void setCurrPage() {
        // The adapter holds exactly one page, the device list, and shows it without animation.
        FragmentManager manager = this.getSupportFragmentManager();
        mDeviceListFragment = new DeviceListFragment();
        mFragmentList.add(mDeviceListFragment);
        mAdapter = new MainPagerAdapter(manager, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        mFragViewPage.setCurrentItem(0, false); // 将当前页置为首页
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The priority sits one step below SYSTEM_HIGH_PRIORITY, and the receiver is unregistered
        // in onDestroy.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        registerReceiver(mReceiver, filter);
    }

    private void switchNetwork() {
        // The app-state mesh and the snapshot must both be non-null here, and networks are
        // compared by name only.
        Mesh mesh = LightAppState.getInstance().getMesh();
        if (mesh.name.equals(mMesh.name)) {
            return;
        }

        mMesh = LightAppState.getInstance().getMesh();
        //切换
        if (mDeviceSparseArray != null) {
            // 清空设备状态列表
            mDeviceSparseArray.clear();
        }

        // The fragment reloads its devices for the new network, then gets the emptied online map,
        // so no light from the old network appears online.
        mDeviceListFragment.reloadDevices();
        mDeviceListFragment.updateDeviceList(mDeviceSparseArray);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // An intent with no state extra reads as 0, which matches no case and falls to the
                // default branch.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    // 蓝牙开启当中
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    // 蓝牙开启
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        //蓝牙打开后，开启idle模式
                        TelinkLightService.Instance().idleMode(true);
                        autoConnect();
                        break;
                    // 蓝牙关闭当中
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    // 蓝牙关闭
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        break;
                    default:
                        break;
                }
            }
        }
    };
}

/*
 * Scans for unprovisioned mesh devices that advertise under the mesh's factory name, gives each
 * one an address, and writes the current mesh name and password to it. Successful devices are
 * recorded in LightAppState and the device database and shown in a grid. Work is driven by events:
 * onCreate registers this activity for scan, timeout, status and error events, and performed sends
 * each one to its handler. onLeScan picks mMeshAddress and starts updateMesh; a status event with
 * code 10 reaches addNewDevice, which then schedules the next single scan. The handlers share
 * state through mAllDevice, mDeviceSparseArray, mCtrCount and mMeshAddress. onDestroy undoes the
 * listener, receiver and isReady setup.
 */
package com.braralor.meshlamp.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.views.MultiScrollNumber;
import com.ws.mesh.custom.kewazi.R;

import java.util.HashMap;

import unnamed.UpdateMeshConfig;
import unnamed.DeviceTypeUtil;
import unnamed.AutoConnectConfigFactory;
import unnamed.LightAppState;
import unnamed.DeviceStateInfo;
import unnamed.LightInfo;
import unnamed.StatusBarUtil;
import unnamed.DeviceEvent;
import unnamed.DeviceInfoRecord;
import unnamed.TaskExecutor;
import unnamed.MeshErrorEvent;
import unnamed.MeshUtils;
import unnamed.LogUtil;
import unnamed.MeshCommands;
import unnamed.ScanParamsBuilder;

public class ScanDeviceActivity extends TelinkMeshErrorDealActivity implements EventListener<String> {
    private static final String TAG = ScanDeviceActivity.class.getSimpleName();
    private DeviceAdapter adapter;
    private View mBackView;
    private TextView mCurrStatus;

    private MeshLampApplication mApplication;

    /**
     * Grid contents, keyed by the one-byte mesh address. Devices that get address 255 are keyed
     * 255 + mCtrCount once mCtrCount reaches 1, e.g. 256, 257.
     */
    private SparseArray<LightInfo> mDeviceSparseArray = new SparseArray<>();
    /**
     * Written in onLeScan and read later in the same call to build the update config. A value of
     * -1 ends the activity. When the product is neither 4 nor 32, the value from the previous scan
     * is reused.
     */
    private volatile int mMeshAddress;
    /**
     * Incremented in addNewDevice whenever key 255 is already taken in mDeviceSparseArray,
     * whatever the new device's own address is.
     */
    private int mCtrCount;
    private Mesh mMesh;

    /**
     * Holds scan results keyed by MAC; a later scan of the same MAC overwrites the entry.
     * addNewDevice reads productUUID and meshUUID from here because it matches the status event to
     * the scan by MAC.
     */
    private HashMap<String, DeviceInfo> mAllDevice = new HashMap<>();//保存所有搜寻到的Device
    private MultiScrollNumber mMultiScrollNumber;//渐变Number

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate so the screen stays on for the whole
        // provisioning session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        MeshUtils.applyLocale(this);
         StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        this.setContentView(R.layout.activity_scan_device);
        mApplication = (MeshLampApplication) this.getApplication();
        this.mMesh = LightAppState.getInstance().getMesh();
        mBackView = findViewById(R.id.ll_back_view);
        mCurrStatus = (TextView) findViewById(R.id.current_status);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // All five registrations are undone together by removeEventListener(this) in onDestroy.
        this.mApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        this.mApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);

        this.mApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        this.mApplication.addEventListener("com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED", this);
        this.mApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mMultiScrollNumber= (MultiScrollNumber) findViewById(R.id.add_device_success_num);

        // Set here and cleared in onDestroy, so it is true only while this scan screen exists.
        LightAppState.isReady = true;
        this.adapter = new DeviceAdapter();
        registerReceiver();

        ((GridView) findViewById(R.id.list_devices)).setAdapter(this.adapter);

        // goto bluetooth open page
        BluetoothAdapter bluetoothAdapter = LeBluetooth.getInstance().getAdapter(this);

        // When the adapter is missing or off, enabling is requested with request code 1. The scan
        // then starts from mReceiver on STATE_ON rather than from a result callback.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1);

        } else {
            startScan(0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Turns a provisioned device into a LightInfo, stores it in the grid map, lightStates and the
     * database, updates the counter and status text, and starts the next scan.
     */
    private void addNewDevice(DeviceInfo deviceInfo) {
        LightInfo lightInfo = new LightInfo();
        lightInfo.name = "light";
        lightInfo.firmwareName = deviceInfo.firmwareRevision;
        // This runs before the new entry is inserted. The first 255 device gets key 255 with
        // mCtrCount still 0; the next gets mCtrCount 1 and key 256. Adding, say, address 3 while
        // 255 is present also raises mCtrCount, so a later 255 device would take key 257.
        if (this.mDeviceSparseArray.get(0x00ff) != null) {
            this.mCtrCount++;
        }

        lightInfo.meshAddress = deviceInfo.meshAddress; //注意 前面是int   后面是字节
        // This is the fallback type, kept only when no scan record exists for the MAC.
        lightInfo.deviceType = 0xa0ff;

        int status = deviceInfo.status;
        String meshName = mMesh.name;

        // Keeps only the low byte, e.g. 0x0105 becomes 5, which matches the one-byte address
        // written in onLeScan.
        lightInfo.meshAddress &= 0xff;

        // A scanned MAC takes its type from the scan's meshUUID. For productUUID 32, meshUUIDs
        // 0x0211 and 0x1102 both map to 0xc000. The name is the type name, a hyphen and the
        // address, e.g. type name plus "-5".
        if(mAllDevice.get(deviceInfo.macAddress)!=null){
            if (mAllDevice.get(deviceInfo.macAddress).productUUID==32){//开关设备
                if(mAllDevice.get(deviceInfo.macAddress).meshUUID==0x0211||mAllDevice.get(deviceInfo.macAddress).meshUUID==0x1102){//智能3键
                    lightInfo.deviceType = 0xc000;
                }else {
                    lightInfo.deviceType = mAllDevice.get(deviceInfo.macAddress).meshUUID;
                }
                lightInfo.name = DeviceTypeUtil.getTypeName(lightInfo.deviceType, this)+"-" + (lightInfo.meshAddress);
            }else{
                lightInfo.deviceType = mAllDevice.get(deviceInfo.macAddress).meshUUID;
                lightInfo.name = DeviceTypeUtil.getTypeName(lightInfo.deviceType,this) +"-"+(int)(lightInfo.meshAddress);
            }

            lightInfo.connectionStatus = ConnectionStatus.ON;
            lightInfo.updateStatusCode();

        }else{
            lightInfo.deviceType = 0xa0ff;
            lightInfo.name = "light";
            lightInfo.updateStatusCode();
        }

        // Devices of type 0xc100 get a setup command straight after provisioning, addressed by
        // their masked mesh address.
        if(lightInfo.deviceType == 0xc100){
            MeshCommands.sendSetupCommand(lightInfo.meshAddress);
        }

        int addr=lightInfo.meshAddress;
        // Key rule for address 255: while mCtrCount is 0 the key is 255, from then on it is
        // 255 + mCtrCount.
        if (addr == 255) {

            if (this.mCtrCount >= 1) {//说明有多个三键
                mDeviceSparseArray.put(addr + mCtrCount, lightInfo);
            } else {
                mDeviceSparseArray.put(addr, lightInfo);
            }
        } else {
            mDeviceSparseArray.put(addr, lightInfo);
        }
        // Both fields are filled before the object is published to lightStates, so readers there
        // find non-null containers.
        lightInfo.alarms = new SparseArray<>();
        lightInfo.dayNight = new DeviceStateInfo();

        // This map is keyed by the masked address, not the grid key, so several 255 devices share
        // one lightStates entry and the last one added is kept.
        LightAppState.lightStates.put(lightInfo.meshAddress, lightInfo);
        // Persists the device with its address and type as strings. The remaining arguments are
        // fixed empty or zero values and copies of the LightInfo fields.
        LightAppState.getLightInfoHelper().addDevice(lightInfo.name, lightInfo.meshAddress + "",
                "", "", 0, 0, 0, 0, 0, Integer.toString(lightInfo.deviceType), "",
                lightInfo.deviceType, lightInfo.firmwareName, lightInfo.extraData, "", lightInfo.remark, lightInfo.attribute);

        //连接配网的完成，这里是静默搜索成功

            mCurrStatus.setText(getString(R.string.success_add_a_device));
            // The animated counter shows the grid size, which also counts the 256, 257, ... keys.
            mMultiScrollNumber.setNumber(mDeviceSparseArray.size());
            adapter.notifyDataSetChanged();
            // Waits a second, then runs another single scan, so devices are provisioned one at a
            // time.
            startScan(1000);
    }

    /**
     * Handles only status 12, a failed add, which triggers a rescan, and status 10, a finished
     * add. Any other code is ignored.
     */
    private void onDeviceStatusChanged(DeviceEvent event) {//此处都是已经在配网界面的回调
        LogUtil.logInfo(event.getType());
        final DeviceInfo deviceInfo = event.getArgs();
        int status = deviceInfo.status;
        switch (status) {
            case 12:
                mCurrStatus.setText(getString(R.string.add_dev_fail));
                startScan(1000);
                break;
            case 10:
                // A device that reports success without a MAC is reset at its mesh address and not
                // added, and scanning resumes after a second.
                if(TextUtils.isEmpty(deviceInfo.macAddress)){
                    LogUtil.logInfo("Address is null");
                    MeshCommands.resetDevice(deviceInfo.meshAddress);
                    startScan(1000);
                    mCurrStatus.setText(getString(R.string.add_dev_fail));
                }else {
                    addNewDevice(deviceInfo);
                }
                break;
        }
    }

    /**
     * Each scan hit is provisioned at once: an address is chosen, a config is built with the
     * factory login and the target mesh credentials, and updateMesh is started.
     */
    private void onLeScan(DeviceInfoRecord deviceEvent) {//此处都是已经在配网界面的回调

        LogUtil.logInfo("ScanMeshAddress==" + mMeshAddress);
        mCurrStatus.setText(getString(R.string.find_device));
        DeviceInfo deviceInfo = deviceEvent.getArgs();
        // Hits with a null or empty MAC are not recorded, so addNewDevice later treats such a
        // device as unknown.
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.macAddress)) {
            this.mAllDevice.put(deviceInfo.macAddress, deviceInfo);
        }


        if (deviceInfo != null) {
            // productUUID 4 with meshUUID 0xc000 or 0xc001, and every productUUID 32 device, get
            // address 255. Other productUUID 4 devices get the first free slot of lightStates, -1 when
            // the network is full. Other products keep the previous mMeshAddress.
            if (deviceInfo.productUUID == 4) {
                switch (deviceInfo.meshUUID) {
                    case 0xc000:
                    case 0xc001:
                        this.mMeshAddress = (255);//三键将地址直接设置为255
                        break;

                    default:
                        this.mMeshAddress = MeshUtils.findFreeSlot(LightAppState.lightStates);
                        break;
                }
            } else if (deviceInfo.productUUID == 32) {
                this.mMeshAddress = (0xff);//开关将地址直接设置为255
            }
        }

        // -1 comes from findFreeSlot when every slot is used; the activity closes without
        // provisioning.
        if (mMeshAddress == -1) {
            showToast("sorry,you had 256 device,can not add anymore", false);
            finish();
            return;

        }


        UpdateMeshConfig config = AutoConnectConfigFactory.createUpdateConfig();
        config.setFactoryName(this.mMesh.factoryName);
        config.setFactoryPassword(this.mMesh.factoryPassword);
        config.setMeshName(this.mMesh.name);
        config.setPassword(this.mMesh.password);
        LogUtil.logInfo("name==" + this.mMesh.name);
        if (deviceInfo != null) {
            // Only the low byte is sent, so 255 stays 255 and a slot value such as 7 stays 7.
            deviceInfo.meshAddress = (255 & mMeshAddress);
        }
        config.setDeviceInfo(deviceInfo);

        // The service is put in idle mode before updateMesh is called with the config.
        TelinkLightService.Instance().idleMode(true);//设置为静默模式
        TelinkLightService.Instance().updateMesh(config);
    }

    /**
     * Ends a scan round with a dialog. The button with id add_new_device_ok is labelled "no" and
     * closes the activity; the one with id add_new_device_cancel is labelled "yes" and scans again
     * at once.
     */
    private void onLeScanTimeout(DeviceInfoRecord deviceEvent) {
        mCurrStatus.setText(getString(R.string.Done));
        final AlertDialog dialog = new AlertDialog.Builder(ScanDeviceActivity.this, R.style.Theme_AppCompat_Dialog).create();
        // The dialog is shown before its window content is set. If the window is null, a default
        // empty dialog stays on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.custom_dialog_view);
        Button sure = (Button) window.findViewById(R.id.add_new_device_ok);
        Button cancel = (Button) window.findViewById(R.id.add_new_device_cancel);
        TextView tip = (TextView) window.findViewById(R.id.custom_dialog_tip_message);
        tip.setText(getResources().getString(R.string.continue_add));

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ScanDeviceActivity.this.finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan(0);
                dialog.dismiss();
            }
        });
        sure.setText(getString(R.string.no));
        cancel.setText(getString(R.string.yes));
    }

    /**
     * Any mesh error only shows a message; no scan is restarted and no state is changed.
     */
    private void onMeshEvent(MeshErrorEvent meshEvent) {//此处都是已经在配网界面的回调
        mCurrStatus.setText("Please restart the bluetooth");
        new android.app.AlertDialog.Builder(ScanDeviceActivity.this)
                .setMessage("Please restart the bluetooth")
                .show();
    }

    private void onNError(DeviceEvent event) {
        TelinkLightService.Instance().idleMode(true);
        LogUtil.logError("DeviceScanningActivity#onNError");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\u5f53\u524d\u73af\u5883:Android7.0!\u52a0\u706f\u65f6\u8fde\u63a5\u91cd\u8bd5: 3\u6b21\u5931\u8d25!");
        builder.setPositiveButton("confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Idle mode is set, isReady is cleared, and the listeners and receiver registered in onCreate
     * are removed, so no event reaches a destroyed activity.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

            TelinkLightService.Instance().idleMode(true);


        LightAppState.isReady = false;
        this.mApplication.removeEventListener(this);
        unregisterReceiver(this.mReceiver);
    }

    @Override
    public void onLocationEnable() {
        startScan(50);
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                this.onLeScan((DeviceInfoRecord) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                this.onLeScanTimeout((DeviceInfoRecord) event);
                break;

            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshEvent((MeshErrorEvent) event);
                break;
        }

    }

    /**
     * Positions follow SparseArray key order, which is ascending, so the 256 and 257 entries for
     * extra 255 devices appear after key 255. getItemId returns 0 for every row.
     */
    public class DeviceAdapter extends BaseAdapter {

        @Override
        public LightInfo getItem(int position) {
            return mDeviceSparseArray.valueAt(position);
        }

        @Override
        public int getCount() {
            return mDeviceSparseArray.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView == null) {
                convertView = View.inflate(ScanDeviceActivity.this, R.layout.device_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LightInfo itemDevice = getItem(position);
            viewHolder.name.setText(itemDevice.name);
            viewHolder.icon.setImageResource(DeviceTypeUtil.getIconRes(itemDevice));
            return convertView;
        }
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView name;
    }


    /**
     * Reacts only to adapter state changes: STATE_OFF shows a status message, and STATE_ON
     * switches to idle mode and rescans after 100 ms. Other states, and the default 0 when the
     * extra is missing, match no case.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int blestate = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blestate) {
                    case BluetoothAdapter.STATE_OFF:
                        mCurrStatus.setText(getString(R.string.ble_close));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        TelinkLightService.Instance().idleMode(true);
                        startScan(100);
                        break;
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The priority only matters for ordered broadcasts.
        intentFilter.setPriority(999);
        registerReceiver(mReceiver, intentFilter);
    }


    /**
     * Sets the search text at once, then after the delay skips the scan when there is no mesh.
     * Otherwise it refreshes mMesh and starts one 10-second scan filtered by the factory name,
     * which ends in EVENT_LE_SCAN_TIMEOUT.
     */
    private void startScan(int time) {
        mCurrStatus.setText(getString(R.string.search));
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (LightAppState.getInstance().hasNoMesh()) {
                    return;
                }
                mMesh = LightAppState.getInstance().getMesh();

                ScanParamsBuilder sb = ScanParamsBuilder.create();
                sb.withMeshName(mMesh.factoryName);
                sb.withOutOfMesh(mMesh.factoryName);
                sb.withTimeoutSeconds(10);
                sb.withSingleScan(true);
                TelinkLightService.Instance().startScan(sb);
            }
        }, time);
    }
}

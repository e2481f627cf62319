/*
 * Firmware update screen for one mesh device: it loads the bundled firmware image, listens for
 * scan and status events from the application, and runs the update as a chain of scan, connect,
 * login and transfer. start() sets the update parameters, disconnects and schedules a scan; a scan
 * result with the target mesh address leads to a connect, and later status events trigger login,
 * the delayed transfer, progress updates and completion. Scan timeouts, scan completion and one
 * failure status all feed onOtaFail, which rescans up to three times before showing failure. Once
 * isSuccess is set, the main button stops starting updates and instead closes every registered
 * screen except MainActivity.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.views.RoundProgressBar;
import com.ws.mesh.custom.kewazi.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import unnamed.AutoConnectConfigFactory;
import unnamed.ByteUtils;
import unnamed.DeviceEvent;
import unnamed.DeviceInfoRecord;
import unnamed.LightAppState;
import unnamed.LogUtil;
import unnamed.MeshUtils;
import unnamed.ScanParamsBuilder;
import unnamed.StatusBarUtil;

/**
 * 设备ota升级
 */
public class DeviceOTAActivity extends BaseActivity implements EventListener<String> {

    private TextView mTvCurrOtaStatus;//状态
    private Button mBtStartOta;//开始升级
    private TextView mTvDevName;
    private RoundProgressBar mRoundProgressBar;

    /**
     * Defaults to 1 when the intent carries none, and is compared with each scan result's
     * meshAddress.
     */
    private int meshAddress;
    /**
     * Read from the "firmware" extra with a default of 0, and used only to choose the delay in
     * start().
     */
    private float mCurrVersion;//当前固件版本
    private byte[] mFirmwareData;
    /**
     * Counts rescans after failures; only the try-again path of the button resets it to 0.
     */
    private int mTryCount = 0;
    /**
     * Set by onOtaCompleted and cleared by status 51; while it is true, onOtaFail stops retrying
     * and the button closes screens instead of starting an update.
     */
    private boolean isSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//禁止休眠锁屏
        super.onCreate(savedInstanceState);
        MeshUtils.applyLocale(this);
        setContentView(R.layout.activity_device_ota);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        mTvCurrOtaStatus = findViewById(R.id.device_ota_status);
        mBtStartOta = findViewById(R.id.startOta);
        mTvDevName = findViewById(R.id.device_name);
        mRoundProgressBar = findViewById(R.id.device_ota_progress);

        meshAddress = getIntent().getIntExtra("mCurrMeshAddress", 1);
        mCurrVersion = getIntent().getFloatExtra("firmware", 0);

        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);//监听蓝牙扫描事件
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);//监听超时
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", this);//监听完成事件
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);

        // The image is loaded once at startup; a null or empty result is only caught when startOta
        // runs.
        parseFile();

        mBtStartOta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a failure the label reads try_again, so this tap resets mTryCount, the
                // label and the ring to 0% before start(); with the start label, the reset is
                // skipped.
                if (!isSuccess) {
                    if (mBtStartOta.getText().toString().equals(getString(R.string.try_again))) {//第一次按下的时候mBtStartOta的内容中开始、也有再试一次
                        mTryCount = 0;
                        mBtStartOta.setText(getString(R.string.start_ota));
                        mRoundProgressBar.resetRingProgressBar();
                        mRoundProgressBar.setText("0%", getResources().getColor(R.color.ios_green_color));
                        mRoundProgressBar.setProgress(0);
                    }
                    start();
                } else {
                    // Every screen registered in LightAppState except MainActivity is finished,
                    // and then this activity finishes itself.
                    showDialog();
                    Map<String, BaseActivity> activityMap = LightAppState.activities;
                    for (Map.Entry<String, BaseActivity> activity : activityMap.entrySet()) {
                        if (!activity.getKey().equals(MainActivity.class.getSimpleName())) {
                            activity.getValue().finish();
                        }
                    }
                    dismiss();
                    finish();
                }

            }
        });

        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // lightStates must be non-null here; the name falls back to the unknown string when the
        // address has no state.
        if (LightAppState.lightStates.get(meshAddress) != null) {
            mTvDevName.setText(LightAppState.lightStates.get(meshAddress).name);
        } else {
            mTvDevName.setText(getString(R.string.unknow));
        }

    }

    /**
     * Loads the firmware image that ships with the app (assets/firmware.bin).
     */
    private void parseFile() {
        // try-with-resources closes the asset stream, and the loop stops at the first non-positive
        // count because read returns -1 at the end of the stream.
        try (InputStream in = getAssets().open("firmware.bin")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            mFirmwareData = out.toByteArray();
        } catch (IOException e) {
            // A missing or unreadable asset leaves mFirmwareData null, which startOta reports with
            // a toast instead of starting a transfer.
            mFirmwareData = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        dismiss();
        LightAppState.app.removeEventListener(this);
    }

    @Override
    public void performed(Event<String> event) {

        // Scan results arrive as DeviceInfoRecord and status changes as DeviceEvent; any other
        // event class is ignored.
        if (event instanceof DeviceInfoRecord) {
            onLeScanEvent((DeviceInfoRecord) event);
        } else if (event instanceof DeviceEvent) {
            onDeviceEvent((DeviceEvent) event);
        }

    }

    private void onDeviceEvent(DeviceEvent event) {
        String tag = event.getType();
        switch (tag) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                DeviceInfo mDeviceInfo = (DeviceInfo) event.getArgs();
                // Status codes drive the chain: 1 calls login(), 3 schedules the transfer, 52
                // reports progress, 50 completes, 4 counts as a failure for onOtaFail, and 51
                // clears isSuccess without retrying.
                if (mDeviceInfo.status == 1) {
                    login();
                } else if (mDeviceInfo.status == 4) {
                    onOtaFail();
                } else if (mDeviceInfo.status == 52) {
                    // For status 52 the same args object is cast to OtaDeviceInfo, so it must be
                    // that subtype for progress to be read.
                    OtaDeviceInfo info = (OtaDeviceInfo) event.getArgs();
                    onOtaProgress(info.progress);
                } else if (mDeviceInfo.status == 50) {
                    onOtaCompleted();
                } else if (mDeviceInfo.status == 51) {
                    isSuccess = false;
                } else if (mDeviceInfo.status == 3) {
                    startOta();
                    mRoundProgressBar.resetRingProgressBar();
                }
                break;
        }
    }

    private void startOta() {
        // The transfer runs on the shared handler after one second, so BaseActivity's handler
        // clear in onDestroy cancels it if the screen closes first.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFirmwareData == null || mFirmwareData.length == 0) {
                    showToast("mFirmwareData no exist");
                    return;
                }
                mTvCurrOtaStatus.setText(getString(R.string.start_ota));
                // The button stays disabled during the transfer and is re-enabled only by
                // onOtaCompleted or timeOut.
                mBtStartOta.setClickable(false);
                TelinkLightService.Instance().startOta(mFirmwareData);
            }
        }, 1000);
    }


    private void onOtaProgress(int progress) {
        mTvCurrOtaStatus.setText(getString(R.string.updating));
        mRoundProgressBar.setProgress(progress);
    }

    private synchronized void onDeviceFound(String mac) {
        mTvCurrOtaStatus.setText(getString(R.string.find_device));
        // The current link is dropped before connecting to the MAC address of the found device.
        TelinkLightService.Instance().idleMode(true);//断开
        TelinkLightService.Instance().connect(mac, 15);
    }


    private void onLeScanEvent(DeviceInfoRecord event) {
        String tag = event.getType();
        switch (tag) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                DeviceInfo deviceInfo = event.getArgs();
                LogUtil.logError("meshAddress==" + deviceInfo.meshAddress);
                // Results for other mesh addresses are logged and ignored, so only the target
                // device's MAC address is connected.
                if (deviceInfo.meshAddress == meshAddress) {
                    onDeviceFound(deviceInfo.macAddress);
                }
                break;
            // Scan completion and scan timeout both count as a failed attempt.
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED":
                onOtaFail();
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                onOtaFail();
                break;
        }
    }

    private void onOtaFail() {
        // Worked trace: when the first scan fails with mTryCount at 0, scans two to four run as
        // the count goes to 1, 2 and 3. The next failure finds 3, fails this check, shows
        // try_again and calls timeOut. If isSuccess is already true, completion is shown instead.
        if (mTryCount < 3 && !isSuccess) {
            startScan();
            mTryCount++;
        } else {
            if (isSuccess) {
                onOtaCompleted();
            } else {
                if (mTryCount <= 3) {
                    // The try-again label makes the user's next tap go through the button's reset
                    // path, which sets mTryCount back to 0 and calls start().
                    mBtStartOta.setText(getString(R.string.try_again));
                }
                timeOut();
            }
        }
    }

    private void onOtaCompleted() {
        // The version shown is the constant in this line, not a value read from the device.
        isSuccess = true;
        mBtStartOta.setClickable(true);
        mBtStartOta.setText(getString(R.string.Done));
        mTvCurrOtaStatus.setText(getString(R.string.device_firmware) + ":" + 1.41f);
        mRoundProgressBar.setProgress(100);
        mRoundProgressBar.setText(getResources().getString(R.string.success),
                getResources().getColor(R.color.ios_green_color));
    }

    private void start() {
        Manufacture.Builder builder = new Manufacture.Builder();
        // Worked numbers: a current version of 1.40 gives a delay of 10, while 1.32 or the default
        // 0 gives 55, because the test is strictly greater than.
        builder.setOtaDelay(mCurrVersion > 1.32f ? 10 : 55);
        builder.setOtaSize(128);
        // These Manufacture settings are applied globally on each start, before any disconnect or
        // scan.
        Manufacture.setManufacture(builder.build());
        TelinkLightService.Instance().idleMode(true);//断开
        // The 500 ms delay makes the scan start after the disconnect request above.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 500);

    }

    /**
     * 1.扫描mac地址
     */
    private void startScan() {
        mTvCurrOtaStatus.setText(getString(R.string.search));

        ScanParamsBuilder ota = ScanParamsBuilder.create();
        // Scans within the current mesh's name for 15 seconds; matching by mesh address happens
        // later in onLeScanEvent.
        ota.withMeshName(LightAppState.getInstance().getMesh().name);
        ota.withTimeoutSeconds(15);
        TelinkLightService.Instance().startScan(ota);
    }

    /**
     * 扫描超时
     */
    private void timeOut() {
        // Re-enables the button so the try_again label set in onOtaFail can be tapped, and drops
        // any open link.
        mBtStartOta.setClickable(true);
        TelinkLightService.Instance().idleMode(true);//断开
        mTvCurrOtaStatus.setText(getString(R.string.find_not_device));
        mRoundProgressBar.setText(getString(R.string.fail), getResources().getColor(R.color.ios_red_color));
    }

    /**
     * 2.登录
     */
    private void login() {
        // The mesh name and password are each converted with a length of 16 before login.
        TelinkLightService.Instance().login(ByteUtils.stringToBytes(LightAppState.getInstance().getMesh().name, 16)
                , ByteUtils.stringToBytes(LightAppState.getInstance().getMesh().password, 16));
    }

}

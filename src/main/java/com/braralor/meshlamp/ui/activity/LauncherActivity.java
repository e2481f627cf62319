/*
 * Shows a launch screen that gets location permissions, loads the stored mesh networks and then
 * opens MainActivity, or asks the user to create a first network when none exist. If the light
 * service already reports a login, onResume skips all of this and opens the main page at once.
 * Otherwise onStart builds a PermissionsRequester, and onResume gives it the listener. A grant,
 * whether it comes through the listener, the permission result or the return from settings, leads
 * to initAllData. After one second, initAllData either selects a mesh and loads its state into
 * LightAppState or shows the create-network dialog. That dialog builds a Mesh, stores it, saves it
 * as the current account and enters the main page.
 */
package com.braralor.meshlamp.ui.activity;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.permissions.PermissionsListener;
import com.ws.mesh.custom.kewazi.R;

import java.util.HashMap;

import unnamed.LightAppState;
import unnamed.MeshDbManager;
import unnamed.MeshPrefs;
import unnamed.MeshUtils;
import unnamed.PermissionsRequester;
import unnamed.TaskManager;
import unnamed.VerifyCodec;
import unnamed.AlarmParser;
import unnamed.StatusBarUtil;

/**
 * 启动页
 */
public class LauncherActivity extends BaseActivity {

    private MeshLampApplication mMeshLampApplication;
    private PermissionsRequester permissionsManager;
    /**
     * onActivityResult checks only the first of these two location permissions, the coarse one.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Maps the requester's three outcomes: it can ask for more permissions, close the launcher
     * when the user backs out of settings, or load data once everything is granted.
     */
    private PermissionsListener permissionsListener = new PermissionsListener() {
        @Override
        public void onPermissionsNeeded(String... strings) {
            permissionsManager.requestPermissionsNow(strings);
        }

        @Override
        public void onSettingsCanceled() {
            finish();
        }

        @Override
        public void onPermissionsGranted() {
            initAllData();
        }
    };
    private AlertDialog mAlertDialog;

    /**
     * The service is set up here only when no instance exists, so coming back to the launcher does
     * not initialize it a second time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mMeshLampApplication = (MeshLampApplication) getApplication();
        if (TelinkLightService.Instance() == null) {
            mMeshLampApplication.doInit();
        }

        // The application is stored in LightAppState before TaskManager is given a database helper
        // and before the state singleton is first created.
        LightAppState.app = mMeshLampApplication;
        TaskManager.init(LightAppState.getDatabaseHelper(this));
        LightAppState.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The shared main-thread handler is created once, here, before the listener is given to
        // the requester, so initAllData and the dialog always find it set when they post to it.
        if (LightAppState.mainHandler == null) {
            LightAppState.mainHandler = new Handler();
        }

        // An existing login skips permissions and data loading and goes straight to the main page.
        if (TelinkLightService.Instance() != null && TelinkLightService.Instance().isLogin()) {
            enterMainPage();
        } else {
            if (permissionsManager != null) {
                permissionsManager.setListenerAndRequest(permissionsListener);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new requester is built on every start, so onResume always passes the listener to the
        // current one.
        permissionsManager = new PermissionsRequester(this, permissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry counts. For example, coarse granted and fine denied gives denyNum 1,
        // which shows the rationale dialog instead of loading data.
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int denyNum = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denyNum++;
                }
            }

            if (denyNum != 0) {
                permissionsManager.showRationaleDialog(getString(R.string.no_locate_permission), getString(R.string.tip_no_locate_permission));
            } else {
                initAllData();
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initAllData() {
        // The one-second delay keeps the launch screen visible. The work runs on the main thread
        // through the shared handler.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A launcher closed during the delay opens nothing.
                if (isFinishing()) return;
                LightAppState.meshes = LightAppState.getDataHelper().loadMeshes();
                // With no stored networks the user must create one, so the main page is not opened
                // on this path.
                if (LightAppState.meshes.size() == 0) {
                    addLocalNetwork();
                } else {
                    String meshAccount = MeshUtils.getAccount();
                    Mesh mesh = LightAppState.meshes.get(meshAccount);
                    // If the saved account is not a key in meshes, the first entry the map's
                    // iterator returns is used instead.
                    if (mesh == null) {
                        mesh = LightAppState.meshes.entrySet().iterator().next().getValue();
                    }

                    // 将当前所在的网络设入appState之中
                    LightAppState.getInstance().setMesh(mesh);

                    //更新当前的分组表和设备表,并给其设置对应表名
                    LightAppState.getLightInfoHelper().setTableName(mesh.deviceTable);
                    LightAppState.getGroupInfoHelper().setTableName(mesh.groupTable);

                    // 读取闹钟数据缓存
                    LightAppState.getInstance().setMeshAlarms(AlarmParser.parse(mesh.mAlarmStr));

                    // 加载所有群组和设备的状态数据
                    LightAppState.getInstance().reloadLightStates();
                    LightAppState.getInstance().reloadGroupStates();

                    // Opened only after the mesh, tables, alarms and states are set, so the main
                    // page starts from a loaded network.
                    enterMainPage();
                }
            }
        }, 1000);
    }


    /**
     * 进入主页
     */
    private void enterMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so Back from the main page does not
        // return here.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen, only the coarse location permission is checked
        // again.
        if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsManager.showRationaleDialog(getString(R.string.no_locate_permission), getString(R.string.tip_no_locate_permission));
            } else {
                initAllData();
            }
        }
    }

    private void addLocalNetwork() {
        //如果对话框已经显示则不在显示
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }

        mAlertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        mAlertDialog.show();
        Window mWindow = mAlertDialog.getWindow();
        mWindow.setContentView(R.layout.custom_change_network_dialog);
        // Clearing these flags lets the custom layout's EditText take focus and bring up the
        // keyboard.
        mAlertDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText mNetworkNameEdit = (EditText) mWindow.findViewById(R.id.new_network_name);
        mNetworkNameEdit.setHint(R.string.new_home_name);
        mNetworkNameEdit.setFocusable(true);
        mNetworkNameEdit.setFocusableInTouchMode(true);
        // Dismissing the dialog while no network exists closes the launcher. The add path puts its
        // mesh into meshes before it dismisses, so that path keeps the activity alive.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (LightAppState.meshes.size() == 0) {
                    finish();
                }
            }
        });
        // The short delay lets the dialog window attach before focus is requested and the keyboard
        // is toggled.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNetworkNameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
            }
        }, 100);
        final Button mAddOrCanceslBut = (Button) mWindow
                .findViewById(R.id.add_new_network_ok);
        Button cancelAdd_btn = (Button) mWindow
                .findViewById(R.id.add_new_network_cancel);
        cancelAdd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                finish();
            }
        });

        mAddOrCanceslBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String networkName = mNetworkNameEdit.getText().toString().trim();
                // A name equal to the factory name assigned below is refused.
                if ("Fulife".equals(networkName)) {
                    showToast(getString(R.string.cant_create_network));
                    return;
                }
                if (TextUtils.isEmpty(networkName)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }

                if (networkName.contains("?") || networkName.contains("？")) {
                    showToast(getString(R.string.cant_include));
                    return;
                }

                // The length limit applies to encoded bytes in the platform default charset, which
                // on Android is UTF-8. For example, 'Living Room' is 11 bytes and is accepted,
                // while six CJK characters make 18 bytes and are refused.
                if (networkName.getBytes().length > 16) {
                    showToast(getString(R.string.name_too_long));
                    return;
                }
                Mesh newMesh = new Mesh();
                newMesh.gatewayData = new HashMap<>();
                // The table names come from the plain name the user typed. The mesh name is that
                // text passed through VerifyCodec, and the password is derived from the encoded
                // name.
                newMesh.groupTable = MeshDbManager.getInstance().getGroupTableName(networkName);
                newMesh.deviceTable = MeshDbManager.getInstance().getDeviceTableName(networkName);
                newMesh.name = VerifyCodec.appendVerifyBytes(networkName);
                newMesh.showName = networkName;
                newMesh.password = VerifyCodec.makeVerifyCode(newMesh.name);
                newMesh.factoryPassword = "2846";
                newMesh.factoryName = "Fulife";

                //更新当前的分组表和设备表,并给其设置对应表名
                LightAppState.getGroupInfoHelper().setTableName(newMesh.groupTable);
                LightAppState.getLightInfoHelper().setTableName(newMesh.deviceTable);
                //将添加的mesh网络加入到meshes中
                LightAppState.meshes.put(newMesh.name, newMesh);

                //保存添加的mesh网络到数据库
                MeshDbManager.getInstance().addMesh(networkName, newMesh.name,
                        newMesh.password, "");

                LightAppState.getInstance().setMesh(newMesh);
                // A new network has no alarms yet; the network alarm pages add to this set.
                LightAppState.getInstance().setMeshAlarms(AlarmParser.parse(newMesh.mAlarmStr));
                // Saves the new mesh as the current account, so a later launch looks it up by that
                // key.
                MeshPrefs.setMeshAccount(newMesh.name);
                // Dismissing after the put means the dismiss listener sees a non-empty map and
                // does not finish the activity on its own.
                mAlertDialog.dismiss();
                enterMainPage();
            }
        });

    }

}

/*
 * Settings screen for one mesh light whose address comes from the host activity's intent extra
 * mCurrMeshAddress. onCreateView binds views, registers for three mesh events, wires click
 * handlers and asks the light for its firmware. Replies arrive in performed, which updates the
 * four key flags or firmwareVersion and posts UI changes to LightAppState.mainHandler. The
 * firmware row, rename dialog and delete dialog all act on the shared meshAddress, firmwareVersion
 * and the LightAppState.lightStates entry. Deleting removes the light from the database, memory,
 * mesh and groups, then closes every screen except the main one.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.DeviceOTAActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.ws.mesh.custom.kewazi.R;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Change the device information here
 *
 */
public class DeviceSettingsFragment extends BaseFragment implements EventListener<String>, View.OnClickListener {

    /**
     * Back control; its clicks go to this fragment's onClick, which finishes the host activity.
     */
    public View backView;
    /** Установленный mesh-адрес */
    public int meshAddress;
    /** Название устройства */
    public RelativeLayout nameRow;
    /**
     * Looked up only so bindListeners can decide whether to load deviceInfo; the name itself is
     * shown in nameText and typed in a dialog.
     */
    public EditText nameEdit;
    /**
     * Label that renameDevice updates after a successful rename.
     */
    public TextView nameText;
    /**
     * Entry from LightAppState.lightStates, assigned in bindListeners; showChangeNameDialog reads
     * its name for the input hint.
     */
    public LightInfo deviceInfo;

    /** Firmware panel */
    public TextView firmwareText;
    /**
     * Opens showDeleteDialog; inside that method a local button with the same name shadows this
     * field.
     */
    public Button delete;
    /**
     * Application object that holds the event bus; kept so onDestroy can unregister this listener.
     */
    public MeshLampApplication app;
    /** Иконки выбора клавиш устройства */
    public ImageView keyOneIcon, keyTwoIcon, keyThreeIcon, keyFourIcon;

    /**
     * Per-key selection flags; EVENT_GET_GROUP replies turn them on, icon clicks toggle them, and
     * applyKeyIconStates draws them.
     */
    public boolean keyOneOn, keyTwoOn, keyThreeOn, keyFourOn;

    public View firmwareRow;

    /**
     * Stays 0.0f until a firmware reply is parsed; the firmware row treats 0.0f as unknown and
     * 1.41f as the first version that needs no update.
     */
    public float firmwareVersion;


    /**
     * Non-default devices are removed at once and use the delayed close. Otherwise the firmware
     * name from lightStates must be non-empty; if it is empty, the unknow message is shown and
     * nothing else happens, else the device is kicked out and the screens close at once.
     */
    public final void deleteDevice() {
        // Both branches end in removeDevice; only the default-device branch requires a firmware
        // name first.
        if (MeshUtils.isNotDefaultDevice()) {
            removeDevice(false);
        } else {
            // get returns null when the address is absent from lightStates, so this branch
            // requires the entry to exist.
            LightInfo lightInfo = LightAppState.lightStates.get(meshAddress);
            String firmwareVersion = lightInfo.firmwareName;
            if (TextUtils.isEmpty(firmwareVersion)) {
                showToast(getString(R.string.unknow));
                return;
            }
            showLoading(getActivity());
            removeDevice(true);
        }
    }

    public final void bindListeners() {
        nameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeNameDialog();
            }
        });
        firmwareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with no reply yet (0.0f) the query is sent again; 1.4 opens
                // DeviceOTAActivity with the address and version; 1.41, 3.0 or higher only shows
                // last_version.
                if (firmwareVersion == 0.0f) {
                    MeshCommands.sendFirmwareQuery(meshAddress);
                } else if (firmwareVersion < 1.41f) {
                    Intent otaIntent = new Intent(getActivity(), DeviceOTAActivity.class);
                    // The same extra key that onCreateView reads from this screen's own intent.
                    otaIntent.putExtra("mCurrMeshAddress", meshAddress);
                    otaIntent.putExtra("firmware", firmwareVersion);
                    startActivity(otaIntent);
                } else {
                    showToast(getString(R.string.last_version));
                }
            }
        });

        // Each key icon toggles its flag and swaps its icon. It sends requestDeviceStatus when
        // turned on and requestDeviceInfo when turned off. Key one uses 32769 and each following
        // key adds one, up to 32772 for key four.
        keyOneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyOneOn = !keyOneOn;
                if (keyOneOn) {
                    keyOneIcon.setImageResource(R.drawable.device_set_group_selected);
                    MeshCommands.requestDeviceStatus(meshAddress, 32769);
                } else {
                    keyOneIcon.setImageResource(R.drawable.icon_single_unselected);
                    MeshCommands.requestDeviceInfo(meshAddress, 32769);
                }
            }
        });

        keyTwoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyTwoOn = !keyTwoOn;
                if (keyTwoOn) {
                    keyTwoIcon.setImageResource(R.drawable.device_set_group_selected);
                    MeshCommands.requestDeviceStatus(meshAddress, 32770);
                } else {
                    keyTwoIcon.setImageResource(R.drawable.icon_single_unselected);
                    MeshCommands.requestDeviceInfo(meshAddress, 32770);
                }
            }
        });

        keyThreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyThreeOn = !keyThreeOn;
                if (keyThreeOn) {
                    keyThreeIcon.setImageResource(R.drawable.device_set_group_selected);
                    MeshCommands.requestDeviceStatus(meshAddress, 32771);
                } else {
                    keyThreeIcon.setImageResource(R.drawable.icon_single_unselected);
                    MeshCommands.requestDeviceInfo(meshAddress, 32771);
                }
            }
        });


        keyFourIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyFourOn = !keyFourOn;
                if (keyFourOn) {
                    keyFourIcon.setImageResource(R.drawable.device_set_group_selected);
                    MeshCommands.requestDeviceStatus(meshAddress, 32772);
                } else {
                    keyFourIcon.setImageResource(R.drawable.icon_single_unselected);
                    MeshCommands.requestDeviceInfo(meshAddress, 32772);
                }
            }
        });

        // The fragment itself handles back clicks in onClick.
        backView.setOnClickListener(this);

        // deviceInfo is assigned only when the name edit field exists in the layout. A missing
        // stored name shows get_name_fail instead of filling nameText.
        if (nameEdit != null) {
            deviceInfo = LightAppState.lightStates.get(meshAddress);
            String deviceName = deviceInfo.name;
            if (deviceName != null) {
                nameText.setText(deviceName);
            } else {
                String s = getActivity().getResources().getString(R.string.get_name_fail);
                showToast(s, false);
            }
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    /**
     * Every view field that bindListeners uses is looked up here, so this must run before it.
     */
    public final void bindViews(View rootView) {
        backView = rootView.findViewById(R.id.ll_back_view);
        nameEdit = (EditText) rootView.findViewById(R.id.edit_device_name);
        firmwareText = (TextView) rootView.findViewById(R.id.current_firmware);
        delete = (Button) rootView.findViewById(R.id.delete_device);

        keyOneIcon = (ImageView) rootView.findViewById(R.id.iv_key_one_select);
        keyTwoIcon = (ImageView) rootView.findViewById(R.id.iv_key_two_select);
        keyThreeIcon = (ImageView) rootView.findViewById(R.id.iv_key_three_select);
        keyFourIcon = (ImageView) rootView.findViewById(R.id.iv_key_four_select);
        TextView sure = (TextView) rootView.findViewById(R.id.confirm_change);
        firmwareRow = rootView.findViewById(R.id.device_firmware);

        nameRow = (RelativeLayout) rootView.findViewById(R.id.rl_change_device_name);
        nameText = (TextView) rootView.findViewById(R.id.tv_device_name);
    }

    /**
     * Removes the device and closes every screen except the main one
     */
    public final void removeDevice(boolean isKickout) {

        // The loading indicator stays up until the database step fails or the screens are closed.
        showLoading(getActivity());

        // The database row is deleted first. A -1 result returns before any in-memory, mesh or
        // group state changes, so the device stays fully in place.
        int removeResult = LightAppState.getLightInfoHelper().deleteMeshArrange(Integer.toString(meshAddress));
        if (removeResult == -1) {
            hideLoading();
            showToast(getString(R.string.delete_fail));
            return;
        }
        // After the database delete, the light is dropped from the in-memory map, told to leave
        // the mesh, and removed from its groups, in that order.
        LightAppState.lightStates.remove(meshAddress);

        MeshCommands.kickOut(meshAddress);

        LightAppState.getGroupInfoHelper().removeDevice(meshAddress);

        // With true the screens close at once; with false, closing waits 2000 ms on mainHandler.
        // deleteDevice chooses which.
        if (isKickout) {
            hideLoading();
            for (Map.Entry<String, BaseActivity> entry : LightAppState.activities.entrySet()) {
                // Activities are keyed by simple class name; every one except MainActivity is
                // finished, including the one hosting this fragment.
                if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                    entry.getValue().finish();
                }
            }
        } else {
            LightAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    for (Map.Entry<String, BaseActivity> entry : LightAppState.activities.entrySet()) {
                        if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                            entry.getValue().finish();
                        }
                    }
                }
            }, 2000);
        }
    }


    public final void handleFirmwareNotification(final NotificationEvent notificationEvent) {
        NotificationInfo notificationInfo = notificationEvent.getArgs();
        // src is masked to its low byte, 0 to 255, so a meshAddress outside that range, such as
        // the 0xffff default, never matches.
        int src = notificationInfo.src & 0xFF;
        if (src != meshAddress) {
            return;
        }

        byte[] params = notificationInfo.params;
        Log.i("test_data", HexUtils.toHexString(params));

        byte[] paramsBytes = new byte[4];
        // Copies bytes 1 through 4 of params, so params must hold at least five bytes or arraycopy
        // throws.
        System.arraycopy(params, 1, paramsBytes, 0, 4);
        // With marker 0x02 the version is the signed number in params[4], so byte 3 reads as 3.0.
        // Otherwise the four bytes are read as UTF-8 text: "1.40" parses to 1.4, any text
        // containing V is taken as 1.41, and other non-numeric text leaves the version as it was
        // and shows no_get.
        if (paramsBytes[0] == 0x02) {
            firmwareVersion = (float) paramsBytes[3];
        } else {
            try {
                final String currentFirmVersionStr = new String(paramsBytes, "utf-8");

                firmwareVersion = currentFirmVersionStr.contains("V")? (float)1.41:Float.parseFloat(currentFirmVersionStr);

                // This post and the one below run in order on mainHandler, so the raw text shown
                // here is soon replaced by the parsed number; for example, 1.40 becomes 1.4.
                LightAppState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        firmwareText.setText(currentFirmVersionStr);
                    }
                });


            } catch (UnsupportedEncodingException | NumberFormatException e) {
                e.printStackTrace();

                firmwareText.setText(getResources().getString(R.string.no_get));
            }


        }

        // Runs on every path, including after a parse failure. It replaces any earlier text with
        // firmwareVersion, which shows as 0.0 if nothing has been read yet.
        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                firmwareText.setText(Float.toString(firmwareVersion));
            }
        });
    }

    /**
     * change the device name
     */
    public final void showChangeNameDialog() {
        // The dialog is shown before its window is filled; if the window is null, it stays shown
        // without content.
        final AlertDialog changeNameDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        changeNameDialog.show();
        Window win = changeNameDialog.getWindow();

        if (win == null){
            return;
        }

        win.setContentView(R.layout.dialog_change_group_name);

        // Clearing these flags lets the EditText in the dialog take focus and receive the soft
        // keyboard.
        changeNameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        changeNameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText nameInput = (EditText) win.findViewById(R.id.edt_change_group_name_input);

        TextView title = (TextView) win.findViewById(R.id.tv_dialog_change_name);
        title.setText(R.string.input_device_name);
        // The hint shows the current name taken from deviceInfo, which bindListeners loads.
        nameInput.setHint(deviceInfo.name);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        // Waits 100 ms so focus and the keyboard toggle apply after the dialog window is up;
        // skipped when isAdded() is false.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                nameInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 100);
        Button btnConfirm = (Button) win.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) win.findViewById(R.id.btn_cancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leading and trailing spaces are trimmed before validation, so an entry of only
                // spaces counts as empty.
                String name = nameInput.getText().toString().trim();
                // renameDevice dismisses the dialog only on success, so a rejected name leaves it
                // open for another try.
                renameDevice(name, changeNameDialog);
            }
        });
        //Cancel changing
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNameDialog.dismiss();
            }
        });
    }

    /**
     * Validates the new name and saves it for the device
     *
     */
    public final void renameDevice(String name, final AlertDialog alertDialog) {

        // getString and the toasts need an attached fragment, so a detached fragment does nothing.
        if (!isAdded()) {
            return;
        }

        // Names that contain any of four fixed phrases are rejected before the other checks.
        if (name.contains("\u5168\u90e8\u8bbe\u5907") ||
                name.contains("\u6240\u6709\u8bbe\u5907") ||
                (name.contains("\u5168\u90e8\u706f") | name.contains("\u6240\u6709\u706f"))) {
            showToast(R.string.all_device_name_reminder);
        } else {
            if (TextUtils.isEmpty(name)) {
                showToast(getString(R.string.name_can_not_null));
            } else if (name.getBytes().length > 16) {
                showToast(getString(R.string.name_too_long));
            } else {
                // A name clashes if any light or any group already uses it; groups are checked
                // only when no light matches.
                boolean nameExist = LightAppState.getLightInfoHelper().isNameExist(name);
                if (!nameExist) {
                    nameExist = LightAppState.getGroupInfoHelper().isNameExist(name);
                }

                if (nameExist) {
                    showToast(R.string.name_exist);
                } else {
                    // Stored first, keyed by the address as a string, then copied into lightStates
                    // when an entry exists.
                    LightAppState.getLightInfoHelper().updateName(name,
                            meshAddress + "");

                    if (LightAppState.lightStates.get(meshAddress) != null) {
                        LightAppState.lightStates.get(meshAddress).name = name;
                    }

                    nameText.setText(name);
                    alertDialog.dismiss();
                    showToast(getString(R.string.success));
               }
            }
        }
    }

    /**
     * Redraws all four icons from the flags; it touches views, so performed posts it to the main
     * thread.
     */
    public final void applyKeyIconStates() {
        if (keyOneOn) {
            keyOneIcon.setImageResource(R.drawable.device_set_group_selected);
        } else {
            keyOneIcon.setImageResource(R.drawable.icon_single_unselected);
        }

        if (keyTwoOn) {
            keyTwoIcon.setImageResource(R.drawable.device_set_group_selected);
        } else {
            keyTwoIcon.setImageResource(R.drawable.icon_single_unselected);
        }

        if (keyThreeOn) {
            keyThreeIcon.setImageResource(R.drawable.device_set_group_selected);
        } else {
            keyThreeIcon.setImageResource(R.drawable.icon_single_unselected);
        }

        if (keyFourOn) {
            keyFourIcon.setImageResource(R.drawable.device_set_group_selected);
        } else {
            keyFourIcon.setImageResource(R.drawable.icon_single_unselected);
        }
    }

    public void showDeleteDialog() {
        final AlertDialog deleteDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        deleteDialog.show();

        Window win = deleteDialog.getWindow();
        if (null == win)
            return;

        win.setContentView(R.layout.custom_delete_device_dialog);
        deleteDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        deleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Tapping outside dismisses it just like cancel.
        deleteDialog.setCanceledOnTouchOutside(true);

        Button delete = (Button) win.findViewById(R.id.confirm_delete_device);
        Button cancel = (Button) win.findViewById(R.id.cancel_delete_device);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before deleteDevice starts showing loading and removing
                // the light.
                deleteDialog.dismiss();
                DeviceSettingsFragment.this.deleteDevice();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Views are bound first and meshAddress is read before bindListeners, which looks up
        // lightStates by that address.
        View rootView = View.inflate(getActivity(), R.layout.fragment_change_info, null);
        app = (MeshLampApplication) getActivity().getApplication();
        bindViews(rootView);

        // Falls back to 0xffff when the extra is missing.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        // All three listeners are dropped together by removeEventListener in onDestroy().
        app.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        app.addEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
        app.addEventListener("com.telink.bluetooth.light.EVENT_GET_FIRMWARE", this);
        bindListeners();
        // Sent after the listeners are registered, so an EVENT_GET_FIRMWARE reply can reach
        // performed.
        MeshCommands.sendFirmwareQuery(meshAddress);

        return rootView;
    }

    @Override
    public void onDestroy() {
        app.removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back view is wired to this listener.
        if (v.getId() == R.id.ll_back_view) {
            getActivity().finish();
        }
    }

    @Override
    public void performed(Event<String> event) {

        // Compared by reference with ==, so event.getType() must return the same interned constant
        // strings registered in onCreateView. EVENT_STATUS_CHANGED is accepted but does nothing.
        if (event.getType() ==
                "com.telink.bluetooth.light.EVENT_GET_GROUP") {
            // src carries the reporting light's address, and params carries the key numbers to
            // mark.
            final NotificationEvent e = (NotificationEvent) event;
            NotificationInfo notificationInfo = e.getArgs();
            int mesh = notificationInfo.src & 0xFF;
            byte[] params = notificationInfo.params;
            if (mesh != meshAddress) {
                return;
            }

            // Bytes 1 to 4 turn the matching key flag on, and other bytes are ignored. No flag is
            // cleared here, so keys reported earlier stay on; for example, params {1, 3} turns
            // keys one and three on.
            for (byte param : params) {
                if (param == 1) {
                    keyOneOn = true;
                } else if (param == 2) {
                    keyTwoOn = true;
                } else if (param == 3) {
                    keyThreeOn = true;
                } else if (param == 4) {
                    keyFourOn = true;
                }
            }


            // Icon changes go through mainHandler because this callback may arrive off the main
            // thread.
            LightAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyKeyIconStates();
                }
            });
        } else if (event.getType() ==
                "com.telink.bluetooth.light.EVENT_STATUS_CHANGED") {


        } else if (event.getType() ==
                "com.telink.bluetooth.light.EVENT_GET_FIRMWARE") {
            final NotificationEvent e = (NotificationEvent) event;

            handleFirmwareNotification(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setColorMode is sent 1000 ms after super.onResume(), and nothing cancels the post.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MeshCommands.setColorMode(meshAddress);
            }
        }, 1000);
    }
}

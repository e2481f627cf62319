/*
 * Lists the stored mesh networks in a swipeable list and lets the user create, join, share and
 * delete them. onCreateView loads LightAppState.meshes on first use and copies its values into the
 * local meshes list, with the reserved built-in network first. It then binds NetworkAdapter to
 * that list. New networks come from a name dialog or a scanned QR code; both validate the name and
 * then call createNetwork, which stores the mesh and hands it to switchNetwork. switchNetwork
 * updates the shared app state and preferences and disconnects, and after one second
 * connectToNetwork starts auto-connect and redraws the list. currentNetworkName mirrors the active
 * mesh name and drives row selection, button visibility and the ignoring of taps on the current
 * network.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;
import com.braralor.zxing.activity.CaptureActivity;
import com.ws.mesh.custom.kewazi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoseNetworkFragment extends BaseFragment {
    public View rootView;
    public ImageView addNetworkButton;
    public RecyclerView networkList;
    /**
     * Local copy of the stored meshes that the adapter reads by position. Creating appends here
     * and in the shared map, and deleting removes from here first and from the shared map
     * afterwards.
     */
    public List<Mesh> meshes = new ArrayList<>();
    public NetworkAdapter adapter;
    /**
     * Account name of the active mesh. It is read from MeshPrefs when the view is created and
     * changed only by switchNetwork.
     */
    public String currentNetworkName;
    /**
     * Keeps a second add-network popup from opening. It is set when the popup opens and cleared by
     * the dismiss listener and by the scan and cancel options.
     */
    public boolean popupShowing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_chose_network, null);
        networkList = (RecyclerView) rootView.findViewById(R.id.network_list);
        addNetworkButton = (ImageView) rootView.findViewById(R.id.add_new_network);
        View llBackView = rootView.findViewById(R.id.ll_back_view);
        networkList.setItemAnimator(new DefaultItemAnimator());

        llBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        addNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!popupShowing)
                    showAddNetworkPopup(view);
            }
        });
        // The shared map is loaded lazily, so a map that other code has already filled is reused
        // rather than reloaded.
        if (LightAppState.meshes == null) {
            LightAppState.meshes = LightAppState.getDataHelper().loadMeshes();
        }

        // This code fixes the place of only one entry: the reserved key goes to index 0. Every
        // other mesh follows in the map's own iteration order.
        for (Map.Entry<String, Mesh> entry : LightAppState.meshes.entrySet()) {
            if (entry.getKey().equals("Fulife")) {
                meshes.add(0, entry.getValue());
            } else {
                meshes.add(entry.getValue());
            }
        }
        // The active network must be known before the adapter is set, because onBindViewHolder
        // compares each row with it.
        currentNetworkName = MeshPrefs.getMeshAccount();
        networkList.setLayoutManager(new LinearLayoutManager(getActivity()));
        networkList.addItemDecoration(new GridDividerDecoration(getActivity(), 2, getActivity().getResources().getColor(R.color.status_bar)));
        adapter = new NetworkAdapter();
        networkList.setAdapter(adapter);
        return rootView;
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the name dialog with the keyboard open and validates the trimmed name on OK. The
     * network is created only when every check passes, and the dialog stays open after any
     * rejection so that the name can be corrected.
     */
    public final void showAddNetworkDialog() {
        //创建对话框
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window windowInstancel = dialog.getWindow();
        windowInstancel.setContentView(R.layout.custom_change_network_dialog);
        // An AlertDialog window carries these flags by default, which keeps an EditText inside it
        // from getting the soft keyboard, so they are cleared before input is expected.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText nameInput = (EditText) windowInstancel.findViewById(R.id.new_network_name);
        nameInput.setHint(R.string.new_home_name);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        // Focus and the keyboard toggle wait 100 ms so that the dialog window is shown and
        // attached before the input method is asked to appear.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                //使用InputManager显示输出法
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        final Button okButton = (Button) windowInstancel.findViewById(R.id.add_new_network_ok);
        Button cancelButton = (Button) windowInstancel.findViewById(R.id.add_new_network_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString().trim();
                // The checks run in this order: the reserved name, empty input, a question mark in
                // either ASCII or full-width form, and then length.
                if ("Fulife".equals(name)) {
                    showToast(getString(R.string.cant_create_network));

                } else if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.name_can_not_null));
                } else if (name.contains("?") || name.contains("？")) {
                    showToast(getString(R.string.cant_include));
                } else if (name.getBytes().length > 10) {
                    showToast(getString(R.string.name_too_long));
                } else {
                    boolean isExist = false;
                    // The duplicate check compares against each stored mesh.showName.
                    for (Mesh mesh : meshes) {
                        if (name.equals(mesh.showName)) {
                            isExist = true;
                            break;
                        }
                    }

                    // Returning here leaves the dialog open; only the success path below dismisses
                    // it.
                    if (isExist) {
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                    createNetwork(name);
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Derives the group and device table names from the display name, and builds the account name
     * by appending verify bytes through VerifyCodec. The password is generated from that account
     * name. The mesh is stored in the shared map under the account name, in the database and at
     * the end of the local list, and then made current. The adapter is not notified here, so the
     * new row appears when connectToNetwork refreshes the list.
     */
    public final void createNetwork(String showName) {
        Mesh mesh = new Mesh();
        mesh.gatewayData = new HashMap<>();
        mesh.groupTable = MeshDbManager.getInstance().getGroupTableName(showName);
        mesh.deviceTable = MeshDbManager.getInstance().getDeviceTableName(showName);
        String meshAccount = VerifyCodec.appendVerifyBytes(showName);
        //添加字节
        mesh.name = meshAccount;
        mesh.showName = showName;
        mesh.password = VerifyCodec.makeVerifyCode(meshAccount);
        mesh.factoryPassword = "2846";
        mesh.factoryName = "Fulife";
        LightAppState.meshes.put(mesh.name, mesh);
        MeshDbManager.getInstance().addMesh(showName, mesh.name, mesh.password, "");
        meshes.add(mesh);
        switchNetwork(mesh);
    }


    public final void showAddNetworkPopup(View view) {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_layout, null);
        // The popup spans the full screen width and a quarter of the screen height, and is
        // anchored at the bottom.
        PopupWindow popupWindow = new PopupWindow(content, MeshUtils.getScreenWidth(getActivity()), MeshUtils.getScreenHeight(getActivity()) / 4);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        // The dismiss listener clears the flag on every way out, including a touch outside the
        // popup, so the add button works again afterwards.
        popupShowing = true;
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
            }
        });
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        TextView addByName = (TextView) content.findViewById(R.id.local_add_new_network);
        TextView addByQuickCode = (TextView) content.findViewById(R.id.scan_qr_code_add_network);
        TextView cancel = (TextView) content.findViewById(R.id.cancel);

        addByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                showAddNetworkDialog();
            }
        });

        addByQuickCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShowing = false;
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // onActivityResult below handles only request code 1, so the two codes must stay
                // the same.
                getActivity().startActivityForResult(intent, 1);
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShowing = false;
                popupWindow.dismiss();
            }
        });

        // With on-screen navigation keys, the popup is raised by the navigation bar height so that
        // the bar does not cover it.
        if (MeshUtils.hasNoHardwareKeys(getActivity())) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, MeshUtils.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void onActivityResult(int req, int res, Intent data) {
        // Only request code 1 with RESULT_OK is handled, and the scanner's text is read from the
        // res_text extra.
        if (req == 1) {
            if (res == Activity.RESULT_OK) {
                String result = data.getStringExtra("res_text");
                handleScanResult(result);
            }
        }
    }

    /**
     * Accepts scanned text only when it is non-empty and contains both key names, then parses it
     * as JSON. The name is held to the same 10-byte limit as a typed name, and a name already in
     * the list blocks creation. Text that fails the first test gets the QR-error toast instead.
     */
    public final void handleScanResult(String text) {
        // 扫描内容含有网络密码，不写入日志
        Log.i("ChoseNetworkFragment", "text received");
        if (!TextUtils.isEmpty(text) && text.contains("meshNetName") && text.contains("meshNetPassword")) {
            JSONObject jsonObject = JSON.parseObject(text);
            String name = jsonObject.getString("meshNetName");
            String password = jsonObject.getString("meshNetPassword");
            String version = jsonObject.getString("meshNetVersion");
            String command = jsonObject.getString("meshNetCommand");

            if (name.getBytes().length > 10) {
                Toast.makeText(getActivity(), "名称过长", Toast.LENGTH_SHORT).show();
            } else {
                boolean isExist = false;
                for (Mesh mesh : meshes) {
                    // Here the scanned name is compared with each mesh.name, the account name,
                    // which is the value that the share QR code carries.
                    if (name.equals(mesh.name)) {
                        isExist = true;
                        break;
                    }
                }

                if (isExist) {
                    showToast(getString(R.string.network_is_exist));
                    return;
                }
                createNetwork(name);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.qr_code_isError), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Binds each row to meshes by position. A row's look depends on currentNetworkName, so the
     * whole list is redrawn after a switch rather than a single item.
     */
    public class NetworkAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.fragment_network_chose_item, null);
            NetworkViewHolder holder = new NetworkViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Mesh mesh = meshes.get(position);
            NetworkViewHolder networkHolder = (NetworkViewHolder) holder;
            networkHolder.networkNameView.setText(mesh.showName);
            // The reserved network shows a localized label instead of its name and never shows the
            // delete or add-device buttons.
            if ("Fulife".equals(mesh.name)) {
                networkHolder.networkNameView.setText(getString(R.string.defalut_home));
                networkHolder.deleteButton.setVisibility(View.GONE);
                networkHolder.addDeviceButton.setVisibility(View.GONE);
            } else {
                networkHolder.addDeviceButton.setVisibility(View.VISIBLE);
                networkHolder.deleteButton.setVisibility(View.VISIBLE);
            }
            // Only the current row gets the selected icon, and it loses its delete button.
            // Add-device appears only on the current row, and never on the reserved one. Example:
            // with rows A, B and C and B current, only B shows add-device, and delete shows on A
            // and C unless either is the reserved network.
            if (mesh.name.equals(currentNetworkName)) {
                if ("Fulife".equals(mesh.name)) {
                    networkHolder.addDeviceButton.setVisibility(View.GONE);
                } else {
                    networkHolder.addDeviceButton.setVisibility(View.VISIBLE);
                }
                networkHolder.deleteButton.setVisibility(View.GONE);
                networkHolder.chooseCurrentButton.setImageResource(R.drawable.device_set_group_selected);
            } else {
                networkHolder.addDeviceButton.setVisibility(View.GONE);
                networkHolder.chooseCurrentButton.setImageResource(R.drawable.device_setting_group_normal);
            }
            final NetworkViewHolder finalHolder = networkHolder;
            networkHolder.chooseCurrentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //防止点击当前网络也会重连
                    if (mesh.name.equals(currentNetworkName)) {
                        return;
                    }
                    switchNetwork(mesh);
                }
            });
            networkHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalHolder.swipeMenuLayout.smoothClose();
                    // The QR code carries mesh.name, the account name, which handleScanResult
                    // reads back on the receiving side.
                    showQrCodePopup(rootView, mesh.name);
                }
            });

            networkHolder.addDeviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.swipeMenuLayout.smoothClose();
                    Intent intent = new Intent(getActivity(), ScanDeviceActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            networkHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finalHolder.swipeMenuLayout.smoothClose();
                    // Deleting is refused for the current network and for the reserved one before
                    // any list or store changes.
                    if (mesh.name.equals(currentNetworkName)) {
                        showToast(getResources().getString(R.string.delete_current_network_reminder));
                        return;
                    } else if (mesh.name.equals("Fulife")) {
                        showToast(getResources().getString(R.string.delete_default_network_reminder));
                        return;
                    }

                    // The loading dialog is hidden by the delayed task below, not by the
                    // background work.
                    showLoading(getActivity());

                    // The row leaves the list and the adapter at once. The stores and the database
                    // are cleared on a background thread, and the loading dialog covers 1 s.
                    final int removedPosition = meshes.indexOf(mesh);
                    meshes.remove(mesh);
                    // The index is taken before removal so that notifyItemRemoved animates the row
                    // that actually disappeared.
                    adapter.notifyItemRemoved(removedPosition);
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            LightAppState.meshes.remove(mesh.name);
                            LightAppState.getDataHelper().removeMesh(mesh.name);
                            MeshDbManager.getInstance().deleteMesh(mesh.name);
                        }
                    });

                    LightAppState.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();

                        }
                    }, 1000);

                }
            });
        }

        @Override
        public int getItemCount() {
            return meshes.size();
        }

    }


    /**
     * Order matters here. The shared mesh, the saved account and the helper table names are set
     * before the states are reloaded, so the reloads read the new network's tables. Alarms are
     * then parsed from the new mesh, any logged-in session is disconnected, and the connection is
     * deferred by one second behind a loading dialog.
     */
    public final void switchNetwork(Mesh mesh) {

        //防止点击当前网络也会重连
        if (mesh.name.equals(currentNetworkName)) {
            return;
        }
        LightAppState.getInstance().setMesh(mesh);
        MeshPrefs.setMeshAccount(mesh.name);
        LightAppState.getLightInfoHelper().setTableName(mesh.deviceTable);
        LightAppState.getGroupInfoHelper().setTableName(mesh.groupTable);

        LightAppState.getInstance().reloadLightStates();
        LightAppState.getInstance().reloadGroupStates();
        // The name is updated before the delayed connect, so a second tap on the same row during
        // the wait is ignored by the guards.
        currentNetworkName = mesh.name;
        //重新加载
        LightAppState.getInstance().setMeshAlarms(AlarmParser.parse(LightAppState.getInstance().getMesh().mAlarmStr));
        if (TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().disconnect();
        }
        // Loading stays on screen until connectToNetwork hides it after the one-second delay.
        showLoading(getActivity());
        //点击切换模式后统一使用handler发任务
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectToNetwork(mesh);
            }
        }, 1000);
    }

    /**
     * Puts the service into idle mode, then starts auto-connect with the mesh name and password, a
     * 7-second timeout and auto-notify on. The redraw moves the selection mark, and the loading
     * dialog opened in switchNetwork is closed.
     */
    public final void connectToNetwork(Mesh mesh) {
        TelinkLightService telinkLightService = TelinkLightService.Instance();
        if (telinkLightService != null) {
            //闲暇模式
            telinkLightService.idleMode(true);
        }
        AutoConnectConfig config = AutoConnectConfigFactory.createAutoConnectConfig();
        config.setMeshName(mesh.name);
        config.setPassword(mesh.password);
        config.setTimeoutSeconds(7);
        config.setAutoNotify(true);
        TelinkLightService.Instance().autoConnect(config);
        adapter.notifyDataSetChanged();
        hideLoading();
    }

    /**
     * Shows the share QR code in a full-screen popup. A long press saves the image in the
     * background under the network name, and the close area dismisses the popup.
     */
    public final void showQrCodePopup(View parent, String currentNetworkName) {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.qr_code_img, null);
        final PopupWindow popupWindow = new PopupWindow(content, MeshUtils.getScreenWidth(getActivity()), MeshUtils.getScreenHeight(getActivity()));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_network_custom_dialog));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ImageView imageView = (ImageView) content.findViewById(R.id.qr_code_img);
        // buildShareQrCode returns null if encoding throws. The image is then empty, and a
        // long-press save ends in the task's failure message.
        final Bitmap bitmap = buildShareQrCode(currentNetworkName);
        imageView.setImageBitmap(bitmap);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new SaveBitmapTask(currentNetworkName).execute(bitmap);
                return true;
            }
        });

        RelativeLayout delete = (RelativeLayout) content.findViewById(R.id.close_share_network);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        if (MeshUtils.hasNoHardwareKeys(getActivity())) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, MeshUtils.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Holds the views of one swipe row, looked up once per inflated row so that binding does not
     * search the layout again.
     */
    public class NetworkViewHolder extends RecyclerView.ViewHolder {

        public SwipeMenuLayout swipeMenuLayout;
        public TextView deleteButton;
        public TextView addDeviceButton;
        public TextView shareButton;
        public ImageView chooseCurrentButton;
        public TextView networkNameView;

        public NetworkViewHolder(View itemView) {
            super(itemView);
            swipeMenuLayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipeMenu);
            deleteButton = (TextView) itemView.findViewById(R.id.delete_network);
            addDeviceButton = (TextView) itemView.findViewById(R.id.add_device);
            shareButton = (TextView) itemView.findViewById(R.id.share);
            chooseCurrentButton = (ImageView) itemView.findViewById(R.id.chose_current_network);
            networkNameView = (TextView) itemView.findViewById(R.id.network_name);
        }
    }


    /**
     * Puts the network name and the keys that handleScanResult looks for into a JSON object, then
     * encodes its text as a 300 dp square QR code. UTF-8 is set so that non-ASCII names survive.
     * Any exception is printed and null is returned.
     */
    public Bitmap buildShareQrCode(String currentNetworkName) {
        Bitmap bitmap = null;
        try {
            //命令 网络名 版本 密码 为二维码的json数据，然后我们生成一个二维码
            //二维码内容
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("meshNetName", currentNetworkName);
            jsonObject.put("meshNetPassword", "912846");
            jsonObject.put("meshNetVersion ", 1);
            jsonObject.put("meshNetCommand ", "shareNetwork");
            String text = jsonObject.toJSONString();
            int widthPix = (int) MeshUtils.dpToPx(300);
            int heightPix = (int) MeshUtils.dpToPx(300);
            Map<EncodeHintType, String> hst = new HashMap();
            hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");// 设置字符编码，可以设置成GBK
            bitmap = AlarmBitmaps.toBitmap(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, widthPix, heightPix, hst));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Saves the bitmap as PNG in a folder named after the app at the root of external storage,
     * then asks the media scanner to index it. The file name is the shared network's name plus
     * ".png", and an existing file with that name is overwritten.
     */
    public class SaveBitmapTask extends AsyncTask<Bitmap, Void, String> {
        private final String networkName;

        public SaveBitmapTask(String networkName) {
            this.networkName = networkName;
        }

        /**
         * Runs off the UI thread and returns the message instead of showing it, because the toast
         * has to be shown from onPostExecute on the main thread.
         */
        @Override
        public String doInBackground(Bitmap... bitmaps) {
            //将获取过来的bitmap格式图片导出至手机SD卡
            FileOutputStream outputStream = null;
            File fileDir;
            String tips;
            try {
                File extFile = Environment.getExternalStorageDirectory();
                String extPath = extFile.toString();
                String parentPath = extPath + "/" + getString(R.string.app_name);
                fileDir = new File(parentPath);
                // mkdirs also creates any missing parent folders. If the folder still cannot be
                // made, opening the stream throws and the failure message is returned.
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                String fileName = networkName + ".png";
                final File file = new File(fileDir.getAbsolutePath(), fileName);
                outputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // The success message ends with the full path of the saved file.
                tips = getResources().getString(R.string.success_photo) + file;

                MediaScannerConnection.scanFile(getActivity(), new String[]
                        {fileDir.getAbsoluteFile() + "/" + fileName}, null, null);
            } catch (Exception e) {
                // Any exception, such as a null bitmap or storage that cannot be written, gives
                // the failure text instead.
                tips = getResources().getString(R.string.save_photo_fail);
            }
            return tips;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            showToast(result, true);
        }
    }
}

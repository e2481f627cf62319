/*
 * Lets the user edit one mesh group, found by the mesh address passed in the "mCurrMeshAddress"
 * extra: its name, its icon, its bound keys, and, through GroupEditDevActivity, its member
 * devices. initData must run before initViews, since the adapters and the view text read mGroup,
 * mKeyList and bitmaps. Each of the three dialogs writes into the GroupInfo held by LightAppState
 * and then saves the change through the group info helper, keyed by the address. The icon dialog
 * and IconAdapter share mCurrentIconIndex as the pending choice. Key taps edit mKeyList, which is
 * the same list object as mGroup.bindKeys.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.mesh.custom.kewazi.R;

import java.util.List;

import unnamed.AlarmParser;
import unnamed.GridDividerDecoration;
import unnamed.GroupInfo;
import unnamed.IconLoader;
import unnamed.LightAppState;
import unnamed.LightInfo;
import unnamed.MeshCommands;
import unnamed.MeshUtils;
import unnamed.StatusBarUtil;

/**
 * Custom group management interface
 **/

public class GroupManagerActivity extends BaseActivity {

    private RelativeLayout mRlayoutBack;
    private RecyclerView mRlCurrentDev;
    private ImageView mAddIcon;
    private ImageView mDelIcon;
    private ImageView mIvGroupIcon;
    private TextView mTvGroupName;
    private TextView mTvBindKeyNum;
    private IconAdapter mIconItemAdapter;
    private DeviceAdapter mDeviceAdapter;
    /**
     * Group record taken from LightAppState.groupStates; edits are made on this object itself, so
     * other readers of groupStates see them without a reload.
     */
    private GroupInfo mGroup;
    private LinearLayout mLlayoutGroupName;
    private LinearLayout mLlayoutIconChoose;
    private LinearLayout mLlayoutKeyBind;

    /**
     * Icon index highlighted in the chooser grid. IconAdapter taps set it, the icon dialog's
     * Confirm commits it to mGroup, and Cancel or dismissal puts back the value it had when the
     * dialog opened.
     */
    private int mCurrentIconIndex;
    /**
     * Mesh address of the group being edited, or 0xffff when the launching intent carries no
     * address; every helper update and the device editor launch use it as the key.
     */
    private int mMeshAddress;
    /**
     * Chooser bitmaps; a position in this list is an icon index, and IconAdapter's item count is
     * this list's size.
     */
    private List<Bitmap> bitmaps;
    /**
     * Same list reference as mGroup.bindKeys, so adding or removing here also changes the group
     * record held in LightAppState.
     */
    private List<Integer> mKeyList;

    /**
     * Order matters: the layout must be set before findViews looks up views, and initData must run
     * before initViews because initViews reads mGroup and mKeyList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        MeshUtils.applyLocale(this);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        initData();
        findViews();
        initViews();
        addListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        bitmaps = IconLoader.loadChooseIcons();
        // Reload the shared maps when they are null so the groupStates lookup below has a map to
        // read.
        if (LightAppState.groupStates == null) {
            LightAppState.getInstance().reloadGroupStates();
        }
        if (LightAppState.lightStates == null) {
            LightAppState.getInstance().reloadLightStates();
        }
        mGroup = LightAppState.groupStates.get(mMeshAddress);
        mKeyList = mGroup.bindKeys;
        mCurrentIconIndex = mGroup.iconIndex;
        mIconItemAdapter = new IconAdapter(this);
        mDeviceAdapter = new DeviceAdapter(this);
    }

    private void findViews() {
        mTvGroupName = (TextView) findViewById(R.id.tv_manager_group_name);
        mTvBindKeyNum = (TextView) findViewById(R.id.tv_manager_bind_num);
        mIvGroupIcon = (ImageView) findViewById(R.id.iv_manager_group_icon);
        mDelIcon = (ImageView) findViewById(R.id.iv_manager_del_icon);
        mAddIcon = (ImageView) findViewById(R.id.iv_manager_add_icon);
        mRlCurrentDev = (RecyclerView) findViewById(R.id.rl_manager_current_device);
        mRlayoutBack = (RelativeLayout) findViewById(R.id.ll_back_view);
        mLlayoutIconChoose = (LinearLayout) findViewById(R.id.llayout_icon_choose);
        mLlayoutGroupName = (LinearLayout) findViewById(R.id.llayout_group_name);
        mLlayoutKeyBind = (LinearLayout) findViewById(R.id.llayout_bind_key);
    }

    private void initViews() {
        String name = LightAppState.getGroupInfoHelper().getGroupName(Integer.toString(mMeshAddress));
        mTvGroupName.setText(name);
        // Four columns; 8 is passed as the divider size, and the divider colour has zero alpha, so
        // it only adds space between cells.
        mRlCurrentDev.setLayoutManager(new GridLayoutManager(this, 4));
        mRlCurrentDev.addItemDecoration(new GridDividerDecoration(this, 8, Color.parseColor("#00FFFFFF")));
        mRlCurrentDev.setAdapter(mDeviceAdapter);
        // Group icons are named by index, so an iconIndex of 3 loads "3.png".
        mIvGroupIcon.setImageBitmap(IconLoader.loadGroupIcon(this, String.valueOf(mGroup.iconIndex) + ".png"));
        refreshBindListText();
    }


    /**
     * The add and delete icons share one listener that opens the device editor; the device grid is
     * rebound in onRestart when the user returns.
     */
    private void addListener() {
        mLlayoutGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popNameEditDialog();
            }
        });

        mLlayoutIconChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popIconChooseDialog();
            }
        });

        mLlayoutKeyBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popKeyBindDialog();
            }
        });

        mAddIcon.setOnClickListener(mDeviceManagerOnClickListener);
        mDelIcon.setOnClickListener(mDeviceManagerOnClickListener);

        mRlayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The custom layout is set on the live window after show(). If getWindow returns null, the
     * dialog shows but no content or buttons are set up.
     */
    private void popNameEditDialog() {
        //Pop-up group name modification dialog box
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_group_name);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);   //Let the dialog take focus and use the soft keyboard
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//Show the soft keyboard when the dialog opens

            final EditText nameInput = (EditText) window.findViewById(R.id.edt_change_group_name_input);
            // The current name is shown only as a hint, so the field starts empty and a Confirm
            // without typing fails the empty-name check.
            nameInput.setHint(mGroup.name);
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);

            // After 100 ms on the main handler, focus the field and toggle the soft keyboard.
            LightAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nameInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

            Button confirmButton = (Button) window.findViewById(R.id.btn_confirm);
            Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order and stop at the first failure: reserved phrases, empty
                    // name, more than 16 bytes, then a name already used by any light or group.
                    String name = nameInput.getText().toString().trim();
                    // Rejects any name that contains one of these four fixed phrases.
                    if (name.contains("\u5168\u90e8\u8bbe\u5907") || name.contains("\u6240\u6709\u8bbe\u5907") |
                            name.contains("\u5168\u90e8\u706f") | name.contains("\u6240\u6709\u706f")) {
                        showToast(getString(R.string.all_device_name_reminder));
                        return;
                    }
                    if (TextUtils.isEmpty(name)) {
                        showToast(getString(R.string.name_can_not_null));
                        return;
                    }
                    // Counts encoded bytes, not characters. With Android's default UTF-8, six
                    // characters of 3 bytes each make 18 bytes and are refused, while 16 ASCII
                    // letters pass.
                    if (name.getBytes().length > 16) {
                        showToast(getString(R.string.name_too_long));
                        return;
                    }
                    if (LightAppState.getLightInfoHelper().isNameExist(name) ||
                            LightAppState.getGroupInfoHelper().isNameExist(name)) {
                        showToast(getString(R.string.name_exist));
                        return;
                    }
                    changeGroupName(name, dialog);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The label and the in-memory group change before the database write. The dialog closes even
     * if updateGroupName reports no rows; only the log line depends on the result.
     */
    private void changeGroupName(String name, AlertDialog dialog) {
        mTvGroupName.setText(name);
        mGroup.name = name;
        if (LightAppState.getGroupInfoHelper().updateGroupName(mGroup.name, Integer.toString(mMeshAddress)) > 0) {
            Log.i("GroupManagerActivity", "ChangeGroupNameSuccess");
        }
        dialog.dismiss();
    }

    private void popIconChooseDialog() {
        // Snapshot of the pending index, which Cancel and the cancel listener restore, so grid
        // taps last only if Confirm is pressed. This local shadows the field, so the field is
        // reached through GroupManagerActivity.this.
        final int mCurrentIconIndex = this.mCurrentIconIndex;
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_group_icon);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);   //Let the dialog take focus and use the soft keyboard
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//Show the soft keyboard when the dialog opens

            RecyclerView rl_item = (RecyclerView) window.findViewById(R.id.rl_choose_group_item);
            rl_item.setLayoutManager(new GridLayoutManager(this, 4));
            // The divider here is 1 dp converted to pixels, unlike the fixed 8 used for the device
            // grid.
            rl_item.addItemDecoration(new GridDividerDecoration(this, (int) MeshUtils.dpToPx(1.0), Color.parseColor("#00FFFFFF")));
            // Reuses the single mIconItemAdapter, which highlights whatever mCurrentIconIndex
            // holds at bind time.
            rl_item.setAdapter(mIconItemAdapter);

            Button confirmButton = (Button) window.findViewById(R.id.btn_confirm);
            Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm commits the index the grid left in the field: it shows that icon,
                    // stores it on mGroup and saves it keyed by mGroup.meshAddress.
                    GroupManagerActivity.this.mIvGroupIcon.setImageBitmap(IconLoader.loadGroupIcon(GroupManagerActivity.this,
                            String.valueOf(GroupManagerActivity.this.mCurrentIconIndex) + ".png"));
                    // The icon, like the name and keys, is stored by the group's mesh address.
                    GroupManagerActivity.this.mGroup.iconIndex = GroupManagerActivity.this.mCurrentIconIndex;
                    if (LightAppState.getGroupInfoHelper().updateGroupIcon(String.valueOf(GroupManagerActivity.this.mGroup.meshAddress), String.valueOf(GroupManagerActivity.this.mCurrentIconIndex)) > 0) {
                        Log.i("GroupManagerActivity", "ChangeGroupIconSuccess");
                    }
                    dialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupManagerActivity.this.mCurrentIconIndex = mCurrentIconIndex;
                    dialog.dismiss();
                }
            });
            // Back or a tap outside restores the field as Cancel does.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    GroupManagerActivity.this.mCurrentIconIndex = mCurrentIconIndex;
                }
            });
        }
    }

    /**
     * Key changes are saved on every tap by mKeyBindOnClickListener, so Confirm and Cancel here
     * only close the dialog, and Cancel does not undo taps.
     */
    private void popKeyBindDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_bind_controller);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);   //Let the dialog take focus and use the soft keyboard
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//Show the soft keyboard when the dialog opens

            final ImageView key1View = (ImageView) window.findViewById(R.id.iv_key1);
            final ImageView key2View = (ImageView) window.findViewById(R.id.iv_key2);
            final ImageView key3View = (ImageView) window.findViewById(R.id.iv_key3);
            final ImageView key4View = (ImageView) window.findViewById(R.id.iv_key4);

            // Marks the keys already bound; the other views keep their layout images. Values other
            // than the four matched here are ignored.
            if (mGroup.bindKeys != null) {
                for (int i = 0; i < mGroup.bindKeys.size(); i++) {
                    switch (mGroup.bindKeys.get(i)) {
                        case 32769:
                            key1View.setImageResource(R.drawable.key_1_icon_sel);
                            break;
                        case 32770:
                            key2View.setImageResource(R.drawable.key_2_icon_sel);
                            break;
                        case 32771:
                            key3View.setImageResource(R.drawable.key_3_icon_sel);
                            break;
                        case 32772:
                            key4View.setImageResource(R.drawable.key_4_icon_sel);
                            break;
                    }
                }
            }
            key1View.setOnClickListener(mKeyBindOnClickListener);
            key2View.setOnClickListener(mKeyBindOnClickListener);
            key3View.setOnClickListener(mKeyBindOnClickListener);
            key4View.setOnClickListener(mKeyBindOnClickListener);

            Button confirmButton = (Button) window.findViewById(R.id.btn_confirm);
            Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Each tap toggles one key. If the key's value is in mKeyList, it is removed, the image
     * reverts, requestDeviceInfo is sent and bindKeyRefreshList saves and refreshes, returning
     * before the shared tail. Otherwise the value is appended, the image shows as selected,
     * requestDeviceStatus is sent, and the tail refreshes the text and saves.
     */
    private View.OnClickListener mKeyBindOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageView imageView = (ImageView) view;
            switch (view.getId()) {
                case R.id.iv_key1:
                    // Linear scan that removes only the first match, then returns.
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 32769) {
                            mKeyList.remove(i);
                            imageView.setImageResource(R.drawable.key_1_icon_nor);
                            MeshCommands.requestDeviceInfo(mMeshAddress, 32769);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(32769);
                    imageView.setImageResource(R.drawable.key_1_icon_sel);
                    MeshCommands.requestDeviceStatus(mMeshAddress, 32769);
                    break;
                case R.id.iv_key2:
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 32770) {
                            mKeyList.remove(i);
                            imageView.setImageResource(R.drawable.key_2_icon_nor);
                            MeshCommands.requestDeviceInfo(mMeshAddress, 32770);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(32770);
                    imageView.setImageResource(R.drawable.key_2_icon_sel);
                    MeshCommands.requestDeviceStatus(mMeshAddress, 32770);
                    break;
                case R.id.iv_key3:
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 32771) {
                            mKeyList.remove(i);
                            imageView.setImageResource(R.drawable.key_3_icon_nor);
                            MeshCommands.requestDeviceInfo(mMeshAddress, 32771);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(32771);
                    imageView.setImageResource(R.drawable.key_3_icon_sel);
                    MeshCommands.requestDeviceStatus(mMeshAddress, 32771);
                    break;
                case R.id.iv_key4:
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 32772) {
                            mKeyList.remove(i);
                            imageView.setImageResource(R.drawable.key_4_icon_nor);
                            MeshCommands.requestDeviceInfo(mMeshAddress, 32772);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(32772);
                    imageView.setImageResource(R.drawable.key_4_icon_sel);
                    MeshCommands.requestDeviceStatus(mMeshAddress, 32772);
                    break;
            }
            // Reached only on the add path, since the remove path has already saved through
            // bindKeyRefreshList. The list is stored as the string from AlarmParser.listToString,
            // and the result of this save is not checked.
            refreshBindListText();
            LightAppState.getGroupInfoHelper().updateGroupKeys(AlarmParser.listToString(mKeyList), String.valueOf(mMeshAddress));
        }
    };

    /**
     * Opens GroupEditDevActivity with the same "mCurrMeshAddress" extra this activity reads in
     * initData.
     */
    private View.OnClickListener mDeviceManagerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(GroupManagerActivity.this, GroupEditDevActivity.class);
            intent.putExtra("mCurrMeshAddress", mMeshAddress);
            startActivity(intent);
        }
    };

    /**
     * Rebinds the device grid from mGroup.deviceIds when the activity comes back to the
     * foreground, for example after GroupEditDevActivity.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (mDeviceAdapter != null) {
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the key list, and refreshes the label only when the helper reports more than zero
     * updated rows.
     */
    private void bindKeyRefreshList() {
        if (LightAppState.getGroupInfoHelper().updateGroupKeys(AlarmParser.listToString(mKeyList), String.valueOf(mMeshAddress)) > 0) {
            refreshBindListText();
            Log.i("GroupManagerActivity", "BindGroupKey");
        }
    }

    /**
     * Builds the bound-key label from mKeyList. For example, [32769, 32771] gives "k1 k3 ",
     * trimmed to "k1 k3"; an empty list shows the not_bind string.
     */
    private void refreshBindListText() {
        StringBuilder buffer = new StringBuilder();
        for (Integer meshAddress : mKeyList) {
            switch (meshAddress) {
                case 32769:
                    buffer.append("k1 ");
                    break;
                case 32770:
                    buffer.append("k2 ");
                    break;
                case 32771:
                    buffer.append("k3 ");
                    break;
                case 32772:
                    buffer.append("k4 ");
                    break;
            }
        }

        // Drop the trailing space left by the last append.
        if (buffer.length() > 0) {
            buffer = buffer.replace(buffer.length() - 1, buffer.length(), "");
        }

        // Tests the list size rather than the buffer, so a list holding only unmatched values
        // shows empty text instead of not_bind.
        if (mKeyList.size() > 0) {
            mTvBindKeyNum.setText(buffer.toString());
        } else {
            mTvBindKeyNum.setText(getResources().getString(R.string.not_bind));
        }
    }

    /**
     * Grid of chooser icons. The item at mCurrentIconIndex gets the darker background; a tap sets
     * mCurrentIconIndex to that position and rebinds every item so only one stays highlighted.
     */
    public class IconAdapter extends RecyclerView.Adapter {
        public Context context;

        public IconAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_group_icon_item, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            IconViewHolder iconHolder = (IconViewHolder) holder;
            // Reset to the light background first, because recycled holders may still carry the
            // highlight from an earlier position.
            IconViewHolder.getIcon(iconHolder).setBackgroundColor(Color.parseColor("#EAEAEA"));
            if (position == mCurrentIconIndex) {
                IconViewHolder.getIcon(iconHolder).setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            IconViewHolder.getIcon(iconHolder).setImageBitmap(bitmaps.get(position));
            IconViewHolder.getIcon(iconHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentIconIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        public class IconViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;

            public IconViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_group_icon_item);
            }

            public static ImageView getIcon(IconViewHolder holder) {
                return holder.icon;
            }
        }
    }

    /**
     * Shows the group's member devices in key order of deviceIds.
     */
    public class DeviceAdapter extends RecyclerView.Adapter {
        public Context context;

        public DeviceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_device_edit_item, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            // The value at this position in deviceIds is the key used to find the LightInfo in
            // lightStates.
            LightInfo lightInfo = LightAppState.lightStates.get(mGroup.deviceIds.valueAt(position));
            // updateStatusCode runs before statusCode is read so the icon matches the light's current
            // state.
            lightInfo.updateStatusCode();
            DeviceViewHolder.getIcon(deviceHolder).setImageResource(lightInfo.statusCode);
            DeviceViewHolder.getName(deviceHolder).setText(lightInfo.name);
        }

        @Override
        public int getItemCount() {
            // Shows no items while the group or its device list is absent.
            if (mGroup == null || mGroup.deviceIds == null) {
                return 0;
            }
            return mGroup.deviceIds.size();
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder {

            public ImageView icon;
            public TextView name;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_device_edit_icon);
                name = (TextView) itemView.findViewById(R.id.tv_device_edit_name);
            }

            public static ImageView getIcon(DeviceViewHolder holder) {
                return holder.icon;
            }

            public static TextView getName(DeviceViewHolder holder) {
                return holder.name;
            }
        }
    }
}

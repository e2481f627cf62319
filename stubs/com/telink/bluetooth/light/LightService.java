// Stand-in for the vendor mesh SDK (not served by any registry): the light service. It talks to
// the virtual lamps of VirtualMesh instead of a Bluetooth radio and reports what happens through
// the on* hooks, which the app's own service turns into its events. All work runs on the main
// looper.
package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public abstract class LightService extends Service {
    public static final String PREFIX = "com.telink.bluetooth.light.";
    private static final int MODE_IDLE = 1, MODE_SCAN_MESH = 2, MODE_UPDATE_MESH = 4, MODE_AUTO_CONNECT_MESH = 8, MODE_OTA = 16;
    private static final int STATUS_CONNECTING = 0, STATUS_CONNECTED = 1, STATUS_LOGIN = 3, STATUS_LOGOUT = 4,
            STATUS_UPDATE_MESH_COMPLETED = 10, STATUS_UPDATE_MESH_FAILURE = 12,
            STATUS_OTA_COMPLETED = 50, STATUS_OTA_FAILURE = 51, STATUS_OTA_PROGRESS = 52;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private int mode = MODE_IDLE;
    private VirtualLamp connected;
    private boolean loggedIn;
    private String meshName, password, connectName, connectPassword;
    private int refreshInterval;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            notifyOnlineStatus();
            if (refreshInterval > 0) handler.postDelayed(this, refreshInterval);
        }
    };

    protected abstract void onStatusChanged(DeviceInfo info);

    protected abstract void onNotify(String type, NotificationInfo info);

    protected abstract void onLeScan(String type, DeviceInfo info);

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public int getMode() {
        return mode;
    }

    public DeviceInfo getConnectDevice() {
        return connected == null ? null : info(connected, loggedIn ? STATUS_LOGIN : STATUS_CONNECTED);
    }

    public void idleMode(boolean disconnect) {
        mode = MODE_IDLE;
        handler.removeCallbacksAndMessages(null);
        if (disconnect) disconnect();
    }

    public void disconnect() {
        loggedIn = false;
        connected = null;
    }

    /**
     * Connects to the network's lamps in range and logs in with its name and password. While no
     * lamp is in range it tries again every few seconds, until it logs in or the mode changes.
     */
    public void autoConnect(Parameters params) {
        mode = MODE_AUTO_CONNECT_MESH;
        connectName = (String) params.get(Parameters.PARAM_MESH_NAME);
        connectPassword = (String) params.get(Parameters.PARAM_PASSWORD);
        handler.removeCallbacks(connectTry);
        handler.post(connectTry);
    }

    private final Runnable connectTry = new Runnable() {
        @Override
        public void run() {
            if (mode != MODE_AUTO_CONNECT_MESH || loggedIn) return;
            for (VirtualLamp lamp : VirtualMesh.lamps()) {
                if (lamp.inRange && lamp.meshName.equals(connectName)) {
                    connected = lamp;
                    onStatusChanged(info(lamp, STATUS_CONNECTING));
                    onStatusChanged(info(lamp, STATUS_CONNECTED));
                    login(lamp, connectName, connectPassword);
                    return;
                }
            }
            handler.postDelayed(this, 3000);
        }
    };

    public void connect(final String mac, int timeoutSeconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                VirtualLamp lamp = VirtualMesh.find(mac);
                if (lamp == null || !lamp.inRange) return;
                connected = lamp;
                onStatusChanged(info(lamp, STATUS_CONNECTED));
            }
        });
    }

    public void login(byte[] name, byte[] pwd) {
        final String n = text(name), p = text(pwd);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected != null) login(connected, n, p);
            }
        });
    }

    private void login(VirtualLamp lamp, String name, String pwd) {
        loggedIn = lamp.meshName.equals(name) && lamp.password.equals(pwd);
        if (loggedIn) {
            meshName = name;
            password = pwd;
            onStatusChanged(info(lamp, STATUS_LOGIN));
            notifyOnlineStatus();
        } else {
            connected = null;
            onStatusChanged(info(lamp, STATUS_LOGOUT));
        }
    }

    public void autoRefreshNotify(Parameters params) {
        autoRefreshNotify(true, params);
    }

    /** Without an interval the status is reported at once and the running interval is kept. */
    public void autoRefreshNotify(boolean enable, Parameters params) {
        Object interval = params == null ? null : params.get(Parameters.PARAM_AUTO_REFRESH_NOTIFICATION_DELAY);
        if (enable && interval == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyOnlineStatus();
                }
            });
            return;
        }
        handler.removeCallbacks(refresh);
        refreshInterval = enable ? (Integer) interval : 0;
        if (refreshInterval > 0) handler.postDelayed(refresh, refreshInterval);
    }

    /** Scans for lamps that still carry the given (factory) name. */
    public void startScan(Parameters params) {
        mode = MODE_SCAN_MESH;
        final String name = (String) params.get(Parameters.PARAM_MESH_NAME);
        Object single = params.get(Parameters.PARAM_SCAN_TYPE_SINGLE);
        final boolean once = single != null && (Boolean) single;
        Object timeout = params.get(Parameters.PARAM_SCAN_TIMEOUT_SECONDS);
        final int seconds = timeout == null ? 10 : (Integer) timeout;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VirtualLamp lamp : VirtualMesh.lamps()) {
                    if (lamp.inRange && lamp.meshName.equals(name)) {
                        onLeScan(PREFIX + "EVENT_LE_SCAN", info(lamp, 0));
                        if (once) return;
                    }
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mode == MODE_SCAN_MESH) onLeScan(PREFIX + "EVENT_LE_SCAN_TIMEOUT", new DeviceInfo());
                    }
                }, seconds * 1000L);
            }
        });
    }

    /** Gives a factory-new lamp the network's name, password and address. */
    public void updateMesh(Parameters params) {
        mode = MODE_UPDATE_MESH;
        final DeviceInfo target = (DeviceInfo) params.get(Parameters.PARAM_DEVICE_LIST);
        final String oldName = (String) params.get(Parameters.PARAM_MESH_NAME);
        final String oldPassword = (String) params.get(Parameters.PARAM_PASSWORD);
        final String newName = (String) params.get(Parameters.PARAM_NEW_MESH_NAME);
        final String newPassword = (String) params.get(Parameters.PARAM_NEW_PASSWORD);
        handler.post(new Runnable() {
            @Override
            public void run() {
                VirtualLamp lamp = VirtualMesh.find(target.macAddress);
                if (lamp == null || !lamp.meshName.equals(oldName) || !lamp.password.equals(oldPassword)) {
                    DeviceInfo failed = new DeviceInfo();
                    failed.status = STATUS_UPDATE_MESH_FAILURE;
                    onStatusChanged(failed);
                    return;
                }
                lamp.meshName = newName;
                lamp.password = newPassword;
                lamp.meshAddress = target.meshAddress;
                onStatusChanged(info(lamp, STATUS_UPDATE_MESH_COMPLETED));
            }
        });
    }

    /** Sends a firmware image to the connected lamp; its version is the 4 characters at offset 2. */
    public void startOta(final byte[] firmware) {
        mode = MODE_OTA;
        final VirtualLamp lamp = connected;
        final int step = Manufacture.getDefault().otaSize;
        if (lamp == null || !loggedIn || firmware == null || firmware.length < 6) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onStatusChanged(ota(lamp, STATUS_OTA_FAILURE, 0));
                }
            });
            return;
        }
        int delay = 0;
        for (int sent = 0; sent < firmware.length; sent += step) {
            final int progress = Math.min(100, (sent + step) * 100 / firmware.length);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onStatusChanged(ota(lamp, STATUS_OTA_PROGRESS, progress));
                }
            }, delay += Manufacture.getDefault().otaDelay);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lamp.firmware = new String(firmware, 2, 4);
                onStatusChanged(ota(lamp, STATUS_OTA_COMPLETED, 100));
            }
        }, delay + 1);
    }

    public void sendCommandNoResponse(final byte opcode, final int address, final byte[] params) {
        if (!loggedIn) return;
        final byte[] copy = params == null ? null : params.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                for (VirtualLamp lamp : VirtualMesh.inNetwork(meshName, password)) {
                    if (!lamp.inRange || !lamp.answers(address)) continue;
                    if ((opcode & 0xFF) == 0xE3) {
                        lamp.meshName = VirtualMesh.FACTORY_NAME;
                        lamp.password = VirtualMesh.FACTORY_PASSWORD;
                        lamp.groups.clear();
                        changed = true;
                        continue;
                    }
                    byte[] before = lamp.statusRecord();
                    NotificationInfo reply = lamp.apply(opcode, copy);
                    if (reply != null) {
                        onNotify(typeOf(reply.opcode), reply);
                    } else if (!Arrays.equals(before, lamp.statusRecord())) {
                        changed = true;
                    }
                }
                if (changed) notifyOnlineStatus();
            }
        });
    }

    /** The event type of a reply; constant strings, so listeners may compare them with ==. */
    private static String typeOf(byte opcode) {
        switch (opcode & 0xFF) {
            case 0xDB: return PREFIX + "EVENT_GET_COLOR";
            case 0xD4: return PREFIX + "EVENT_GET_GROUP";
            case 0xEB: return PREFIX + "GET_DEVICE_TYPE";
            case 0xFE: return PREFIX + "EVENT_GET_FIRMWARE";
            default: return PREFIX + "EVENT_ONLINE_STATUS";
        }
    }

    /**
     * One online-status notification (0xDC) with a record for every lamp of the network; a lamp out
     * of range is reported offline, as a mesh reports a node it lost.
     */
    protected void notifyOnlineStatus() {
        if (!loggedIn) return;
        List<VirtualLamp> lamps = VirtualMesh.inNetwork(meshName, password);
        byte[] params = new byte[lamps.size() * 8];
        for (int i = 0; i < lamps.size(); i++) {
            System.arraycopy(lamps.get(i).statusRecord(), 0, params, i * 8, 8);
        }
        int src = connected == null ? 0 : connected.meshAddress;
        onNotify(PREFIX + "EVENT_ONLINE_STATUS", new NotificationInfo(Opcode.BLE_GATT_OP_CTRL_DC.getValue(), src, params));
    }

    private static DeviceInfo info(VirtualLamp lamp, int status) {
        DeviceInfo info = new DeviceInfo();
        fill(info, lamp, status);
        return info;
    }

    private static OtaDeviceInfo ota(VirtualLamp lamp, int status, int progress) {
        OtaDeviceInfo info = new OtaDeviceInfo();
        if (lamp != null) fill(info, lamp, status);
        info.status = status;
        info.progress = progress;
        return info;
    }

    private static void fill(DeviceInfo info, VirtualLamp lamp, int status) {
        info.status = status;
        info.macAddress = lamp.mac;
        info.meshAddress = lamp.meshAddress;
        info.productUUID = lamp.productUUID;
        info.meshUUID = lamp.meshUUID;
        info.firmwareRevision = lamp.firmware;
    }

    private static String text(byte[] bytes) {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) n++;
        return new String(bytes, 0, n);
    }
}

/*
 * Builds parameter byte arrays for lamp opcodes and hands them, with a target mesh address, to the
 * TelinkLightService singleton without waiting for a reply. Most helpers go through sendCommand,
 * which logs the parameters as hex before sending. sendCommandC7, kickOut and
 * sendCommandIfLoggedIn call the service directly, and only sendCommandIfLoggedIn checks that the
 * service exists and is logged in. Values that span two bytes are written low byte first.
 */
package unnamed;

import android.util.Log;
import android.util.Pair;

import com.telink.bluetooth.light.Opcode;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MeshCommands {
    private static Map<String, Pair<Long, byte[]>> cache = new HashMap<>();

    public static void requestDeviceStatus(int mac, int group) {
        // The group goes low byte then high byte, so group 0x0102 gives {0x01, 0x02, 0x01};
        // requestDeviceInfo uses the same layout with a leading 0x00.
        byte[] params = new byte[]{0x01, (byte) group, (byte) (group >> 8)};
        sendCommand(mac, Opcode.BLE_GATT_OP_CTRL_D7.getValue(), params);
    }

    public static void requestDeviceInfo(int mac, int group) {
        byte[] params = new byte[]{0x00, (byte) group, (byte) (group >> 8)};
        sendCommand(mac, Opcode.BLE_GATT_OP_CTRL_D7.getValue(), params);
    }

    public static void setBrightness(int meshAddress, int brightness) {
        // Only the second byte varies. Brightness is cast to a byte, so 300 is sent as 44.
        byte[] params = new byte[]{0x01, (byte) brightness, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), params);
    }

    public static void queryOnlineStatus(int meshAddress) {
        byte[] params = new byte[]{};
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_D7.getValue(), params);
    }

    public static void powerOn(int meshAddress) {
        byte[] params = new byte[]{};
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_DA.getValue(), params);
    }
    public static void setColorMode(int meshAddress) {
        byte[] params = new byte[]{};
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_DD.getValue(), params);
    }

    public static void powerOff(int meshAddress) {
        byte[] params = new byte[]{};
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_DA.getValue(), params);
    }

    public static void resetDevice(int meshAddress) {
        byte[] params = new byte[]{};
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_EA.getValue(), params);
    }

    public static void sendCommandC7(int meshAddress) {
        // Calls the service directly, so nothing is logged.
        TelinkLightService.Instance().sendCommandNoResponse((byte) 0xc7, meshAddress, new byte[]{});
    }

    public static void sendSetupCommand(int meshAddress) {
        sendCommandC7(meshAddress);
    }

    public static void kickOut(int meshAddress) {
        // Passes null as the parameters rather than an empty array.
        TelinkLightService.Instance().sendCommandNoResponse((byte) 0xe3, meshAddress, null);
    }

    public static void setWorkMode(int meshAddress) {
        byte[] params = new byte[]{};
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_D0.getValue(), params);
    }

    public static void sendFirmwareQuery(int meshAddress) {
        byte[] params = new byte[]{};
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_FF.getValue(), params);
    }

    public static void sendCommandIfLoggedIn(int meshAddress, byte opcode, byte[] params) {
        // Drops the command without notice when there is no service instance or no login.
        if (TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin()) {
            return;
        }
        TelinkLightService.Instance().sendCommandNoResponse(opcode, meshAddress, params);
    }

    public static void sendRawParams(int meshAddress, byte[] params) {
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), params);
    }

    public static void sendColorCommand(int meshAddress, byte opCode, AlarmBitmaps.HsvColor color) {
        // Nine bytes: a leading 0x09, then the color's red, green and blue, then fixed trailing
        // bytes. The byte cast keeps only the low 8 bits of each channel.
        byte[] params = new byte[]{0x09, (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), 0x00, 0x00, 0x00, 0x01, 0x07};
        sendCommand(meshAddress, opCode, params);
    }

    public static void sendCommand(int meshAddress, byte opCode, byte[] params) {
        // Only the log depends on params being non-null; a null array is still passed on to the
        // service.
        if (params != null)
            Log.i("", "meshAddress" + meshAddress + "opcode" + opCode + "params=" + HexUtils.toHexString(params));
        TelinkLightService.Instance().sendCommandNoResponse(opCode, meshAddress, params);
    }

    public static void setEffectSpeed(int meshAddress, int progress) {
        // Progress of 3 or less, negatives included, sends no parameter. Above 3 the value is sent
        // as a single byte, so 10 gives {0x0A}.
        if (progress <= 3) {
            byte[] params = new byte[]{};
            sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_D2.getValue(), params);
        } else {
            byte[] params = new byte[]{(byte) progress};
            sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_D2.getValue(), params);
        }
    }

    public static void setPowerFlag(int meshAddress, boolean powerOnFlag) {
        // A single byte, 1 for on and 0 for off; DeviceAdapter sends it on each toggle of a lamp
        // with a positive address.
        byte[] params = new byte[]{(byte) (powerOnFlag ? 1 : 0)};
        sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_D0.getValue(), params);
    }

    public static void syncTime() {
        Calendar calendar = Calendar.getInstance();
        byte[] params = new byte[7];
        // The year is split low byte first, so a year value of 0x0ABC is sent as 0xBC and then
        // 0x0A.
        params[0] = (byte) ((calendar.get(Calendar.YEAR) >> 0) & 0xff);
        params[1] = (byte) ((calendar.get(Calendar.YEAR) >> 0x08) & 0xff);
        // Calendar months count from 0, so adding 1 sends January as 1.
        params[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
        params[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        params[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        params[5] = (byte) calendar.get(Calendar.MINUTE);
        params[6] = (byte) calendar.get(Calendar.SECOND);
        // Sent to address 0xffff, the same value ShakeDanceFragment uses as its default mesh
        // address.
        sendCommand(0xffff, (byte) 0xe4, params);
    }
}

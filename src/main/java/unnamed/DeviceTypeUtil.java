package unnamed;

import android.content.Context;

import com.telink.bluetooth.light.ConnectionStatus;
import com.ws.mesh.custom.kewazi.R;

/**
 * Names and icons of the device types. The high byte of the 16-bit type is the kind: 0xA1..0xA6
 * lamps, 0xC0 switches, 0xC1 sockets.
 */
public final class DeviceTypeUtil {

    public static String getTypeName(int deviceType, Context context) {
        switch (deviceType >> 8) {
            case 0xA1: return "Colour lamp";
            case 0xA2: return "Colour and white lamp";
            case 0xA3: return "Three-colour lamp";
            case 0xA4: return "Warm/cool lamp";
            case 0xA5: return "Single-channel lamp";
            case 0xA6: return "Ceiling lamp";
            case 0xC0: return "Switch";
            case 0xC1: return "Socket";
            default: return "Light";
        }
    }

    public static boolean isSwitch(int deviceType) {
        return deviceType >> 8 == 0xC0;
    }

    public static boolean isSocket(int deviceType) {
        return deviceType >> 8 == 0xC1;
    }

    /** The icon for the lamp's type, lit while it is on. */
    public static int getIconRes(LightInfo light) {
        boolean on = light.connectionStatus == ConnectionStatus.ON;
        if (isSwitch(light.deviceType)) {
            return on ? R.drawable.img_switch_on : R.drawable.img_switch_off;
        }
        if (isSocket(light.deviceType)) {
            return on ? R.drawable.img_socket_on : R.drawable.img_socket_off;
        }
        switch (light.deviceType >> 8) {
            case 0xA4:
            case 0xA6:
                return on ? R.drawable.icon_device_ceiling_light_on : R.drawable.icon_device_ceiling_light_off;
            case 0xA5:
                return on ? R.drawable.icon_device_table_lamp_on : R.drawable.icon_device_table_lamp_off;
            default:
                return on ? R.drawable.icon_device_a_bulb_light_on : R.drawable.icon_device_a_bulb_light_off;
        }
    }
}

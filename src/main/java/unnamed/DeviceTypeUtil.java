/*
 * Maps a 16-bit device type to a name, to switch and socket checks, and to an icon, all by its
 * high byte; the icon also depends on whether the connection status is ON.
 */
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
        // Only the high byte is compared, so 0xA102 >> 8 gives 0xA1, a colour type; any kind not
        // listed, type 0 included, gets the generic light name.
        switch (deviceType >> 8) {
            case 0xA1: return context.getString(R.string.type_colour);
            case 0xA2: return context.getString(R.string.type_colour_white);
            case 0xA3: return context.getString(R.string.type_three_colour);
            case 0xA4: return context.getString(R.string.type_warm_cool);
            case 0xA5: return context.getString(R.string.type_single);
            case 0xA6: return context.getString(R.string.type_ceiling);
            case 0xC0: return context.getString(R.string.type_switch);
            case 0xC1: return context.getString(R.string.type_socket);
            default: return context.getString(R.string.type_light);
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
        // Only ConnectionStatus.ON counts as lit, and every other status picks the off icon.
        boolean on = light.connectionStatus == ConnectionStatus.ON;
        // Switches and sockets are checked first, then the lamp kinds: 0xA4 and 0xA6 share the
        // ceiling icon, 0xA5 gets the table lamp, and everything else gets the bulb.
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

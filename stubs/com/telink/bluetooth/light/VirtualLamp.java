// Stand-in for the lamps (a device that cannot be had here): one virtual mesh lamp and its state.
package com.telink.bluetooth.light;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class VirtualLamp {
    public String mac;
    public String meshName;
    public String password;
    public int meshAddress;
    public int deviceType;
    public int productUUID = 4;
    public int meshUUID;
    public String firmware = "1.40";
    public boolean on = true;
    public int red = 255, green = 255, blue = 255, warm, cool;
    public int level = 100;
    public boolean inRange = true;
    public final Set<Integer> groups = new TreeSet<>();
    /** Alarms by id: the 0xE5 add parameters as sent, and whether the alarm is switched on. */
    public final Map<Integer, byte[]> alarms = new HashMap<>();
    public final Map<Integer, Boolean> alarmEnabled = new HashMap<>();
    public byte[] clock;

    public VirtualLamp(String mac, int deviceType, String meshName, String password) {
        this.mac = mac;
        this.deviceType = deviceType;
        this.meshUUID = deviceType;
        this.meshName = meshName;
        this.password = password;
    }

    /** Whether a command sent to this address reaches the lamp: its own address, a group of it, or all. */
    public boolean answers(int address) {
        return address == 0xFFFF || address == meshAddress || groups.contains(address);
    }

    /** Applies one command; returns the notification the lamp sends back, or null. */
    NotificationInfo apply(byte opcode, byte[] params) {
        byte[] p = params == null ? new byte[0] : params;
        switch (opcode & 0xFF) {
            case 0xD0:
                on = p.length > 0 && p[0] != 0;
                break;
            case 0xD2:
                level = p.length > 0 ? p[0] & 0xFF : 0;
                break;
            case 0xD7:
                if (p.length >= 3) {
                    int group = (p[1] & 0xFF) | ((p[2] & 0xFF) << 8);
                    if (p[0] == 1) groups.add(group); else groups.remove(group);
                }
                break;
            case 0xDA:
                return new NotificationInfo((byte) 0xDB, meshAddress, new byte[]{(byte) red, (byte) green, (byte) blue,
                        (byte) warm, (byte) cool, (byte) (on ? 1 : 0), (byte) level});
            case 0xDD: {
                byte[] out = new byte[groups.size() + 1];
                int i = 0;
                for (int g : groups) out[i++] = (byte) g;
                out[i] = (byte) 0xFF;
                return new NotificationInfo((byte) 0xD4, meshAddress, out);
            }
            case 0xE2:
                if (p.length >= 9) {
                    if (p[8] == 0x18) {
                        cool = p[4] & 0xFF;
                        warm = p[5] & 0xFF;
                    } else {
                        red = p[1] & 0xFF;
                        green = p[2] & 0xFF;
                        blue = p[3] & 0xFF;
                    }
                    if ((p[6] & 0xFF) > 0) level = p[6] & 0xFF;
                    on = true;
                }
                break;
            case 0xE4:
                clock = p;
                break;
            case 0xE5:
                if (p.length >= 2 && p[0] == 0x02) {
                    alarms.put((int) p[1], p);
                    alarmEnabled.put((int) p[1], true);
                } else if (p.length == 2 && p[0] == 0x01) {
                    alarms.remove((int) p[1]);
                    alarmEnabled.remove((int) p[1]);
                } else if (p.length > 2 && p[0] == 0x01 && alarms.containsKey((int) p[1])) {
                    alarmEnabled.put((int) p[1], false);
                }
                break;
            case 0xEA:
                return new NotificationInfo((byte) 0xEB, meshAddress, new byte[]{(byte) (deviceType >> 8), (byte) deviceType});
            case 0xFF: {
                byte[] out = new byte[5];
                byte[] text = firmware.getBytes();
                System.arraycopy(text, 0, out, 1, Math.min(4, text.length));
                return new NotificationInfo((byte) 0xFE, meshAddress, out);
            }
            default:
                break;
        }
        return null;
    }

    /** This lamp's record in an online-status notification: address, online, brightness, type, colour. */
    byte[] statusRecord() {
        return new byte[]{(byte) meshAddress, (byte) (inRange ? 1 : 0), (byte) (on ? Math.max(level, 1) : 0),
                (byte) (deviceType >> 8), (byte) deviceType, (byte) red, (byte) green, (byte) blue};
    }
}

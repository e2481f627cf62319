// Stand-in for the lamps (a device that cannot be had here): the virtual lamps within radio range.
// Which lamps exist: the system property "meshlamp.virtual.lamps", a comma-separated list of
// 16-bit device types in hex (e.g. "A101,A401"); each is a new lamp under the factory name.
// Tests add lamps with add().
package com.telink.bluetooth.light;

import java.util.ArrayList;
import java.util.List;

public final class VirtualMesh {
    public static final String FACTORY_NAME = "Fulife";
    public static final String FACTORY_PASSWORD = "2846";

    private static final List<VirtualLamp> lamps = new ArrayList<>();
    private static boolean loaded;

    private VirtualMesh() {
    }

    public static synchronized List<VirtualLamp> lamps() {
        if (!loaded) {
            loaded = true;
            String setting = System.getProperty("meshlamp.virtual.lamps", "");
            for (String type : setting.split(",")) {
                if (!type.trim().isEmpty()) add(Integer.parseInt(type.trim(), 16));
            }
        }
        return lamps;
    }

    /** Adds a factory-new lamp of the given type and returns it. */
    public static synchronized VirtualLamp add(int deviceType) {
        List<VirtualLamp> all = lamps();
        String mac = String.format("A4:C1:38:00:00:%02X", all.size() + 1);
        VirtualLamp lamp = new VirtualLamp(mac, deviceType, FACTORY_NAME, FACTORY_PASSWORD);
        all.add(lamp);
        return lamp;
    }

    /** Forgets every lamp; the setting is read again on the next use. */
    public static synchronized void clear() {
        lamps.clear();
        loaded = false;
    }

    public static synchronized VirtualLamp find(String mac) {
        for (VirtualLamp lamp : lamps()) {
            if (lamp.mac.equals(mac)) return lamp;
        }
        return null;
    }

    /** The lamps that carry this network's name and password, in range or not. */
    public static synchronized List<VirtualLamp> inNetwork(String name, String password) {
        List<VirtualLamp> out = new ArrayList<>();
        for (VirtualLamp lamp : lamps()) {
            if (lamp.meshName.equals(name) && lamp.password.equals(password)) out.add(lamp);
        }
        return out;
    }
}

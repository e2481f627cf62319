// Stand-in for the vendor mesh SDK (not served by any registry): one lamp in scan, status and login events.
package com.telink.bluetooth.light;

public class DeviceInfo {
    public int status;
    public int meshAddress;
    public String macAddress;
    public String firmwareRevision;
    public int productUUID;
    public int meshUUID;
}

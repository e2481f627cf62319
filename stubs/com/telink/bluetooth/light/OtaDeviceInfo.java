// Stand-in for the vendor mesh SDK (not served by any registry).
package com.telink.bluetooth.light;

public class OtaDeviceInfo extends DeviceInfo {
    public int progress;
}

// Stand-in for the vendor mesh SDK (not served by any registry): a raw notification from a lamp.
package com.telink.bluetooth.light;

public class NotificationInfo {
    public byte opcode;
    public int src;
    public byte[] params;

    public NotificationInfo(byte opcode, int src, byte[] params) {
        this.opcode = opcode;
        this.src = src;
        this.params = params;
    }
}

// Stand-in for the vendor mesh SDK (not served by any registry).
package com.telink.bluetooth.light;

public enum Opcode {
    BLE_GATT_OP_CTRL_C1(0xC1), BLE_GATT_OP_CTRL_D0(0xD0), BLE_GATT_OP_CTRL_D2(0xD2),
    BLE_GATT_OP_CTRL_D4(0xD4), BLE_GATT_OP_CTRL_D7(0xD7), BLE_GATT_OP_CTRL_DA(0xDA),
    BLE_GATT_OP_CTRL_DC(0xDC), BLE_GATT_OP_CTRL_DD(0xDD), BLE_GATT_OP_CTRL_E2(0xE2),
    BLE_GATT_OP_CTRL_E5(0xE5), BLE_GATT_OP_CTRL_EA(0xEA), BLE_GATT_OP_CTRL_FF(0xFF);

    private final byte value;

    Opcode(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }
}

/*
 * Turns kelvin values into integer levels and hands out 9-byte arrays from a fixed table of 13
 * presets. pickPreset shares static state (lastTemperature, presetIndex) across all callers, so it
 * draws a new random preset only when the kelvin moves 50 or more from the previous call. levelOf
 * sums a preset's bytes, offsets the sum and passes it to kelvinToLevel.
 */
package unnamed;

import java.util.Random;

/** 颜色预设指令 */
public class ColorTempPresets {

    /**
     * Kelvin from the previous pickPreset call. Because it starts at 0, a first request between
     * -49 and 49 reuses PRESETS[0].
     */
    public static int lastTemperature = 0;

    /**
     * Index into PRESETS of the preset last returned by pickPreset; nextInt keeps it in 0..12.
     */
    public static int presetIndex = 0;

    public static byte[] PRESET_1 = {(byte) 0x09, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_2 = {(byte) 0x09, (byte) 0x00, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_3 = {(byte) 0x09, (byte) 0x00, 0x00, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_4 = {(byte) 0x09, (byte) 0xFF, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_5 = {(byte) 0x09, (byte) 0xFF, (byte) 0x80, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_6 = {(byte) 0x09, (byte) 0x00, (byte) 0x80, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_7 = {(byte) 0x09, (byte) 0xFF, 0x00, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_8 = {(byte) 0x09, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_9 = {(byte) 0x09, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_10 = {(byte) 0x09, (byte) 0x00, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_11 = {(byte) 0x09, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_12 = {(byte) 0x09, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[] PRESET_13 = {(byte) 0x09, (byte) 0x80, 0x00, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, (byte)0x07};
    public static byte[][] PRESETS = {PRESET_1, PRESET_2, PRESET_3, PRESET_4, PRESET_5, PRESET_6, PRESET_7, PRESET_8, PRESET_9, PRESET_10, PRESET_11, PRESET_12, PRESET_13};

    /**
     * Takes the first range whose upper bound the kelvin does not exceed, then adds whole steps
     * past the range start, truncated by integer division. For example, 6500 gives 1 + 1 = 2, 8500
     * gives 3 + 2 = 5, 25000 gives 40 + 12 = 52 and 50000 gives 90 + 2 = 92. Negative input
     * returns 0.
     */
    public static int kelvinToLevel(int kelvin) {
        if (kelvin < 0) {
            return 0;
        }
        if (kelvin <= 7000) {
            return 1 + (kelvin - 5000) / 1000;  // 1000K = 1级
        }
        else if (kelvin <= 10000) {
            return 3 + (kelvin - 7000) / 700;   // 700K = 1级
        }
        else if (kelvin <= 20000) {
            return 1 + (kelvin - 10000) / 1000; // 1000K = 1级
        }
        else if (kelvin <= 30000) {
            return 40 + (kelvin - 20000) / 400; // 400K = 1级
        }
        else if (kelvin <= 40000) {
            return 70 + (kelvin - 30000) / 400; // 400K = 1级
        }
        else if (kelvin <= 48000) {
            return 79 + (kelvin - 40000) / 800; // 800K = 1级
        }
        else {
            return 90 + (kelvin - 48000) / 1000; // 1000K = 1级
        }
    }

    public static byte[] pickPreset(int kelvin) {
        // Within 50 K of the last value, the current preset is repeated. Otherwise a random preset
        // is picked. Either way the new kelvin is recorded.
        if (Math.abs(kelvin - lastTemperature) < 50) {
            lastTemperature = kelvin;
            return PRESETS[presetIndex];
        }
        else {
            Random random = new Random();
            // nextInt(13) yields 0..12, one value for each PRESETS entry.
            presetIndex = random.nextInt(13);
            lastTemperature = kelvin;
            return PRESETS[presetIndex];
        }

    }

    public static int levelOf(byte[] preset) {
        int sum = 0;
        for (byte value : preset) {
            // Masking with 0xFF adds each byte as 0..255 rather than as a signed value.
            sum += value & 0xFF;
        }
        // An empty or all-zero array gives -1. Any nonzero sum below 100000 gives a negative
        // kelvin, which kelvinToLevel maps to 0.
        if (sum == 0) {
            return -1;
        }
        int kelvin = sum - 100000;
        return kelvinToLevel(kelvin);
    }
}

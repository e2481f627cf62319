// Stand-in for the vendor mesh SDK (not served by any registry): the OTA profile.
package com.telink.bluetooth.light;

public class Manufacture {
    private static Manufacture current = new Builder().build();

    public final int otaDelay;
    public final int otaSize;

    private Manufacture(int otaDelay, int otaSize) {
        this.otaDelay = otaDelay;
        this.otaSize = otaSize;
    }

    public static void setManufacture(Manufacture manufacture) {
        current = manufacture;
    }

    public static Manufacture getDefault() {
        return current;
    }

    public static class Builder {
        private int otaDelay = 10;
        private int otaSize = 128;

        public Builder setOtaDelay(int otaDelay) {
            this.otaDelay = otaDelay;
            return this;
        }

        public Builder setOtaSize(int otaSize) {
            this.otaSize = otaSize;
            return this;
        }

        public Manufacture build() {
            return new Manufacture(otaDelay, otaSize);
        }
    }
}

/*
 * Fluent builder over AutoConnectConfigFactory. Each with method stores one value under a fixed
 * telink parameter key through set and returns this, so calls chain.
 */
package unnamed;

public final class ScanParamsBuilder extends AutoConnectConfigFactory {

    /**
     * Starting point of a chain; each call returns a new, empty builder.
     */
    public static ScanParamsBuilder create() {
        return new ScanParamsBuilder();
    }

    public ScanParamsBuilder withMeshName(String meshName) {
        set("com.telink.bluetooth.light.PARAM_MESH_NAME", meshName);
        return this;
    }

    public ScanParamsBuilder withOutOfMesh(String pwd) {
        set("com.telink.bluetooth.light.PARAM_OUT_OF_MESH", pwd);
        return this;
    }

    public ScanParamsBuilder withSingleScan(boolean singleScan) {
        set("com.telink.bluetooth.light.PARAM_SCAN_TYPE_SINGLE", singleScan);
        return this;
    }

    public ScanParamsBuilder withTimeoutSeconds(int second) {
        set("com.telink.bluetooth.light.PARAM_SCAN_TIMEOUT_SECONDS", second);
        return this;
    }
}

/*
 * Static factories for the three Parameters subclasses, which extend this class so they inherit
 * both set and the PARAM key constants from Parameters.
 */
package unnamed;

import com.telink.bluetooth.light.Parameters;

/**
 * The parameter sets that the light service reads.
 */
public class AutoConnectConfigFactory extends Parameters {
    public static AutoConnectConfig createAutoConnectConfig() {
        return new AutoConnectConfig();
    }

    public static AutoRefreshConfig createAutoRefreshConfig() {
        return new AutoRefreshConfig();
    }

    public static UpdateMeshConfig createUpdateConfig() {
        return new UpdateMeshConfig();
    }
}

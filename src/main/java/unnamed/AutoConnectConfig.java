/*
 * Typed setters that store the mesh name, password, flags, notification switch and timeout under
 * the Parameters keys; instances come from AutoConnectConfigFactory.createAutoConnectConfig.
 */
package unnamed;

public class AutoConnectConfig extends AutoConnectConfigFactory {
    public void setMeshName(String name) {
        set(PARAM_MESH_NAME, name);
    }

    public void setPassword(String password) {
        set(PARAM_PASSWORD, password);
    }

    public void setConnectFlags(int flags) {
        set(PARAM_CONNECT_FLAGS, flags);
    }

    public void setAutoNotify(boolean enable) {
        set(PARAM_AUTO_ENABLE_NOTIFICATION, enable);
    }

    public void setTimeoutSeconds(int seconds) {
        set(PARAM_TIMEOUT_SECONDS, seconds);
    }
}

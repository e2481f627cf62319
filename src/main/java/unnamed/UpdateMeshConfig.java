/*
 * Typed setters over the factory's parameters: the factory setters fill the plain name and
 * password parameters, the mesh setters fill the NEW_ ones, and setDeviceInfo fills the device
 * list.
 */
package unnamed;

import com.telink.bluetooth.light.DeviceInfo;

public class UpdateMeshConfig extends AutoConnectConfigFactory {
    public void setFactoryName(String name) {
        set(PARAM_MESH_NAME, name);
    }

    public void setFactoryPassword(String password) {
        set(PARAM_PASSWORD, password);
    }

    public void setMeshName(String name) {
        set(PARAM_NEW_MESH_NAME, name);
    }

    public void setPassword(String password) {
        set(PARAM_NEW_PASSWORD, password);
    }

    public void setDeviceInfo(DeviceInfo info) {
        set(PARAM_DEVICE_LIST, info);
    }
}

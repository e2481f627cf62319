package unnamed;

import com.telink.bluetooth.storage.entity.DeviceTerm;

import java.util.List;

public class DeviceTermQuery extends MeshRepositoryBase<DeviceTerm, String> {
    public List<DeviceTerm> queryDeviceTerms(String str) {
        // Always throws; no caller ever receives a list.
        throw new NullPointerException();
    }
}

package unnamed;

import com.telink.bluetooth.storage.entity.SceneTerm;

/**
 * Repository for SceneTerm entities keyed by String; it adds nothing to the base.
 */
public class SceneTermStore extends MeshRepositoryBase<SceneTerm, String> {
}

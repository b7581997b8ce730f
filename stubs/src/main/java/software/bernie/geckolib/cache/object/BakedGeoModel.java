// Stand-in for GeckoLib's BakedGeoModel: a model read from a .geo.json, as its top-level bones.
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
}

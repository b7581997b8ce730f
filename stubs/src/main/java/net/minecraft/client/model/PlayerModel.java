// Stand-in for Minecraft's PlayerModel: a humanoid with the skin's outer layer (jacket, sleeves, trousers), wide or slim arms.
package net.minecraft.client.model;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final List<ModelPart> outer;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        outer = Stream.of("jacket", "right_sleeve", "left_sleeve", "right_pants", "left_pants").map(root::m_171324_).toList();
        f_103375_ = outer.get(1);
        f_103374_ = outer.get(2);
    }

    @Override
    protected List<ModelPart> parts() {
        return Stream.concat(super.parts().stream(), outer.stream()).toList();
    }

    /** leftSleeve, rightSleeve */
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
}

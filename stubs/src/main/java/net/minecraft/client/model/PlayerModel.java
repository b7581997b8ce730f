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
        // This stub ignores slim. Minecraft keeps it and, for slim arms, shifts translateToHand by
        // half a unit.
        outer = Stream.of("jacket", "right_sleeve", "left_sleeve", "right_pants", "left_pants").map(root::m_171324_).toList();
        f_103375_ = outer.get(1);
        f_103374_ = outer.get(2);
        f_103378_ = outer.get(0);
        f_103377_ = outer.get(3);
        f_103376_ = outer.get(4);
    }

    /** setupAnim: posed as a humanoid, the outer layer then copies each part it covers */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103378_.m_104315_(f_102810_);
    }

    @Override
    protected List<ModelPart> parts() {
        return Stream.concat(super.parts().stream(), outer.stream()).toList();
    }

    /** leftSleeve, rightSleeve, leftPants, rightPants, jacket */
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
}

// Stand-in for Minecraft's EntityModel: a model posed from its entity before each frame.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
    /** setupAnim */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                 float netHeadYaw, float headPitch);

    /** attackTime: how far into its attack swing the entity is, 0 to 1 */
    public float f_102608_;
}

// Stand-in for Minecraft's DamageType: how a kind of damage is named in death messages.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.0F);
    }
}

// Stand-in for Minecraft's MobEffect: a kind of status effect, named by its id.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}

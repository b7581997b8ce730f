// Stand-in for Minecraft's EntityType: a kind of entity, its factory, size and id.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Describes a kind of entity by a factory, a width and height, a fire-immunity flag and a name.
 * Create hands the type and level to the factory. The id and description key come from the Forge
 * registry, falling back to the minecraft namespace and the stored name when the type is
 * unregistered.
 */
public class EntityType<T extends Entity> {
    /** PLAYER */
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = new EntityType<>((type, level) -> null,
            EntityDimensions.m_20395_(0.6F, 1.8F), false, "player");
    /** WOLF, CAT */
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> f_20499_ = new EntityType<>(
            net.minecraft.world.entity.animal.Wolf::new, EntityDimensions.m_20395_(0.6F, 0.85F), false, "wolf");
    public static final EntityType<net.minecraft.world.entity.animal.Cat> f_20553_ = new EntityType<>(
            net.minecraft.world.entity.animal.Cat::new, EntityDimensions.m_20395_(0.6F, 0.7F), false, "cat");
    /** LIGHTNING_BOLT */
    public static final EntityType<LightningBolt> f_20465_ = new EntityType<>(LightningBolt::new,
            EntityDimensions.m_20395_(0.0F, 0.0F), false, "lightning_bolt");

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String name;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean fireImmune, String name) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.name = name;
    }

    /** getKey: its id */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return new ResourceLocation(type.toString());
    }

    /** byString: the registered type of that id */
    public static java.util.Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return java.util.Optional.ofNullable(key == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(key));
    }

    /** create: a new entity of this type in the level, not yet added to it */
    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    /** Official name of {@link #m_20615_} */
    public T create(Level level) {
        return m_20615_(level);
    }

    /** getAABB (m_20585_): the box of this size around feet at x y z */
    public net.minecraft.world.phys.AABB getAABB(double x, double y, double z) {
        float half = dimensions.f_20377_ / 2.0F;
        return new net.minecraft.world.phys.AABB(x - half, y, z - half, x + half, y + dimensions.f_20378_, z + half);
    }

    /** getDimensions */
    public EntityDimensions m_20680_() {
        return dimensions;
    }

    /** fireImmune */
    public boolean m_20672_() {
        return fireImmune;
    }

    /** getDescriptionId: entity.namespace.path */
    public String m_20675_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id == null ? "entity.minecraft." + name : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getDescription */
    public Component m_20676_() {
        return Component.m_237115_(m_20675_());
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id == null ? "minecraft:" + name : id.toString();
    }

    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // The mob category is ignored and never stored, unlike Minecraft's builder, which
            // keeps it on the type it builds.
            return new Builder<>(factory);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** fireImmune */
        public Builder<T> m_20719_() {
            fireImmune = true;
            return this;
        }

        /** build */
        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, dimensions, fireImmune, name);
        }
    }

    /** ZOMBIE */
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = new EntityType<>(
            net.minecraft.world.entity.monster.Zombie::new, EntityDimensions.m_20395_(0.6F, 1.95F), false, "zombie");

    /** IRON_GOLEM */
    public static final EntityType<net.minecraft.world.entity.animal.IronGolem> f_20460_ = new EntityType<>(
            net.minecraft.world.entity.animal.IronGolem::new, EntityDimensions.m_20395_(1.4F, 2.7F), false, "iron_golem");

    /** COW */
    public static final EntityType<net.minecraft.world.entity.animal.Cow> f_20557_ = new EntityType<>(
            net.minecraft.world.entity.animal.Cow::new, EntityDimensions.m_20395_(0.9F, 1.4F), false, "cow");

    /** CHICKEN */
    public static final EntityType<net.minecraft.world.entity.animal.Chicken> f_20555_ = new EntityType<>(
            net.minecraft.world.entity.animal.Chicken::new, EntityDimensions.m_20395_(0.4F, 0.7F), false, "chicken");

    /** PARROT, FOX, HORSE, DONKEY, MULE, LLAMA, TRADER_LLAMA: the stand-in has no such bodies and registers none, so these types make none */
    public static final EntityType<TamableAnimal> f_20508_ = new EntityType<>((type, level) -> null,
            EntityDimensions.m_20395_(0.5F, 0.9F), false, "parrot");
    public static final EntityType<net.minecraft.world.entity.animal.Fox> f_20452_ = new EntityType<>((type, level) -> null,
            EntityDimensions.m_20395_(0.6F, 0.7F), false, "fox");
    public static final EntityType<net.minecraft.world.entity.animal.horse.AbstractHorse> f_20457_ = new EntityType<>((type, level) -> null,
            EntityDimensions.m_20395_(1.3964844F, 1.6F), false, "horse");
    public static final EntityType<net.minecraft.world.entity.animal.horse.AbstractHorse> f_20560_ = new EntityType<>((type, level) -> null,
            EntityDimensions.m_20395_(1.3964844F, 1.5F), false, "donkey");
    public static final EntityType<net.minecraft.world.entity.animal.horse.AbstractHorse> f_20503_ = new EntityType<>((type, level) -> null,
            EntityDimensions.m_20395_(1.3964844F, 1.6F), false, "mule");
    public static final EntityType<net.minecraft.world.entity.animal.horse.AbstractHorse> f_20466_ = new EntityType<>((type, level) -> null,
            EntityDimensions.m_20395_(0.9F, 1.87F), false, "llama");
    public static final EntityType<net.minecraft.world.entity.animal.horse.AbstractHorse> f_20488_ = new EntityType<>((type, level) -> null,
            EntityDimensions.m_20395_(0.9F, 1.87F), false, "trader_llama");
}

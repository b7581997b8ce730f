// Stand-in for Minecraft's Player: a living entity with a game profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    /** Forge: the key of the compound in getPersistentData() that is kept across death */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();

    protected Player(Level level, GameProfile profile) {
        super(net.minecraft.world.entity.EntityType.f_20532_, level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    /** isCreative */
    public boolean m_7500_() {
        // Always false in this stub; in Minecraft the player's game mode decides.
        return false;
    }

    @Override
    public String toString() {
        return profile.getName();
    }

    @Override
    public String m_6302_() {
        return profile.getName();
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getInventory, getFoodData */
    public Inventory m_150109_() {
        return inventory;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    /** getItemBySlot, setItemSlot: the hand is the first inventory slot */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slotList(slot).get(slotIndex(slot));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        slotList(slot).set(slotIndex(slot), stack);
    }

    private List<ItemStack> slotList(EquipmentSlot slot) {
        return switch (slot) {
            // The main hand is always inventory slot 0 here; Minecraft uses the selected hotbar
            // slot.
            case MAINHAND -> inventory.f_35974_;
            case OFFHAND -> inventory.f_35976_;
            default -> inventory.f_35975_;
        };
    }

    private static int slotIndex(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 0;
            case LEGS -> 1;
            case CHEST -> 2;
            case HEAD -> 3;
            default -> 0;
        };
    }

    /** findRespawnPositionAndUseSpawnBlock: beside the bed still standing there, on a sturdy floor with room for a player */
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean alive) {
        // Only a bed counts here, whatever forced says; Minecraft also takes a respawn anchor, or
        // a free spot at pos when forced.
        if (!(level.m_8055_(pos).m_60734_() instanceof BedBlock)) {
            return Optional.empty();
        }
        for (Direction side : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            BlockPos stand = pos.m_121945_(side);
            if (level.m_8055_(stand.m_7495_()).m_280296_() && !level.m_8055_(stand).m_280296_()
                    && !level.m_8055_(stand.m_7494_()).m_280296_()) {
                return Optional.of(Vec3.m_82539_(stand));
            }
        }
        return Optional.empty();
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    @Override
    public float m_20192_() {
        return 1.62F;
    }
}

/*
 * Burns round the player's bed in one call, guarded by a chain of refusals. The config switch
 * comes first. Then the player's recorded respawn level and position must hold a bed block. Then a
 * once-per-world flag, kept in overworld saved data, is checked. forceTrigger collects every air
 * block near the bed that touches something flammable, places fire on all of them, leaves a sign,
 * plays the laugh, and marks the world as burned.
 */
package com.example.alexhorror;

import com.example.alexhorror.config.DiscLootConfig;
import com.example.alexhorror.registry.ModSounds;
import com.example.alexhorror.sign.EventSigns;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The burning base event: Alex sets the player's base round their bed on fire, laughs, and leaves a sign there
 * ("it burned fast"). The {@code burning_base_event} config switches it off, or lets it happen once per world.
 */
public final class BurningBaseController {
    /**
     * Horizontal reach from the bed; upward reach is the same 6 blocks, downward only 2.
     */
    private static final int RADIUS = 6;

    private BurningBaseController() {
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (!DiscLootConfig.burningBaseEventEnabled()) {
            return ControllerResult.failure("BURNING_BASE_DISABLED (burning_base_event.enabled is false)");
        }
        ServerLevel level = player.m_20194_().m_129880_(player.m_8963_());
        BlockPos bed = player.m_8961_();
        // The respawn position must still be a bed block; a broken bed refuses the event.
        if (level == null || bed == null || !(level.m_8055_(bed).m_60734_() instanceof BedBlock)) {
            return ControllerResult.failure("NO_BED (the player has no bed to burn)");
        }
        Burned burned = Burned.get(player.m_20194_().m_129783_());
        // happened is checked only when once_per_world is on, but it is set on every burn, so
        // switching that option on later blocks any further burn.
        if (burned.happened && DiscLootConfig.burningBaseOncePerWorld()) {
            return ControllerResult.failure("ALREADY_BURNED (burning_base_event.once_per_world)");
        }

        List<BlockPos> fires = new ArrayList<>();
        // Scans a 13 by 9 by 13 box, 1521 positions, round the bed.
        for (BlockPos pos : BlockPos.m_121940_(bed.m_7918_(-RADIUS, -2, -RADIUS), bed.m_7918_(RADIUS, RADIUS, RADIUS))) {
            if (level.m_46859_(pos) && nextToFlammable(level, pos)) {
                // The loop's position object is reused from one step to the next, so an immutable
                // copy is stored.
                fires.add(pos.m_7949_());
            }
        }
        // Nothing is placed and no chance is spent when no spot qualifies.
        if (fires.isEmpty()) {
            return ControllerResult.failure("NOTHING_TO_BURN (no flammable block within " + RADIUS + " blocks of the bed)");
        }

        for (BlockPos pos : fires) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 3);
        }
        // The sign's randomness is seeded from one draw of the player's random source.
        EventSigns.leaveAtBurnedBase(level, bed, new Random(player.m_217043_().m_188505_()));
        player.m_6330_(ModSounds.ALEX_LAUGH_BURNING_BASE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        burned.happened = true;
        // Marks the data dirty so the flag is written with the world save.
        burned.m_77762_();
        AlexHorrorMod.LOGGER.info("[BurningBase] player={} bed={} fires={}", player.m_6302_(), bed.m_123344_(), fires.size());
        return ControllerResult.success();
    }

    private static boolean nextToFlammable(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.m_121945_(direction);
            // Each of the six neighbours is asked whether it burns on the face that points back at
            // pos.
            if (level.m_8055_(next).isFlammable(level, next, direction.m_122424_())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a base has burned in this world, kept with the overworld. */
    private static final class Burned extends SavedData {
        private boolean happened;

        static Burned get(ServerLevel overworld) {
            // Stored once for the whole world, under this name in the overworld's data storage,
            // whatever level the bed is in.
            return overworld.m_8895_().m_164861_(Burned::load, Burned::new, "alexhorror_burning_base");
        }

        private static Burned load(CompoundTag tag) {
            Burned burned = new Burned();
            // A missing key reads as false, so a new world starts unburned.
            burned.happened = tag.m_128471_("happened");
            return burned;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("happened", happened);
            return tag;
        }
    }
}

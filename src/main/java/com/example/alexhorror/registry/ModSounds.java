/*
 * Declares the mod's sound events through a Forge DeferredRegister under the namespace alexhorror.
 * Each public static field hands a name and a supplier to SOUND_EVENTS while the class
 * initialises. The supplier builds a SoundEvent through m_262824_ from a ResourceLocation with the
 * same namespace and path, but it runs later, when Forge fires registration for the register. The
 * fields act as stable handles that callers can keep. The SoundEvent instances behind them are
 * created and owned by the game registry.
 */
package com.example.alexhorror.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state, and every entry is queued as a side effect of class initialisation, so
 * nothing reaches SOUND_EVENTS until some code first touches ModSounds.
 */
public class ModSounds {

    /**
     * Must stay declared above every RegistryObject field. Static initialisers run top to bottom,
     * so a field declared earlier would call register on a still-null SOUND_EVENTS, and class
     * loading would fail with a NullPointerException. The register takes effect only once it is
     * attached to the mod event bus; until then each RegistryObject below holds no value.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "alexhorror");

    /**
     * Private so the class cannot be instantiated; its members are reached statically.
     */
    private ModSounds() {}

    /**
     * The first argument becomes the registry key, and the ResourceLocation inside the supplier is
     * what m_262824_ receives. Here both resolve to alexhorror:alex_knocking, and every entry in
     * this class uses the same string for both.
     */
    public static final RegistryObject<SoundEvent> ALEX_KNOCKING = SOUND_EVENTS.register("alex_knocking",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_knocking")
            )
    );
    /**
     * The supplier lambda is not run here. register stores it and Forge invokes it during the
     * registry event, so no SoundEvent object exists for this entry until registration happens.
     */
    public static final RegistryObject<SoundEvent> ALEX_POUNDING_DOOR = SOUND_EVENTS.register("alex_pounding_door",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_pounding_door")
            )
    );
    /**
     * Registry names must be valid ResourceLocation paths, so a digit inside the name, as in
     * cave2_from_fog, is accepted, while uppercase letters or spaces would be rejected when the
     * key is built.
     */
    public static final RegistryObject<SoundEvent> CAVE2_FROM_FOG = SOUND_EVENTS.register("cave2_from_fog",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "cave2_from_fog")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_WATCH_LAUGH = SOUND_EVENTS.register("alex_watch_laugh",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_watch_laugh")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_ECHO_LAUGH = SOUND_EVENTS.register("alex_echo_laugh",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_echo_laugh")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_BEHIND_YOU = SOUND_EVENTS.register("alex_behind_you",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_behind_you")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_WITH_HEROBRINE = SOUND_EVENTS.register("alex_with_herobrine",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_with_herobrine")
            )
    );
    /**
     * Calling get() on this or any other field before the register has fired throws instead of
     * returning null, so lookups belong in code that runs after mod registration.
     */
    public static final RegistryObject<SoundEvent> ALEX_WHEN_HIT = SOUND_EVENTS.register("alex_when_hit",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_when_hit")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_LAUGH_BURNING_BASE = SOUND_EVENTS.register("alex_laugh_burning_base",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_laugh_burning_base")
            )
    );
    /**
     * The register's namespace is fixed to alexhorror, so this entry's full key is
     * alexhorror:fake_player_stalker_noticed even though its path has no alex prefix.
     */
    public static final RegistryObject<SoundEvent> FAKE_PLAYER_STALKER_NOTICED = SOUND_EVENTS.register("fake_player_stalker_noticed",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "fake_player_stalker_noticed")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_SNAP_NECK = SOUND_EVENTS.register("alex_snap_neck",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_snap_neck")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_BOLTING_AT_YOU = SOUND_EVENTS.register("alex_bolting_at_you",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_bolting_at_you")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_THEME_1 = SOUND_EVENTS.register("alex_theme_1",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_theme_1")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_CRYING = SOUND_EVENTS.register("alex_crying",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_crying")
            )
    );
    /**
     * DeferredRegister rejects a second register call with a name already used in SOUND_EVENTS, so
     * each new entry needs a path not present elsewhere in this class.
     */
    public static final RegistryObject<SoundEvent> ALEX_REACT_TO_MESSAGES = SOUND_EVENTS.register("alex_react_to_messages",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_react_to_messages")
            )
    );

    // Chicken
    public static final RegistryObject<SoundEvent> CHICKEN_IDLE1 = SOUND_EVENTS.register("chicken_idle1",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "chicken_idle1")
            )
    );
    /**
     * Each numbered variant is a separate event with its own key; no selection among
     * chicken_idle1, chicken_idle2 and chicken_idle3 happens here.
     */
    public static final RegistryObject<SoundEvent> CHICKEN_IDLE2 = SOUND_EVENTS.register("chicken_idle2",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "chicken_idle2")
            )
    );
    public static final RegistryObject<SoundEvent> CHICKEN_IDLE3 = SOUND_EVENTS.register("chicken_idle3",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "chicken_idle3")
            )
    );
    public static final RegistryObject<SoundEvent> CHICKEN_WHENHITORDIES1 = SOUND_EVENTS.register("chicken_whenhitordies1",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "chicken_whenhitordies1")
            )
    );
    public static final RegistryObject<SoundEvent> CHICKEN_WHENHITORDIES2 = SOUND_EVENTS.register("chicken_whenhitordies2",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "chicken_whenhitordies2")
            )
    );

    // Ambience
    public static final RegistryObject<SoundEvent> CAVE_AMBIANCE = SOUND_EVENTS.register("cave_ambiance",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "cave_ambiance")
            )
    );

    public static final RegistryObject<SoundEvent> ALEX_SUDDEN_SUPRISE_BREATH = SOUND_EVENTS.register("alex_sudden_suprise_breath",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_sudden_suprise_breath")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_BREATHING = SOUND_EVENTS.register("alex_breathing",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_breathing")
            )
    );
    public static final RegistryObject<SoundEvent> WHAT_WAS_THAT = SOUND_EVENTS.register("what_was_that",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "what_was_that")
            )
    );
    public static final RegistryObject<SoundEvent> NULL_MOON = SOUND_EVENTS.register("null_moon",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "null_moon")
            )
    );
    public static final RegistryObject<SoundEvent> CAVE_DWELLER_CHASE = SOUND_EVENTS.register("cave_dweller_chase",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "cave_dweller_chase")
            )
    );
    public static final RegistryObject<SoundEvent> NULL_CHASE_JUMPSCARE = SOUND_EVENTS.register("null_chase_jumpscare",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "null_chase_jumpscare")
            )
    );
    public static final RegistryObject<SoundEvent> MOOGCITY_CURSED = SOUND_EVENTS.register("moogcity_cursed",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "moogcity_cursed")
            )
    );
    public static final RegistryObject<SoundEvent> GLITCH_EFFECT = SOUND_EVENTS.register("glitch_effect",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "glitch_effect")
            )
    );
    public static final RegistryObject<SoundEvent> HEARTBEAT = SOUND_EVENTS.register("heartbeat",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "heartbeat")
            )
    );
    public static final RegistryObject<SoundEvent> ALEX_TELLS_YOU_RUN = SOUND_EVENTS.register("alex_tells_you_run",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "alex_tells_you_run")
            )
    );
    public static final RegistryObject<SoundEvent> ANOMALY_ALEX_CORRUPTED = SOUND_EVENTS.register("anomaly_alex_corrupted",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "anomaly_alex_corrupted")
            )
    );
    public static final RegistryObject<SoundEvent> ANOMALIES_WHISPERING = SOUND_EVENTS.register("anomalies_whispering",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "anomalies_whispering")
            )
    );
    public static final RegistryObject<SoundEvent> BILLY_IS_HERE = SOUND_EVENTS.register("billy_is_here",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "billy_is_here")
            )
    );
    public static final RegistryObject<SoundEvent> STRIP_MINING_TRAP_APPROACHING = SOUND_EVENTS.register("strip_mining_trap_approaching",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "strip_mining_trap_approaching")
            )
    );
    public static final RegistryObject<SoundEvent> STRIP_MINING_TRAP_CAVE_DWELLER_SPOTTED = SOUND_EVENTS.register("strip_mining_trap_cave_dweller_spotted",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "strip_mining_trap_cave_dweller_spotted")
            )
    );
    /**
     * Only the registry entry is created here; whether a matching sound asset exists is resolved
     * by the client from its resources and is not checked by this code.
     */
    public static final RegistryObject<SoundEvent> DISCORD_NOTIFICATION = SOUND_EVENTS.register("discord_notification",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "discord_notification")
            )
    );

    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_FIRST = SOUND_EVENTS.register("deformed_alex_first",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_first")
            )
    );

    /**
     * Field names need not mirror keys exactly. DEFORMED_ALEX_CHASE_1 maps to deformed_alex_chase1
     * without the last underscore, so lookups by string must use the registered path, not a
     * lowercased field name.
     */
    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_CHASE_1 = SOUND_EVENTS.register("deformed_alex_chase1",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_chase1")
            )
    );
    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_CHASE_2 = SOUND_EVENTS.register("deformed_alex_chase2",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_chase2")
            )
    );
    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_CHASE_3 = SOUND_EVENTS.register("deformed_alex_chase3",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_chase3")
            )
    );
    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_CHASE_4 = SOUND_EVENTS.register("deformed_alex_chase4",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_chase4")
            )
    );
    /**
     * Entries are handed to the register in declaration order, and Forge registers them in that
     * same order.
     */
    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_CHASE_THEME = SOUND_EVENTS.register("deformed_alex_chase_theme",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_chase_theme")
            )
    );
    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_JUMPSCARE = SOUND_EVENTS.register("deformed_alex_jumpscare",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_jumpscare")
            )
    );
    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_WHISPER = SOUND_EVENTS.register("deformed_alex_whisper",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_whisper")
            )
    );
    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_SIGHTING = SOUND_EVENTS.register("deformed_alex_sighting",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_sighting")
            )
    );
    /**
     * Every field is final and all of them are assigned during class initialisation, so the set of
     * sounds this class exposes is fixed from then on.
     */
    public static final RegistryObject<SoundEvent> DEFORMED_ALEX_GLITCH = SOUND_EVENTS.register("deformed_alex_glitch",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("alexhorror", "deformed_alex_glitch")
            )
    );
}

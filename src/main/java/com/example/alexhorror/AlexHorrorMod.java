/*
 * Mod entry point: the constructor attaches the sound, entity and structure registers to the mod
 * event bus and sets up networking. It then prepares and registers the common config and a config
 * screen. ConfigRepair is given the config path before the spec is registered under the same file
 * name, so any repair runs before that registration. The loading listener then passes loaded
 * values to DiscLootConfig.
 */
package com.example.alexhorror;

import com.example.alexhorror.client.AlexConfigScreen;
import com.example.alexhorror.config.ConfigRepair;
import com.example.alexhorror.config.DiscLootConfig;
import com.example.alexhorror.network.ModNetwork;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;
import com.example.alexhorror.registry.ModStructures;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod(AlexHorrorMod.MODID)
public class AlexHorrorMod {
    public static final String MODID = "alexhorror";
    /** The config file name the config screen opens. */
    public static final String CONFIG_FILE = "Herobree (The other Alex)-common.toml";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public AlexHorrorMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModSounds.SOUND_EVENTS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModStructures.STRUCTURE_TYPES.register(modBus);
        ModNetwork.register();

        ConfigRepair.repair(FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE));
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, DiscLootConfig.SPEC, CONFIG_FILE);
        // The explicit event class means only ModConfigEvent.Loading reaches onConfigLoading;
        // reload events do not.
        modBus.addListener(EventPriority.NORMAL, false, ModConfigEvent.Loading.class, DiscLootConfig::onConfigLoading);
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, screen) -> new AlexConfigScreen(screen)));
    }
}

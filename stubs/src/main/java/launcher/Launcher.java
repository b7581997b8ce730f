// Stand-in for the host (Forge's mod loader and Minecraft's server): loads the mod, runs a server, reads console lines.
package launcher;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Console lines: {@code /command …} runs as the current player (the first to join, an operator of level 4);
 * any other line is that player's chat. Host commands: {@code /tick N}, {@code /tp x y z [yaw pitch]},
 * {@code /summon ID [x y z]}, {@code /kill @e[type=ID]},
 * {@code /join NAME}, {@code /leave NAME}, {@code /as NAME line}, {@code /place structure ID [x z]},
 * {@code /setblock x y z ID}, {@code /fill x1 y1 z1 x2 y2 z2 ID}, {@code /break x y z}, {@code /sleep x y z}, {@code /wake},
 * {@code /time set N}, {@code /give ID [count]}, {@code /damage N}, {@code /kill} (the player), {@code /respawn},
 * {@code /dimension ID}, {@code /tame ID} (the nearest entity of that type becomes the current player's pet),
 * {@code /gamerule NAME true|false}, {@code /wait MS} (real time passes, no ticks: an outside service's answer can arrive),
 * {@code /attack N} (the player hits the nearest creature, as with a shot, for N damage),
 * {@code /use x y z} (the player opens or shuts the door there).
 * Screen console lines (with --client): {@code :screen}, {@code :click LABEL}, {@code :type N TEXT}, {@code :esc},
 * {@code :config MODID}.
 * Lines starting with # are skipped.
 */
public final class Launcher {
    private static final String FIRST_PLAYER = "Dev";
    private static final Output OUTPUT = Output.install();

    private final MinecraftServer server;
    private final int firstLine;
    private ServerPlayer current;
    /** Players who left, as their player file keeps them (inventory, place, data) until they join again. */
    private final Map<String, ServerPlayer> away = new HashMap<>();

    private Launcher(MinecraftServer server, int firstLine) {
        this.server = server;
        this.firstLine = firstLine;
    }

    public static void main(String[] args) throws IOException {
        Launcher host = start(Path.of("run"), Arrays.asList(args).contains("--client"), Arrays.asList(args).contains("--other-mods"));
        for (String arg : args) {
            if (arg.startsWith("--local-services=")) {
                host.startLocalServices(arg.substring("--local-services=".length()));
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.run(line);
        }
        host.stop();
    }

    /** Loads the mod as Forge does, starts a server with its world in {@code runDir} and joins the first player. */
    public static Launcher start(Path runDir, boolean client) {
        return start(runDir, client, false);
    }

    /**
     * With {@code otherMods}, Cave Dweller, From the Caves, The Anomaly and Whispering Spirits count as loaded, each with plain stand-in bodies
     * registered under its creatures' ids ({@link OtherModMob}: no AI of theirs).
     */
    public static Launcher start(Path runDir, boolean client, boolean otherMods) {
        int firstLine = OUTPUT.size();
        OUTPUT.logTo(runDir.resolve("logs").resolve("latest.log"));
        ModList.get().setLoaded(otherMods ? Set.of("alexhorror", "cave_dweller", "from_the_caves", "anomaly_rephased", "whispering_spirits") : Set.of("alexhorror"));
        if (otherMods) {
            for (String id : List.of("cave_dweller:cave_dweller", "from_the_caves:fromthecavesshadow", "from_the_caves:fromthecaveswallfull",
                    "anomaly_rephased:a_happy", "whispering_spirits:whispering_spirit")) {
                if (ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)) == null) {
                    EntityType<OtherModMob> type = EntityType.Builder.<OtherModMob>m_20704_(OtherModMob::new, MobCategory.MONSTER).m_20712_(id);
                    ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), type);
                    DefaultAttributes.put(type, Mob.m_21552_().m_22265_());
                }
            }
        }
        ((EventBus) MinecraftForge.EVENT_BUS).shutdown();
        FMLPaths.loadAbsolutePaths(runDir);
        IEventBus modBus = FMLJavaModLoadingContext.begin().getModEventBus();
        List<Class<?>> classes = classes();
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                ModLoadingContext.get().setActiveMod(type.getAnnotation(Mod.class).value());
                try {
                    type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct " + type, e);
                }
            }
        }
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                subscriber.bus().bus().register(type);
            }
        }
        ForgeRegistries.ALL.forEach(registry -> modBus.post(new RegisterEvent(registry)));
        modBus.post(new EntityAttributeCreationEvent());
        for (ModConfig config : ModLoadingContext.get().takeConfigs()) {
            config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading(config));
        }

        MinecraftServer server = new MinecraftServer(runDir.resolve("world").toFile());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher()));
        System.out.println("[server] started");
        Launcher host = new Launcher(server, firstLine);
        host.join(FIRST_PLAYER, 4);
        if (client) {
            Minecraft minecraft = Minecraft.start(server);
            minecraft.f_91073_ = new ClientLevel(host.current.m_284548_());
            minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, host.current.m_36316_());
            minecraft.f_91073_.m_6907_().add(minecraft.f_91074_);
            host.startClientCommands();
            System.out.println("[client] started as " + FIRST_PLAYER);
            minecraft.f_91069_ = runDir.toFile();
            minecraft.setUser(new User(FIRST_PLAYER, host.current.m_36316_().getId()));
            minecraft.m_91152_(new TitleScreen());
            startRendering(modBus);
        }
        return host;
    }

    public MinecraftServer server() {
        return server;
    }

    /** Every line printed since this host started. */
    public List<String> output() {
        return OUTPUT.since(firstLine);
    }

    /** Runs one console line and returns the lines it printed. */
    public synchronized List<String> run(String line) {
        int from = OUTPUT.size();
        String text = line.strip();
        if (text.startsWith(":")) {
            screenConsole(text);
        } else if (!text.isEmpty() && !text.startsWith("#")) {
            execute(current, text);
        }
        return OUTPUT.since(from);
    }

    /** Stops the server: fires the stopping event, logs everyone out, saves the world's data, then fires the stopped event. */
    public synchronized void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
        server.saveAll();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        Minecraft.stop();
        if (localServices != null) {
            localServices.close();
            SERVICE_PATHS.keySet().forEach(service -> System.clearProperty("alexhorror." + service + ".baseUrl"));
        }
        System.out.println("[server] stopped");
    }

    private void execute(ServerPlayer as, String line) {
        if (!line.startsWith("/")) {
            chat(as, line);
            return;
        }
        String[] words = line.substring(1).split(" +");
        try {
            switch (words[0]) {
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "tp" -> teleport(as, words);
                case "summon" -> summon(as, words);
                case "kill" -> {
                    if (words.length == 1) {
                        as.m_6074_();
                    } else {
                        kill(as, words);
                    }
                }
                case "fill" -> {
                    for (BlockPos pos : BlockPos.m_121940_(pos(words), pos(Arrays.copyOfRange(words, 3, 7)))) {
                        setBlock(as, pos, new ResourceLocation(words[7]));
                    }
                }
                case "time" -> server.m_129785_().forEach(level -> level.setDayTime(Long.parseLong(words[2])));
                case "give" -> give(as, new ResourceLocation(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                case "damage" -> as.m_6469_(as.m_284548_().m_269111_().generic(), Float.parseFloat(words[1]));
                case "respawn" -> respawn(as);
                case "gamerule" -> server.gameRules().set(words[1], Boolean.parseBoolean(words[2]));
                case "wait" -> waitMillis(Long.parseLong(words[1]));
                case "attack" -> attack(as, Float.parseFloat(words[1]));
                case "dimension" -> {
                    for (ServerLevel level : server.m_129785_()) {
                        if (level.m_46472_().m_135782_().equals(new ResourceLocation(words[1]))) {
                            as.m_8999_(level, as.m_20185_(), as.m_20186_(), as.m_20189_(), as.m_146908_(), as.m_146909_());
                        }
                    }
                }
                case "join" -> join(words[1], 0);
                case "leave" -> leave(words[1]);
                case "place" -> placeStructure(as, words);
                case "tame" -> tame(as, new ResourceLocation(words[1]).toString());
                case "setblock" -> setBlock(as, pos(words), new ResourceLocation(words[4]));
                case "break" -> breakBlock(as, pos(words));
                case "use" -> use(as, pos(words));
                case "sleep" -> sleep(as, pos(words));
                case "wake" -> wake(as);
                case "as" -> {
                    ServerPlayer other = server.m_6846_().m_11255_(words[1]);
                    if (other == null) {
                        System.out.println("[host] " + words[1] + " is not online");
                    } else {
                        execute(other, line.substring(1).split(" +", 3)[2]);
                    }
                }
                default -> {
                    if (!clientCommand(as, line.substring(1))) {
                        command(as, line.substring(1));
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            System.out.println("[host] could not read '" + line + "': " + e.getMessage());
        }
    }

    private void chat(ServerPlayer player, String text) {
        if (player == null) {
            System.out.println("[host] nobody is online to say that");
            return;
        }
        ServerChatEvent event = new ServerChatEvent(player, text, Component.m_237113_(text));
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            server.m_6846_().broadcastChat(player, event.getMessage());
        }
    }

    private void command(ServerPlayer as, String command) {
        CommandSourceStack source = new CommandSourceStack(server, as, as == null ? 4 : server.m_129944_(as.m_36316_()));
        try {
            server.dispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            server.countTick();
            server.m_129785_().forEach(Level::tick);
            for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                // A player's tick here is only its tick count and effects; the game's also moves
                // the player and runs the rest of its update.
                player.f_19797_++;
                player.tickEffects();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            // The client ticks in step right after each server tick here; the game's client keeps
            // its own thread and clock.
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft != null) {
                syncClient(minecraft.f_91073_);
                minecraft.runTasks();
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                minecraft.f_91073_.tick();
                minecraft.f_91073_.entities().forEach(entity -> {
                    if (entity instanceof GeoAnimatable animatable) {
                        animatable.getAnimatableInstanceCache().tick();
                    }
                });
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                renderFrame(minecraft);
            }
        }
    }

    /** What the server sends a client about entities: new ones with all their synced data, changed data, moves, removals. */
    private void syncClient(ClientLevel level) {
        Set<Integer> seen = new HashSet<>();
        // Every entity of the level is sent, whatever its distance; the game sends a client only
        // those in tracking range.
        for (Entity entity : current.m_284548_().entities()) {
            Entity copy = level.m_6815_(entity.m_19879_());
            if (copy == null) {
                copy = entity.m_6095_().m_20615_(level);
                if (copy == null) {
                    continue;
                }
                copy.m_20234_(entity.m_19879_());
                copy.m_20084_(entity.m_20148_());
                copy.m_20088_().m_135356_(entity.m_20088_().m_252804_());
                level.m_7967_(copy);
            } else {
                List<SynchedEntityData.DataValue<?>> changed = entity.m_20088_().m_135378_();
                if (changed != null) {
                    copy.m_20088_().m_135356_(changed);
                }
            }
            copy.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
            copy.m_5616_(entity.m_6080_());
            seen.add(entity.m_19879_());
        }
        for (Entity copy : level.entities()) {
            if (!seen.contains(copy.m_19879_())) {
                copy.m_142687_(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    /** /summon ID [x y z]: a new entity of that type, at the player when no position is given. */
    private void summon(ServerPlayer player, String[] words) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1]));
        if (type == null) {
            System.out.println("[host] no entity type " + words[1]);
            return;
        }
        Entity entity = type.m_20615_(player.m_284548_());
        Vec3 at = words.length >= 5
                ? new Vec3(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]))
                : player.m_20182_();
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        player.m_284548_().m_7967_(entity);
    }

    /** /kill @e[type=ID]: kills every entity of that type in the player's level. */
    private void kill(ServerPlayer player, String[] words) {
        String type = words[1].replaceFirst("^@e\\[type=(.*)]$", "$1");
        for (Entity entity : player.m_284548_().entities()) {
            if (entity.m_6095_().toString().equals(type)) {
                entity.m_6074_();
            }
        }
    }

    private void teleport(ServerPlayer player, String[] words) {
        if (words.length >= 6) {
            player.m_146922_(Float.parseFloat(words[4]));
            player.m_146926_(Float.parseFloat(words[5]));
        }
        player.m_6021_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /** /place structure ID [x z]: generates the structure as world generation would, in that chunk or the player's. */
    private void placeStructure(ServerPlayer player, String[] words) {
        ServerLevel level = player.m_284548_();
        ResourceLocation id = new ResourceLocation(words[2]);
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(id);
        ChunkPos chunk = words.length >= 5 ? new ChunkPos(new BlockPos(Integer.parseInt(words[3]), 0, Integer.parseInt(words[4])))
                : player.m_146902_();
        StructureStart start = structure == null ? StructureStart.f_73561_ : level.m_7726_().m_8481_().generate(level, structure, chunk);
        if (!start.m_73603_()) {
            System.out.println("[host] could not place " + id + " in chunk " + chunk);
            return;
        }
        StructurePiece first = start.m_73602_().get(0);
        Object at = first instanceof PoolElementStructurePiece pool ? pool.m_72646_() : first.m_73547_();
        System.out.println("[structure] " + id + " at " + at + " " + first.m_6830_());
    }

    /** /tame ID: the nearest entity of that type to the player becomes tamed by them. */
    private void tame(ServerPlayer player, String type) {
        Entity nearest = player.m_284548_().entities().stream().filter(entity -> entity.m_6095_().toString().equals(type))
                .min(java.util.Comparator.comparingDouble(entity -> entity.m_20280_(player))).orElse(null);
        if (nearest instanceof net.minecraft.world.entity.TamableAnimal pet) {
            pet.m_21828_(player);
            System.out.println("[tame] " + pet + " is now " + player.m_6302_() + "'s");
        } else {
            System.out.println("[host] no tamable " + type + " here");
        }
    }

    private void setBlock(ServerPlayer player, BlockPos pos, ResourceLocation id) {
        Block block = Blocks.byId(id);
        if (block == null) {
            System.out.println("[host] no block " + id);
        } else {
            player.m_284548_().m_7731_(pos, block.m_49966_(), 3);
        }
    }

    /** /give ID [count]: into the player's main hand */
    private void give(ServerPlayer player, ResourceLocation id, int count) {
        Item item = Items.byId(id);
        if (item == null) {
            System.out.println("[host] no item " + id);
        } else {
            player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item, count));
            System.out.println("[give] " + count + " " + id + " to " + player.m_36316_().getName());
        }
    }

    /** /respawn: a dead player comes back at the overworld spawn with full health */
    private void respawn(ServerPlayer player) {
        if (player.m_6084_()) {
            System.out.println("[host] " + player.m_36316_().getName() + " is alive");
            return;
        }
        // The same dead object is healed and moved, always to 0.5 64 0.5; the game's respawn makes
        // a new ServerPlayer and uses a set bed.
        player.m_21153_(player.m_21233_());
        player.m_8999_(server.m_129783_(), 0.5, 64, 0.5, 0.0F, 0.0F);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** /break x y z: the player breaks the block, unless a BreakEvent listener cancels it. */
    private void breakBlock(ServerPlayer player, BlockPos pos) {
        player.f_8941_.m_9280_(pos);
    }

    private void sleep(ServerPlayer player, BlockPos pos) {
        if (player.m_284548_().m_8055_(pos).m_60734_() instanceof BedBlock) {
            player.m_21250_(pos);
        } else {
            System.out.println("[host] no bed at " + pos);
        }
    }

    private void wake(ServerPlayer player) {
        if (player.m_21257_().isEmpty()) {
            System.out.println("[host] " + player.m_36316_().getName() + " is not asleep");
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(player, false, false));
        player.m_21310_();
    }

    private void join(String name, int operatorLevel) {
        if (server.m_6846_().m_11255_(name) != null) {
            System.out.println("[host] " + name + " is already online");
            return;
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        // A returning player is the very object that left, so a held reference stays current; the
        // game makes a new ServerPlayer at each login.
        ServerPlayer player = away.remove(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            server.setOperator(profile, operatorLevel);
            player = new ServerPlayer(server.m_129783_(), profile);
            player.m_6034_(0.5, 64, 0.5);
        }
        server.m_6846_().m_11314_().add(player);
        server.m_6846_().m_240416_(Component.m_237113_(name + " joined the game"), false);
        if (current == null) {
            current = player;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) {
            System.out.println("[host] " + name + " is not online");
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().m_11314_().remove(player);
        server.m_6846_().m_240416_(Component.m_237113_(name + " left the game"), false);
        away.put(name.toLowerCase(Locale.ROOT), player);
        if (current == player) {
            current = server.m_6846_().m_11314_().isEmpty() ? null : server.m_6846_().m_11314_().get(0);
        }
    }

    /** Every class compiled beside this one, the mod's and the stand-in's, in the order of their names. */
    private static List<Class<?>> classes() {
        try {
            Path root = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<Class<?>> found = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    found.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, Launcher.class.getClassLoader()));
                }
            }
            return found;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** System.out, also kept line by line so that a run can hand back what it printed. */
    private static final class Output extends OutputStream {
        private final PrintStream original;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        private final List<String> lines = new ArrayList<>();
        /** The game's log, logs/latest.log under the game folder of the last host started. */
        private PrintStream log;

        private Output(PrintStream original) {
            this.original = original;
        }

        static Output install() {
            System.getProperties().putIfAbsent("org.slf4j.simpleLogger.logFile", "System.out");
            System.getProperties().putIfAbsent("org.slf4j.simpleLogger.showThreadName", "false");
            System.getProperties().putIfAbsent("org.slf4j.simpleLogger.log.alexhorror", "info");
            Output output = new Output(System.out);
            System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
            return output;
        }

        @Override
        public synchronized void write(int b) {
            original.write(b);
            if (b == '\n') {
                lines.add(line.toString(StandardCharsets.UTF_8).stripTrailing());
                if (log != null) {
                    log.println(lines.get(lines.size() - 1));
                }
                line.reset();
            } else {
                line.write(b);
            }
        }

        @Override
        public void flush() {
            original.flush();
        }

        /** From now on each line printed is also written to {@code file}, started afresh, as the game writes its log. */
        synchronized void logTo(Path file) {
            try {
                Files.createDirectories(file.getParent());
                if (log != null) {
                    log.close();
                }
                log = new PrintStream(Files.newOutputStream(file), true, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        synchronized int size() {
            return lines.size();
        }

        synchronized List<String> since(int from) {
            return List.copyOf(lines.subList(from, lines.size()));
        }
    }

    /** The outside services LocalServices stands in for, each with where it answers on that server. */
    private static final Map<String, String> SERVICE_PATHS = Map.of("groq", "", "assemblyai", "", "mclogs", "", "discord", "",
            "update", "/modpage");
    private LocalServices localServices;

    /**
     * Starts the stand-in for the outside services ({@link LocalServices}), which takes {@code groqKey} as Groq's key
     * (and AssemblyAI's), and points the mod's base URL settings of Groq, AssemblyAI, mclo.gs, Discord and the mod page
     * (update) at it until the server stops.
     */
    public LocalServices startLocalServices(String groqKey) {
        try {
            localServices = LocalServices.start(groqKey);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SERVICE_PATHS.forEach((service, path) -> System.setProperty("alexhorror." + service + ".baseUrl", localServices.url() + path));
        System.out.println("[services] " + localServices.url());
        return localServices;
    }

    /** /wait MS: real time passes with no tick, so an answer from an outside service can arrive. */
    private static void waitMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** /attack N: the player hits the nearest living creature, wherever it is (as with a shot), a player's attack of N damage. */
    private static void attack(ServerPlayer player, float damage) {
        player.m_284548_().entities().stream()
                .filter(entity -> entity instanceof net.minecraft.world.entity.LivingEntity && entity.m_6084_())
                .min(java.util.Comparator.comparingDouble(entity -> entity.m_20280_(player)))
                .ifPresentOrElse(entity -> entity.m_6469_(player.m_284548_().m_269111_().m_269075_(player), damage),
                        () -> System.out.println("[host] nothing to hit"));
    }

    /** /use x y z: the player uses the block there as with a right click; a door opens or shuts. */
    private static void use(ServerPlayer player, BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState state = player.m_284548_().m_8055_(pos);
        if (state.m_60734_() instanceof net.minecraft.world.level.block.DoorBlock door) {
            door.m_153165_(player, player.m_284548_(), state, pos, !state.m_61143_(net.minecraft.world.level.block.DoorBlock.f_52727_));
        } else {
            System.out.println("[host] nothing to use at " + pos.m_123344_());
        }
    }

    /** The client's own command tree (--client): Forge's RegisterClientCommandsEvent fills it at start. */
    private CommandDispatcher<CommandSourceStack> clientCommands;

    private void startClientCommands() {
        clientCommands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
    }

    /**
     * A command line of the client's player whose first word is a client command runs on the client, as the game
     * does (false: it goes to the server); its errors show in the client's chat.
     */
    private boolean clientCommand(ServerPlayer as, String command) {
        Minecraft minecraft = Minecraft.m_91087_();
        String root = command.split(" ", 2)[0];
        if (clientCommands == null || minecraft == null || as == null || !as.m_36316_().getName().equals(minecraft.m_91094_().m_92546_())
                || clientCommands.getRoot().getChildren().stream().noneMatch(node -> node.getName().equals(root))) {
            return false;
        }
        try {
            clientCommands.execute(command, new CommandSourceStack(null, null, server.m_129944_(as.m_36316_())));
        } catch (CommandSyntaxException e) {
            minecraft.f_91065_.m_93076_().m_93785_(Component.m_237113_(e.getMessage()));
        }
        return true;
    }

    /**
     * The screen console (with --client): {@code :screen} prints the open screen's title, its widgets and the text it
     * draws when rendered once; {@code :click LABEL} clicks the widget with that label; {@code :type N TEXT} types into
     * the N-th edit box; {@code :esc} presses Escape; {@code :config MODID} presses that mod's "Config" button in Forge's
     * mod list: the screen from the mod's config-screen factory opens over the current one.
     */
    private void screenConsole(String line) {
        Minecraft minecraft = Minecraft.m_91087_();
        String[] words = line.substring(1).split(" ", 2);
        Screen screen = minecraft == null ? null : minecraft.f_91080_;
        if (minecraft == null) {
            System.out.println("[host] no client: start with --client");
        } else if (words[0].equals("config") && words.length == 2) {
            ConfigScreenHandler.ConfigScreenFactory factory = ModLoadingContext.get().extensionPoint(words[1], ConfigScreenHandler.ConfigScreenFactory.class);
            if (factory == null) {
                System.out.println("[host] " + words[1] + " has no config screen");
            } else {
                minecraft.m_91152_(factory.screenFunction().apply(minecraft, screen));
            }
        } else if (screen == null) {
            System.out.println("[host] no screen is open");
        } else if (words[0].equals("screen")) {
            printScreen(minecraft, screen);
        } else if (words[0].equals("click") && words.length == 2) {
            AbstractWidget widget = screen.m_6702_().stream().filter(w -> w.m_6035_().getString().equals(words[1])).findFirst().orElse(null);
            if (!(widget instanceof AbstractButton button)) {
                System.out.println("[host] nothing to click labelled '" + words[1] + "'");
            } else if (!button.f_93623_) {
                System.out.println("[host] '" + words[1] + "' is inactive");
            } else {
                button.m_5691_();
            }
        } else if (words[0].equals("type") && words.length == 2) {
            String[] typed = words[1].split(" ", 2);
            List<EditBox> boxes = screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
            int n = Integer.parseInt(typed[0]);
            if (n < 1 || n > boxes.size()) {
                System.out.println("[host] no edit box " + n);
            } else {
                boxes.get(n - 1).m_94164_(typed.length == 2 ? typed[1] : "");
            }
        } else if (words[0].equals("esc")) {
            screen.m_7933_(256, 0, 0);
        } else {
            System.out.println("[host] could not read '" + line + "'");
        }
    }

    private static void printScreen(Minecraft minecraft, Screen screen) {
        System.out.println("[screen] " + screen.m_96636_().getString());
        int boxes = 0;
        for (AbstractWidget widget : screen.m_6702_()) {
            String label = widget.m_6035_().getString();
            if (widget instanceof Checkbox box) {
                System.out.println("[checkbox] [" + (box.m_93840_() ? "x" : " ") + "] " + label);
            } else if (widget instanceof EditBox box) {
                System.out.println("[edit box " + ++boxes + "] " + label + ": \"" + box.m_94155_() + "\"");
            } else if (widget instanceof Button) {
                System.out.println("[button] " + label + (widget.f_93623_ ? "" : " (inactive)"));
            }
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, -1, -1, minecraft.m_91296_());
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Render.Post(screen, graphics));
    }

    /**
     * --client, as the game starts its client: the client setup (and the work it queues), the mod's model layers and
     * entity renderers, every renderer made through its provider with a context that bakes the registered layers, then
     * the layers mods add to them. A renderer that cannot be made is printed as "[render] FAILED …".
     */
    private static void startRendering(IEventBus modBus) {
        net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent setup = new net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent();
        modBus.post(setup);
        setup.runWork();
        Map<net.minecraft.client.model.geom.ModelLayerLocation, java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition>> definitions = new java.util.LinkedHashMap<>();
        modBus.post(new net.minecraftforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions(definitions));
        modBus.post(new net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers());
        Map<net.minecraft.client.model.geom.ModelLayerLocation, net.minecraft.client.model.geom.builders.LayerDefinition> layers = new java.util.LinkedHashMap<>();
        definitions.forEach((layer, definition) -> layers.put(layer, definition.get()));
        modBus.post(new net.minecraftforge.client.event.EntityRenderersEvent.AddLayers(
                Minecraft.m_91087_().m_91290_().createRenderers(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(layers))));
    }

    /** After each client tick, a frame: every entity of the client's level drawn through its renderer, then the HUD (drawing does nothing). */
    private static void renderFrame(Minecraft minecraft) {
        minecraft.f_91063_.m_109089_(minecraft.m_91296_(), System.nanoTime(), new com.mojang.blaze3d.vertex.PoseStack());
        if (minecraft.f_91080_ == null) {
            // The HUD always sees a 427 by 240 GUI-scaled window here, not the real window's size.
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderGuiEvent.Post(new com.mojang.blaze3d.platform.Window(427, 240), new GuiGraphics()));
        }
    }
}

// Stand-in for Minecraft's MinecraftServer: the levels, the players, the commands and the tick counter.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<UUID, Integer> operators = new LinkedHashMap<>();
    private final java.util.List<TickTask> tasks = new java.util.ArrayList<>();
    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();
    private int tickCount;

    /** A server whose world lives in {@code worldDir}: a flat overworld of bedrock, stone to y=59, dirt, grass at y=63; the nether the same; the end a void round an end stone island. */
    public MinecraftServer(File worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, pos -> flat(pos.m_123342_()),
                new DimensionDataStorage(new File(worldDir, "data"))));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, pos -> flat(pos.m_123342_()),
                new DimensionDataStorage(new File(worldDir, "DIM-1/data"))));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, MinecraftServer::end,
                new DimensionDataStorage(new File(worldDir, "DIM1/data"))));
    }

    /** tell: runs the task once the server reaches its tick */
    public void m_6937_(TickTask task) {
        tasks.add(task);
    }

    private static BlockState flat(int y) {
        if (y == -64) return Blocks.f_50752_.m_49966_();
        if (y > -64 && y <= 59) return Blocks.f_50069_.m_49966_();
        if (y > 59 && y < 63) return Blocks.f_50493_.m_49966_();
        if (y == 63) return Blocks.f_50440_.m_49966_();
        return Blocks.f_50016_.m_49966_();
    }

    /** The end's main island: end stone up to y=59 within 80 blocks of the centre, void beyond. */
    private static BlockState end(net.minecraft.core.BlockPos pos) {
        boolean island = pos.m_123342_() >= 0 && pos.m_123342_() <= 59
                && pos.m_123341_() * pos.m_123341_() + pos.m_123343_() * pos.m_123343_() <= 80 * 80;
        return (island ? Blocks.f_50259_ : Blocks.f_50016_).m_49966_();
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel: null when the server has no such level */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** getServerModName: the server's brand, Forge's */
    public String getServerModName() {
        return "forge";
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** Host side: the game rules every level shares. */
    public net.minecraft.world.level.GameRules gameRules() {
        return gameRules;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** Official name of {@link #m_6846_} */
    public PlayerList getPlayerList() {
        return m_6846_();
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** Official name of {@link #m_129921_} */
    public int getTickCount() {
        return m_129921_();
    }

    /** getProfilePermissions: the operator level, 0 for a player who is not an operator */
    public int m_129944_(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }

    /** Host side: makes the player an operator of the given level. */
    public void setOperator(GameProfile profile, int level) {
        operators.put(profile.getId(), level);
    }

    /** Host side: the command tree commands are registered into and run from. */
    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    /** Host side: one tick happened; the tasks due run. */
    public void countTick() {
        tickCount++;
        runExecuted();
        for (TickTask task : java.util.List.copyOf(tasks)) {
            if (task.m_136254_() <= tickCount) {
                tasks.remove(task);
                task.run();
            }
        }
    }

    /** Host side: writes every level's dirty saved data. */
    public void saveAll() {
        levels.values().forEach(level -> level.m_8895_().m_78151_());
    }

    private final File worldDir;
    private final java.util.Queue<Runnable> executed = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** getPlayerCount */
    public int m_7416_() {
        return playerList.m_11314_().size();
    }

    /** execute: from any thread, the task runs on the server's next tick */
    public void execute(Runnable task) {
        executed.add(task);
    }

    /** Host side: runs the tasks handed to {@link #execute} so far. */
    public void runExecuted() {
        for (Runnable task = executed.poll(); task != null; task = executed.poll()) {
            task.run();
        }
    }

    /** getWorldPath */
    public java.nio.file.Path m_129843_(net.minecraft.world.level.storage.LevelResource resource) {
        return worldDir.toPath().resolve(resource.m_78187_());
    }
}

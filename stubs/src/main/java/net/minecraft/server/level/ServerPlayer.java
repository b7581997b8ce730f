// Stand-in for Minecraft's ServerPlayer: a connected player; what they are sent is printed as "[kind→NAME] …".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** connection */
    public final net.minecraft.server.network.ServerGamePacketListenerImpl f_8906_ = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);

    /** server */
    public final net.minecraft.server.MinecraftServer f_8924_;
    private net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> respawnDimension = net.minecraft.world.level.Level.f_46428_;
    private net.minecraft.core.BlockPos respawnPosition;
    private float respawnAngle;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = level.m_7654_();
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** Official name of {@link #m_284548_} */
    public ServerLevel serverLevel() {
        return m_284548_();
    }

    /** setSleepingPos: lying down in a bed also makes it the respawn point, as starting to sleep there does */
    @Override
    public void m_21250_(net.minecraft.core.BlockPos pos) {
        super.m_21250_(pos);
        respawnDimension = m_9236_().m_46472_();
        respawnPosition = pos;
        respawnAngle = m_146908_();
    }

    /** getRespawnDimension, getRespawnPosition (null when none is set), getRespawnAngle, isRespawnForced */
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> m_8963_() {
        return respawnDimension;
    }

    public net.minecraft.core.BlockPos m_8961_() {
        return respawnPosition;
    }

    public float m_8962_() {
        return respawnAngle;
    }

    public boolean m_8964_() {
        return false;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        System.out.println("[system→" + m_36316_().getName() + "] " + message.getString());
    }

    /** playNotifySound: a sound only this player hears, at where they stand */
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        System.out.println("[sound→" + m_36316_().getName() + "] " + sound.m_11660_());
    }

    /** teleportTo: into another level too, which fires the changed-dimension event */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        m_146922_(yRot);
        m_146926_(xRot);
        if (level != from) {
            setLevel(level);
            System.out.println("[dimension] " + m_36316_().getName() + " → " + level.m_46472_().m_135782_());
        }
        m_6021_(x, y, z);
        if (level != from) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
        }
    }

    /** A dead player stays until they respawn; everyone is told. */
    @Override
    protected void dropDead() {
        stats.add(net.minecraft.stats.Stats.f_12988_.m_12902_(net.minecraft.stats.Stats.f_12935_), 1);
        stats.set(net.minecraft.stats.Stats.f_12988_.m_12902_(net.minecraft.stats.Stats.f_12991_), 0);
        m_20194_().m_6846_().m_240416_(Component.m_237113_(m_36316_().getName() + " died"), false);
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        super.m_6021_(x, y, z);
        System.out.println("[teleport] " + m_36316_().getName() + " " + m_20182_());
    }

    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);

    private final net.minecraft.stats.ServerStatsCounter stats = new net.minecraft.stats.ServerStatsCounter();

    /** getStats */
    public net.minecraft.stats.ServerStatsCounter m_8951_() {
        return stats;
    }

    /** tick: also counts the ticks since the last death */
    @Override
    public void m_8119_() {
        super.m_8119_();
        stats.add(net.minecraft.stats.Stats.f_12988_.m_12902_(net.minecraft.stats.Stats.f_12991_), 1);
    }

    /** displayClientMessage: shown to this player (above the hotbar when overlay), printed as a system message */
    public void m_5661_(Component message, boolean overlay) {
        m_213846_(message);
    }
}

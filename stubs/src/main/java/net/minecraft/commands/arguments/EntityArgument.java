// Stand-in for Minecraft's EntityArgument: here a single online player, named by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.PlayerName> {
    /** A parsed player name, looked up when the command runs. */
    public record PlayerName(String name) {}

    private EntityArgument() {
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        PlayerName selector = context.getArgument(name, PlayerName.class);
        ServerPlayer player = context.getSource().m_81377_().m_6846_().m_11255_(selector.name());
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public PlayerName parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        // Only a bare name of 1 to 16 characters is read here; Minecraft's player argument also
        // takes selectors such as @p and UUIDs.
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        }
        return new PlayerName(name);
    }
}

// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: a client forgets these entities.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

public class ClientboundRemoveEntitiesPacket {
    private final int[] entityIds;

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this.entityIds = entityIds;
    }

    @Override
    public String toString() {
        return "ClientboundRemoveEntitiesPacket[entityIds=" + Arrays.toString(entityIds) + "]";
    }
}

// Stand-in for Minecraft's StructurePoolElement: one piece a pool hands out; here the single-template kind.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class StructurePoolElement {
    private final ResourceLocation template;
    private StructurePoolElement(ResourceLocation template) {
        this.template = template;
    }

    /** single: the element that places that one template (every projection places it as saved here) */
    public static Function<StructureTemplatePool.Projection, StructurePoolElement> m_210507_(String template) {
        // Ignores the projection, unlike Minecraft, whose element keeps it so terrain-matching
        // templates follow the ground.
        return projection -> new StructurePoolElement(new ResourceLocation(template));
    }

    /** getBoundingBox */
    public BoundingBox m_214015_(StructureTemplateManager manager, BlockPos pos, Rotation rotation) {
        return manager.m_230359_(template).boundingBox(pos, rotation);
    }

    /** Host side: places the template at the position, turned by the rotation. */
    public void place(StructureTemplateManager manager, ServerLevel level, BlockPos pos, Rotation rotation) {
        manager.m_230359_(template).placeInWorld(level, pos, rotation);
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}

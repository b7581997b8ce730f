// Stand-in for Minecraft's CubeListBuilder: the boxes of a model part, each with its place on the texture.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<Cube> cubes = new ArrayList<>();
    private int u;
    private int v;

    /** create */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs: where the next boxes' faces start on the texture */
    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    /** addBox */
    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        cubes.add(new Cube(u, v, x, y, z, width, height, depth));
        return this;
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public record Cube(int u, int v, float x, float y, float z, float width, float height, float depth) {
    }
}

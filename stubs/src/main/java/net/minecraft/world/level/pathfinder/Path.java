// Stand-in for Minecraft's Path: the nodes a mob walks through in order, and whether they reach the target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

public class Path {
    private final List<Node> nodes;
    private final boolean reached;
    private int next;

    public Path(List<Node> nodes, boolean reached) {
        this.nodes = nodes;
        this.reached = reached;
    }

    /** isDone, getNextNode, advance, canReach */
    public boolean m_77392_() {
        return next >= nodes.size();
    }

    public Node m_77401_() {
        return nodes.get(next);
    }

    public void m_77374_() {
        next++;
    }

    public boolean m_77403_() {
        return reached;
    }
}

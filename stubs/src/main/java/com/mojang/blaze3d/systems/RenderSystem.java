// Stand-in for blaze3d's RenderSystem: GPU calls, which do nothing here.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    /** clear: the bound target's buffers (nothing is drawn here) */
    public static void clear(int mask, boolean checkError) {
    }
}

// Stand-in for blaze3d's VertexConsumer: where a model's vertices are drawn to; drawing does nothing.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}

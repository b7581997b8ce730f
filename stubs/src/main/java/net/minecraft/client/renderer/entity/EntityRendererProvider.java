// Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer from the renderer context.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private static final List<String> PLAYER_PARTS = List.of("head", "hat", "body", "jacket", "right_arm", "left_arm",
                "right_sleeve", "left_sleeve", "right_leg", "left_leg", "right_pants", "left_pants", "ear", "cloak");

        private final Map<ModelLayerLocation, LayerDefinition> layers;

        /** Host side: a context that bakes the layer definitions registered with the client, and the host's own player layers. */
        public Context(Map<ModelLayerLocation, LayerDefinition> layers) {
            this.layers = layers;
        }

        /** bakeLayer: the parts of a registered model layer; the host knows the player layers, wide and slim, which have the same parts. */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            if (layers.containsKey(layer)) {
                return layers.get(layer).m_171564_();
            }
            if (!layer.equals(ModelLayers.f_171162_) && !layer.equals(ModelLayers.f_171166_)) {
                throw new IllegalArgumentException("No model for layer " + layer);
            }
            Map<String, ModelPart> parts = new LinkedHashMap<>();
            for (String name : PLAYER_PARTS) {
                parts.put(name, new ModelPart(Map.of()));
            }
            return new ModelPart(parts);
        }

        private final net.minecraft.client.renderer.ItemInHandRenderer itemInHandRenderer = new net.minecraft.client.renderer.ItemInHandRenderer();
        private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderDispatcher = new net.minecraft.client.renderer.block.BlockRenderDispatcher();

        /** getItemInHandRenderer */
        public net.minecraft.client.renderer.ItemInHandRenderer m_234598_() {
            return itemInHandRenderer;
        }

        /** getBlockRenderDispatcher */
        public net.minecraft.client.renderer.block.BlockRenderDispatcher m_234597_() {
            return blockRenderDispatcher;
        }
    }
}

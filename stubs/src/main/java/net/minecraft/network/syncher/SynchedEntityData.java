// Stand-in for Minecraft's SynchedEntityData: an entity's values that the server sends to clients when they change.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: the next id after those of the class's superclasses */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> type, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(type)) {
            id = LAST_ID.get(type) + 1;
        } else {
            id = 0;
            for (Class<?> parent = type.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
                if (LAST_ID.containsKey(parent)) {
                    id = LAST_ID.get(parent) + 1;
                    break;
                }
            }
        }
        // No upper bound is checked here; Minecraft rejects ids above 254.
        LAST_ID.put(type, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (items.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + " in " + entity.getClass());
        }
        items.put(accessor.id(), new DataItem<>(accessor, value));
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        DataItem<?> item = items.get(accessor.id());
        if (item == null) {
            throw new IllegalArgumentException("Unknown synced data " + accessor.id() + " in " + entity.getClass());
        }
        return (T) item.value;
    }

    /** set: marks it dirty and tells the entity */
    @SuppressWarnings("unchecked")
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = (DataItem<T>) items.get(accessor.id());
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            entity.m_7350_(accessor);
        }
    }

    /** packDirty: the changed values, now clean; null when nothing changed */
    public List<DataValue<?>> m_135378_() {
        List<DataValue<?>> changed = new ArrayList<>();
        for (DataItem<?> item : items.values()) {
            if (item.dirty) {
                item.dirty = false;
                changed.add(item.value());
            }
        }
        return changed.isEmpty() ? null : changed;
    }

    /** getNonDefaultValues: every value, for an entity a client sees the first time */
    public List<DataValue<?>> m_252804_() {
        // Every value goes in here, defaults too; Minecraft's getNonDefaultValues leaves out
        // values still at their defaults and gives null when none remain.
        List<DataValue<?>> all = new ArrayList<>();
        items.values().forEach(item -> all.add(item.value()));
        return all;
    }

    /** assignValues: what the server sent, told to the entity */
    @SuppressWarnings("unchecked")
    public void m_135356_(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            DataItem<Object> item = (DataItem<Object>) items.get(value.accessor().id());
            if (item != null) {
                item.value = value.value();
                entity.m_7350_(value.accessor());
            }
        }
    }

    public record DataValue<T>(EntityDataAccessor<T> accessor, T value) {
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        DataValue<T> value() {
            return new DataValue<>(accessor, value);
        }
    }
}

// Stand-in for the Paper API: a world with an environment, a border and its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END, CUSTOM }

    private final String name;
    private final Environment environment;
    private final int minHeight;
    private final WorldBorder border = new WorldBorder();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, Environment environment, int minHeight) {
        this.name = name;
        this.environment = environment;
        this.minHeight = minHeight;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    /** The live list: entities add and remove themselves as they spawn, move and go. */
    public List<Entity> getEntities() {
        return entities;
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Creates the entity through its (Location) constructor and lets the function set it up. */
    public <T extends Entity> T spawn(Location location, Class<T> type, CreatureSpawnEvent.SpawnReason reason,
            boolean randomizeData, Consumer<? super T> function) {
        try {
            T entity = type.getConstructor(Location.class).newInstance(location);
            function.accept(entity);
            return entity;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), ex);
        }
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        return new Item(location, item);
    }
}

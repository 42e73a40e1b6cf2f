// Stand-in for the Paper API: an entity takes damage.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    /**
     * There are fewer causes than Paper's DamageCause, and no damage amount as Paper has.
     */
    public enum DamageCause { BLOCK_EXPLOSION, ENTITY_ATTACK, ENTITY_EXPLOSION, FIRE, FIRE_TICK, LAVA, VOID }

    private final DamageCause cause;
    private final DamageSource source;

    public EntityDamageEvent(Entity damagee, DamageCause cause, DamageSource source) {
        super(damagee);
        this.cause = cause;
        this.source = source;
    }

    public DamageCause getCause() {
        return cause;
    }

    public DamageSource getDamageSource() {
        return source;
    }
}

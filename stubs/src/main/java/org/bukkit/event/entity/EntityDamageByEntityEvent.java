// Stand-in for the Paper API: an entity takes damage from another entity.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, DamageSource source) {
        super(damagee, cause, source);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}

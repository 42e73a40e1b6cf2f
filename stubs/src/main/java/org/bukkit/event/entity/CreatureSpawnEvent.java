// Stand-in for the Paper API: only the spawn reasons; the stand-in fires no spawn event.
package org.bukkit.event.entity;

public final class CreatureSpawnEvent {
    public enum SpawnReason { CUSTOM }

    private CreatureSpawnEvent() {
    }
}

// Stand-in for the Paper API: the base of every event.
package org.bukkit.event;

public abstract class Event {
    /** Whether a part of an event (such as the item in hand) is refused. */
    public enum Result { DENY, DEFAULT }

    private boolean cancelled;

    /** Kept here once for brevity; on Paper only the Cancellable events have it. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}

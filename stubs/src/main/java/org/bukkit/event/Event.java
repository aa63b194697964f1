// Stand-in of the Bukkit server: an event handed to listeners; any listener may cancel it.
package org.bukkit.event;

public class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Any event can be cancelled here; in Bukkit only Cancellable events can.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

// Stands in for Bukkit 1.12.2's Listener.
package org.bukkit.event;

public interface Listener {
}

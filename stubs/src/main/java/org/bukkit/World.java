// Stands in for Bukkit 1.12.2's World.
package org.bukkit;

public interface World {
}

// Stands in for Bukkit 1.12.2's Plugin.
package org.bukkit.plugin;

public interface Plugin {
}

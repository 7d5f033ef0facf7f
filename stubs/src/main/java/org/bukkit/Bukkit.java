// Stands in for Bukkit 1.12.2's Bukkit, filled in by standin.Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    /**
     * Null until standin.Server assigns them; real Bukkit asks its running Server instead.
     */
    public static Collection<? extends Player> onlinePlayers;
    public static PluginManager pluginManager;
    public static BukkitScheduler scheduler;

    public static Collection<? extends Player> getOnlinePlayers() {
        return onlinePlayers;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }
}

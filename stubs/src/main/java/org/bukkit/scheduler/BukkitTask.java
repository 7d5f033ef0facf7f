// Stands in for Bukkit 1.12.2's BukkitTask.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}

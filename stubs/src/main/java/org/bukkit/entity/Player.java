// Stands in for Bukkit 1.12.2's Player, with its inherited members that PelleTia calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.*;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {

    UUID getUniqueId();

    String getName();

    boolean isOnline();

    World getWorld();

    Location getLocation();

    boolean hasLineOfSight(Entity other);
}

// Stands in for Bukkit 1.12.2's Command.
package org.bukkit.command;

public abstract class Command {
}

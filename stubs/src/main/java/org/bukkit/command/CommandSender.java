// Stands in for Bukkit 1.12.2's CommandSender.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}

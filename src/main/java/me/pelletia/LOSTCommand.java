/*
 * Handles /lost by flipping one of two debug flags kept on the plugin and telling the sender the
 * new state; any other first argument gets the usage text.
 */
package me.pelletia;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class LOSTCommand implements CommandExecutor {

    private final PelleTia plugin;

    public LOSTCommand(PelleTia plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments action is empty, matching neither branch, so the usage is sent.
        String action = args.length > 0 ? args[0] : "";

        if (action.equals("los")) {
            plugin.setLosDebug(!plugin.isLosDebug());
            sender.sendMessage("LOS debug: " + (plugin.isLosDebug() ? "on" : "off"));
        } else if (action.equals("scoreboard")) {
            plugin.setScoreboardDebug(!plugin.isScoreboardDebug());
            sender.sendMessage("Scoreboard debug: " + (plugin.isScoreboardDebug() ? "on" : "off"));
        } else {
            sender.sendMessage("Usage: /lost <los|scoreboard>");
        }
        // True even for a wrong argument: the usage is sent here, not by the server.
        return true;
    }
}

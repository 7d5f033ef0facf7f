/*
 * Hides or shows each online player's nametag separately for every other player, using line of
 * sight and distance, by sending client-only scoreboard team packets through ProtocolLib. A timer
 * runs updateVisibility, which picks a visible or hidden result for every viewer/target pair.
 * updateVisibilityIfNeeded sends a packet only when that result differs from the one last recorded
 * in the visibility map. The first packet for a pair creates a one-member team on the viewer's
 * client and records it in clientTeams; later packets only change that team's nametag rule. On
 * shutdown, every recorded team is removed from each client before both maps are cleared.
 */
package me.pelletia;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class PelleTia extends JavaPlugin implements Listener {

    private double losRadius;
    /**
     * Square of losRadius, compared against squared distances so the per-pair check needs no
     * square root; the default 120 gives 14400.
     */
    private double losRadiusSquared;
    private long checkInterval;
    private boolean hideOutOfRange;
    private boolean losEnabled;

    private ProtocolManager protocolManager;
    private BukkitTask visibilityTask;

    /**
     * Viewer UUID to (target UUID to the nametag state last sent to that viewer); a missing entry
     * means nothing has been sent yet for that pair.
     */
    private final Map<UUID, Map<UUID, Boolean>> visibility = new HashMap<UUID, Map<UUID, Boolean>>();
    /**
     * Viewer UUID to the team names already created on that viewer's client, which decides between
     * the create and update packet.
     */
    private final Map<UUID, Set<String>> clientTeams = new HashMap<UUID, Set<String>>();

    private boolean losDebug = false;
    private boolean scoreboardDebug = false;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadConfiguration();

        protocolManager = ProtocolLibrary.getProtocolManager();

        Bukkit.getPluginManager().registerEvents(this, this);

        // getCommand returns null when the command is not declared, so it is checked before an
        // executor is attached.
        if (getCommand("lost") != null) {
            getCommand("lost").setExecutor(new LOSTCommand(this));
        } else {
            getLogger().severe("The /lost command is missing from plugin.yml!");
        }

        // The first pass runs after a 20-tick delay and then repeats every checkInterval ticks on
        // the main server thread.
        visibilityTask = Bukkit.getScheduler().runTaskTimer(this, this::updateVisibility, 20L, checkInterval);

        getLogger().info("PelleTia enabled.");
        getLogger().info("LOS radius: " + losRadius + " blocks");
        getLogger().info("LOS check interval: " + checkInterval + " ticks");
        getLogger().info("Hide out of range: " + hideOutOfRange);
        getLogger().info("LOS enabled: " + losEnabled);
        getLogger().info("Minecraft 1.12.2 / ProtocolLib 4.3.0");
    }

    private void loadConfiguration() {
        losRadius = getConfig().getDouble("los-radius", 120.0);
        checkInterval = getConfig().getLong("check-interval", 5L);
        hideOutOfRange = getConfig().getBoolean("hide-out-of-range", true);
        losEnabled = getConfig().getBoolean("los-enabled", true);

        // A zero or negative radius would make every in-world target count as out of range, so it
        // falls back to the default.
        if (losRadius <= 0) {
            getLogger().warning("los-radius must be greater than 0. Using 120.0.");
            losRadius = 120.0;
        }

        if (checkInterval <= 0) {
            getLogger().warning("check-interval must be greater than 0. Using 5 ticks.");
            checkInterval = 5L;
        }

        // Derived after validation so the squared value always matches the radius actually in use.
        losRadiusSquared = losRadius * losRadius;
    }

    @Override
    public void onDisable() {
        // The task is cancelled first, so no later pass can create teams again after they are
        // removed below.
        if (visibilityTask != null) {
            visibilityTask.cancel();
            visibilityTask = null;
        }

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            removeAllClientTeams(viewer);
        }

        visibility.clear();
        clientTeams.clear();

        getLogger().info("PelleTia disabled.");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // putIfAbsent keeps existing maps; updateVisibility creates them anyway if they are
        // missing.
        visibility.putIfAbsent(player.getUniqueId(), new HashMap<UUID, Boolean>());
        clientTeams.putIfAbsent(player.getUniqueId(), new HashSet<String>());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();

        visibility.remove(uuid);
        clientTeams.remove(uuid);

        // The quitting player is dropped as a target from every other viewer, so if they rejoin,
        // the next pass sends their state again.
        for (Map<UUID, Boolean> state : visibility.values()) {
            state.remove(uuid);
        }
    }

    private void updateVisibility() {
        List<Player> players = new ArrayList<Player>(Bukkit.getOnlinePlayers());

        // With fewer than two players there is no viewer/target pair to evaluate.
        if (players.size() < 2) {
            return;
        }

        for (Player viewer : players) {
            if (!viewer.isOnline()) {
                continue;
            }

            Map<UUID, Boolean> state = visibility.computeIfAbsent(viewer.getUniqueId(), key -> new HashMap<UUID, Boolean>());
            clientTeams.computeIfAbsent(viewer.getUniqueId(), key -> new HashSet<String>());

            for (Player target : players) {
                if (viewer.equals(target)) {
                    continue;
                }

                // Players in different worlds are hidden when line of sight is on; when it is off,
                // their last state is left unchanged.
                if (!viewer.getWorld().equals(target.getWorld())) {
                    if (!losEnabled) {
                        continue;
                    }

                    updateVisibilityIfNeeded(viewer, target, false, state);
                    continue;
                }

                double distanceSquared = viewer.getLocation().distanceSquared(target.getLocation());

                if (distanceSquared > losRadiusSquared) {
                    if (!hideOutOfRange) {
                        // Out-of-range targets keep their current nametag state.
                        continue;
                    }

                    updateVisibilityIfNeeded(viewer, target, false, state);
                    continue;
                }

                // With line of sight off, every target inside the radius is shown.
                if (!losEnabled) {
                    updateVisibilityIfNeeded(viewer, target, true, state);
                    continue;
                }

                boolean visible = viewer.hasLineOfSight(target);
                updateVisibilityIfNeeded(viewer, target, visible, state);
            }
        }
    }

    private void updateVisibilityIfNeeded(Player viewer, Player target, boolean visible, Map<UUID, Boolean> state) {
        UUID targetId = target.getUniqueId();
        Boolean previous = state.get(targetId);

        // Unboxing is safe because null is excluded first, and a null previous state always falls
        // through so the first result is sent.
        if (previous != null && previous == visible) {
            return;
        }

        // The state is recorded before the packet is sent, so it is stored even if sending fails.
        state.put(targetId, visible);

        if (losDebug) {
            debugLOS(viewer, target, visible);
        }

        updateFakeTeam(viewer, target, visible);
    }

    private void updateFakeTeam(Player viewer, Player target, boolean visible) {
        String teamName = getTeamName(target);
        Set<String> teams = clientTeams.computeIfAbsent(viewer.getUniqueId(), key -> new HashSet<String>());

        // A team not yet created on this client must be created with the target as its member; an
        // update-mode packet would name a team the client does not know.
        if (!teams.contains(teamName)) {
            sendFakeTeam(viewer, target, visible);
            return;
        }

        try {
            // Mode 2 changes only the team settings, so no player list is passed.
            PacketContainer packet = createTeamPacket(teamName, visible, 2, null);
            protocolManager.sendServerPacket(viewer, packet);

            if (scoreboardDebug) {
                debugScoreboard("UPDATE", viewer, target, teamName, visible);
            }
        } catch (Exception exception) {
            getLogger().warning("Failed to update client team for " + viewer.getName() + " -> " + target.getName() + ": " + exception.getMessage());
        }
    }

    private void sendFakeTeam(Player viewer, Player target, boolean visible) {
        String teamName = getTeamName(target);

        try {
            PacketContainer packet = createTeamPacket(teamName, visible, 0, target.getName());
            protocolManager.sendServerPacket(viewer, packet);
            // The team is recorded only after the send call returns, so a failed create is not
            // treated as existing.
            clientTeams.computeIfAbsent(viewer.getUniqueId(), key -> new HashSet<String>()).add(teamName);

            if (scoreboardDebug) {
                debugScoreboard("CREATE", viewer, target, teamName, visible);
            }
        } catch (Exception exception) {
            getLogger().warning("Failed to create client team for " + viewer.getName() + " -> " + target.getName() + ": " + exception.getMessage());
        }
    }

    /**
     * Packs one SCOREBOARD_TEAM packet: string 0 is the team name, strings 1 to 3 are left empty,
     * string 4 is the nametag rule, and integer 1 is the mode (0 create, 2 update).
     */
    private PacketContainer createTeamPacket(String teamName, boolean visible, int mode, String playerName) {
        PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.SCOREBOARD_TEAM);

        packet.getStrings().write(0, teamName);
        packet.getStrings().write(1, "");
        packet.getStrings().write(2, "");
        packet.getStrings().write(3, "");
        packet.getStrings().write(4, visible ? "always" : "never");

        packet.getIntegers().write(0, 0);
        packet.getIntegers().write(1, mode);

        // Only the create packet carries the member list, here just the target's name.
        if (mode == 0 && playerName != null) {
            packet.getSpecificModifier(Collection.class).write(0, Collections.singletonList(playerName));
        }

        return packet;
    }

    private void removeAllClientTeams(Player viewer) {
        Set<String> teams = clientTeams.get(viewer.getUniqueId());

        if (teams == null || teams.isEmpty()) {
            return;
        }

        // Iterates over a copy so the live set is not read while it is being changed, and clears
        // it once after the loop.
        Set<String> copy = new HashSet<String>(teams);

        for (String teamName : copy) {
            try {
                PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.SCOREBOARD_TEAM);
                packet.getStrings().write(0, teamName);
                // Mode 1 removes the team, and only the name is needed to identify it.
                packet.getIntegers().write(1, 1);
                protocolManager.sendServerPacket(viewer, packet);

                if (scoreboardDebug) {
                    getLogger().info("[SCOREBOARD] REMOVE | viewer=" + viewer.getName() + " | team=" + teamName);
                }
            } catch (Exception exception) {
                getLogger().warning("Failed to remove client team " + teamName + " from " + viewer.getName() + ": " + exception.getMessage());
            }
        }

        teams.clear();
    }

    private String getTeamName(Player target) {
        // A UUID without hyphens has 32 hex digits, so the name is "lost_" plus the first 11
        // digits, 16 characters in all.
        String uuid = target.getUniqueId().toString().replace("-", "");
        return "lost_" + uuid.substring(0, 11);
    }

    private void debugLOS(Player viewer, Player target, boolean visible) {
        // Distance is computed only for the log line; a target in another world has none, since
        // measuring across worlds throws.
        String distance = !viewer.getWorld().equals(target.getWorld()) ? "none"
                : String.format("%.2f", Math.sqrt(viewer.getLocation().distanceSquared(target.getLocation())));

        getLogger().info(
                "[LOS] " + viewer.getName() + " -> " + target.getName()
                        + " = " + (visible ? "VISIBLE" : "HIDDEN")
                        + " | distance=" + distance
        );
    }

    private void debugScoreboard(String action, Player viewer, Player target, String teamName, boolean visible) {
        getLogger().info(
                "[SCOREBOARD] " + action
                        + " | viewer=" + viewer.getName()
                        + " | target=" + target.getName()
                        + " | team=" + teamName
                        + " | nametag=" + (visible ? "always" : "never")
        );
    }

    /**
     * Debug flags are read on every state change, so toggling them takes effect on the next pass
     * without a reload.
     */
    public void setLosDebug(boolean enabled) {
        this.losDebug = enabled;
    }

    public void setScoreboardDebug(boolean enabled) {
        this.scoreboardDebug = enabled;
    }

    public boolean isLosDebug() {
        return losDebug;
    }

    public boolean isScoreboardDebug() {
        return scoreboardDebug;
    }
}

// Stands in for a Minecraft 1.12.2 server with ProtocolLib 4.3.0, run by console lines.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import com.comphenix.protocol.*;
import com.comphenix.protocol.events.PacketContainer;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, BukkitScheduler, ProtocolManager {

    private final PrintStream out;
    private final JavaPlugin plugin;
    private final Map<String, StandinPlayer> players = new LinkedHashMap<String, StandinPlayer>();
    private final Map<String, World> worlds = new HashMap<String, World>();
    private final Set<String> blocks = new HashSet<String>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    // Each task's next tick and period.
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<Runnable, long[]>();
    private long tick;

    // Loads plugin.yml's main class from the jar or classes folder and enables it.
    public Server(File jar, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.onlinePlayers = players.values();
        Bukkit.pluginManager = this;
        Bukkit.scheduler = this;
        ProtocolLibrary.protocolManager = this;
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
        plugin.init((String) description.get("name"), (Map<?, ?>) description.get("commands"), out);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.line(line);
        }
        server.line("stop");
    }

    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (words[0].equals("join")) {
            players.put(words[1], new StandinPlayer(words[1], at(words)));
            call(new PlayerJoinEvent(players.get(words[1])));
        } else if (words[0].equals("move")) {
            players.get(words[1]).location = at(words);
        } else if (words[0].equals("block")) {
            blocks.add(line.trim().substring(6).replaceAll("\\s+", " "));
        } else if (words[0].equals("tick")) {
            for (int n = Integer.parseInt(words[1]); n > 0; n--) {
                tick++;
                for (Runnable task : new ArrayList<Runnable>(tasks.keySet())) {
                    run(task, tasks.get(task));
                }
            }
        } else if (words[0].equals("quit")) {
            call(new PlayerQuitEvent(players.get(words[1])));
            players.remove(words[1]);
        } else if (words[0].equals("stop")) {
            // Tasks and listeners stay registered here, unlike Bukkit, which cancels a disabled
            // plugin's tasks and unregisters its listeners.
            plugin.onDisable();
        } else if (command != null) {
            // The executor's result is ignored; Bukkit sends the command's plugin.yml usage when
            // it returns false.
            command.getExecutor().onCommand(out::println, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } else if (!words[0].isEmpty()) {
            out.println("Unknown command");
        }
    }

    public StandinPlayer player(String name) {
        return players.get(name);
    }

    private Location at(String[] words) {
        World world = worlds.computeIfAbsent(words[2], name -> new World() {
            @Override
            public String toString() {
                return name;
            }
        });
        return new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
    }

    // Hands the event to each @EventHandler method that takes its class.
    private void call(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException exception) {
                        out.println("WARNING Could not pass event: " + exception.getCause());
                    }
                }
            }
        }
    }

    private void run(Runnable task, long[] when) {
        if (when[0] <= tick) {
            // A negative period keeps the task due every tick, where Bukkit runs a task with a
            // period below 0 only once.
            when[0] += when[1];
            try {
                task.run();
            } catch (RuntimeException exception) {
                // As on a real server, the task is logged and stays scheduled.
                out.println("WARNING Task generated an exception: " + exception);
            }
        }
    }

    public void registerEvents(Listener listener, Plugin owner) {
        // The owner is ignored; Bukkit ties listeners to their plugin and refuses a plugin that is
        // not enabled.
        listeners.add(listener);
    }

    public BukkitTask runTaskTimer(Plugin owner, final Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + delay, period});
        return () -> tasks.remove(task);
    }

    public PacketContainer createPacket(PacketType type) {
        // The type is ignored and every packet is a team packet, unlike ProtocolLib.
        return new PacketContainer();
    }

    public void sendServerPacket(Player receiver, PacketContainer packet) {
        ((StandinPlayer) receiver).receive(packet);
    }

    // A player, with the game client that draws the other players' nametags.
    public class StandinPlayer implements Player {

        private final String name;
        private Location location;
        // The client's teams' nametag visibility, and each member's team.
        private final Map<String, String> nametags = new HashMap<String, String>();
        private final Map<Object, String> teams = new HashMap<Object, String>();

        StandinPlayer(String name, Location location) {
            this.name = name;
            this.location = location;
        }

        // The UUID that an offline-mode server gives this name.
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public String getName() {
            return name;
        }

        public boolean isOnline() {
            return players.get(name) == this;
        }

        public World getWorld() {
            return location.getWorld();
        }

        public Location getLocation() {
            return location;
        }

        // Walks the line between the two players' eyes, 1.62 above their feet, in tenths of a block.
        public boolean hasLineOfSight(Entity other) {
            Location a = location;
            Location b = ((Player) other).getLocation();
            for (double i = 1, n = Math.ceil(Math.sqrt(a.distanceSquared(b)) * 10); i < n; i++) {
                if (blocks.contains(a.getWorld() + " " + (int) Math.floor(a.getX() + (b.getX() - a.getX()) * i / n)
                        + " " + (int) Math.floor(a.getY() + 1.62 + (b.getY() - a.getY()) * i / n)
                        + " " + (int) Math.floor(a.getZ() + (b.getZ() - a.getZ()) * i / n))) {
                    return false;
                }
            }
            return true;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        // Applies a team packet as the game client does: 0 creates the team, 2 changes it, 1 removes it.
        void receive(PacketContainer packet) {
            String team = packet.getStrings().read(0);
            int mode = packet.getIntegers().read(1);
            Collection<?> names = packet.getSpecificModifier(Collection.class).read(0);
            out.println("[" + name + "'s client] " + team + " mode " + mode + " nametag " + packet.getStrings().read(4) + " members " + names);
            nametags.put(team, mode == 1 ? null : packet.getStrings().read(4));
            // Names are added for every mode, though the game client adds them only for modes 0
            // and 3 and removes them for mode 4.
            for (Object member : names) {
                teams.put(member, team);
            }
        }

        public boolean draws(String other) {
            return !"never".equals(nametags.get(teams.get(other)));
        }
    }
}

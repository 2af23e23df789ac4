// Stand-in for the Minecraft server: loads the plugin through plugin.yml, runs its events, ticks, world and players, and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    public final StandInWorld world = new StandInWorld(this);
    public final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    public final JavaPlugin plugin;
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { System.out.println("[CONSOLE] " + stripColors(message)); }

        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    };

    /** Loads the plugin that plugin.yml names, with its data folder in pluginsFolder, and enables it. */
    public StandInServer(File pluginsFolder) throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), ((Map<String, ?>) description.get("commands")).keySet());
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); server.tick()) {
            try {
                server.run(line.trim());
            } catch (Exception e) {
                System.out.println("[CONSOLE] Bad line '" + line + "': " + e);
            }
        }
        server.plugin.onDisable();
    }

    /** Runs one console line (see README.md). */
    public void run(String line) throws InterruptedException {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "" -> { }
            case "set" -> world.set(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Material.valueOf(a[4]));
            case "join" -> {
                StandInPlayer p = new StandInPlayer(a[1], new Location(world, 0, 64, 0), new HashSet<>(Arrays.asList(a).subList(2, a.length)));
                players.put(a[1], p);
                callEvent(new PlayerJoinEvent(p));
            }
            case "move" -> {
                StandInPlayer p = player(a[1]);
                p.location = new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                callEvent(new PlayerMoveEvent(p));
            }
            case "break" -> {
                int x = Integer.parseInt(a[2]), y = Integer.parseInt(a[3]), z = Integer.parseInt(a[4]);
                callEvent(new BlockBreakEvent(world.getBlockAt(x, y, z), player(a[1])));
                // The block always becomes AIR after the handlers run, since nothing here can
                // cancel the break, unlike Bukkit's cancellable event.
                world.set(x, y, z, Material.AIR);
            }
            case "quit" -> {
                callEvent(new PlayerQuitEvent(player(a[1])));
                players.remove(a[1]).online = false;
            }
            case "as" -> dispatch(player(a[1]), Arrays.copyOfRange(a, 2, a.length));
            case "tick" -> {
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    Thread.sleep(50);
                    tick();
                }
            }
            default -> dispatch(console, a);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = players.get(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private void dispatch(CommandSender sender, String[] a) {
        PluginCommand command = plugin.getCommand(a[0]);
        if (command == null) sender.sendMessage("Unknown command: " + a[0]);
        else command.execute(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
    }

    static String stripColors(String message) { return message.replaceAll("§.", ""); }

    /** Runs every handler whose parameter takes the event. */
    public void callEvent(Object event) {
        for (Map.Entry<Method, Listener> h : handlers.entrySet()) {
            // No priorities or cancellation checks apply here, and a handler's exception stops the
            // loop as IllegalStateException, unlike Bukkit, which logs the failure and still calls
            // the other handlers.
            if (!h.getKey().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.getKey().invoke(h.getValue(), event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the tasks that are due on the next tick; tasks added meanwhile wait for a later one. */
    public void tick() {
        tick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > tick) continue;
            t.job.run();
            t.next += t.period;
            t.cancelled |= t.period <= 0;
        }
        tasks.removeIf(t -> t.cancelled);
    }

    private BukkitTask schedule(Runnable job, long delay, long period) {
        Task t = new Task(job, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 1, 0); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, period); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds only public methods, unlike Bukkit, which also registers non-public
        // handlers that the listener class declares.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) handlers.put(m, listener);
        }
    }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

    @Override
    public World getWorld(UUID uid) { return world.getUID().equals(uid) ? world : null; }

    /**
     * Looks up the exact, case-sensitive name only, unlike Bukkit, which falls back to the closest
     * online name starting with the given text.
     */
    @Override
    public Player getPlayer(String name) { return players.get(name); }

    private static final class Task implements BukkitTask {
        private final Runnable job;
        private final long period;
        private long next;
        private boolean cancelled;

        Task(Runnable job, long next, long period) {
            this.job = job;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }
    }
}

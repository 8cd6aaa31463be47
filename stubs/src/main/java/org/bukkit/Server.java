// Stand-in for the Bukkit API's Server and for the game server that hosts the plug-in: it loads
// the plug-in named by plugin.yml on the classpath, keeps one main thread that ticks 20 times a
// second, one worker thread for asynchronous tasks, and plays players from console lines (README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.block.Block;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager();
    final Map<String, Player> online = new ConcurrentHashMap<>();
    /** Names of ops, and "NAME PERMISSION" for each granted permission. */
    public final Set<String> ops = ConcurrentHashMap.newKeySet(), permissions = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicInteger pending = new AtomicInteger();
    private final CommandSender console = message -> System.out.println("[Console] " + message);
    private final JavaPlugin plugin;

    /** Loads the plug-in with its data folder under pluginsDir and enables it. */
    public Server(File pluginsDir) throws Exception {
        // Replaces any earlier server silently, unlike Bukkit.setServer, which throws once one is
        // set; each start and restart in the tests builds a new Server.
        Bukkit.server = this;
        plugin = JavaPlugin.load(pluginsDir);
        onMain(() -> plugin.setEnabled(true));
    }

    public PluginManager getPluginManager() { return pluginManager; }

    /**
     * Counts the delay in wall-clock time, 50 ms per tick, while Bukkit's scheduler counts server
     * ticks, which stretch when the main thread lags.
     */
    public void runLater(Runnable task, long ticks) { main.schedule(logged(task), ticks * 50, TimeUnit.MILLISECONDS); }

    /**
     * Tasks run one at a time on a single worker thread; Bukkit's scheduler runs asynchronous
     * tasks on a pool, so they can overlap.
     */
    public void runAsync(Runnable task) {
        pending.incrementAndGet();
        worker.execute(() -> {
            logged(task).run();
            pending.decrementAndGet();
        });
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        };
    }

    private void onMain(Runnable task) throws Exception { main.submit(logged(task)).get(); }

    /** Waits until the main thread has run what is due and no asynchronous task is left. */
    private void settle() throws Exception {
        onMain(() -> {});
        while (pending.get() > 0) Thread.sleep(5);
    }

    /** Carries out one console line (README) and returns when it and the tasks it started are done. */
    public void console(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        if (w[0].equals("stop")) {
            onMain(() -> plugin.setEnabled(false));
            settle();
            main.shutdown();
            worker.shutdown();
            return;
        }
        if (w[0].equals("wait")) Thread.sleep(Long.parseLong(w[1]) * 50);
        else onMain(() -> play(line.trim(), w));
        settle();
    }

    private void play(String line, String[] w) {
        Player player = online.get(w[0]);
        if (w[0].equals("join")) {
            player = new Player(w[1]);
            online.put(w[1], player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (w[0].equals("quit") && online.containsKey(w[1])) {
            online.get(w[1]).closeInventory();
            online.remove(w[1]);
        } else if (w[0].equals("op")) {
            ops.add(w[1]);
        } else if (w[0].equals("perm")) {
            permissions.add(w[1] + " " + w[2]);
        } else if (w[0].startsWith("/")) {
            command(console, line.substring(1));
        } else if (player == null || w.length < 2) {
            System.out.println("Unknown line or player not online: " + line);
        } else if (w[1].startsWith("/")) {
            command(player, line.substring(line.indexOf('/') + 1));
        } else if (w[1].equals("click")) {
            click(player, Integer.parseInt(w[2]), w.length > 3 ? Material.valueOf(w[3]) : null,
                    w.length > 4 ? Integer.parseInt(w[4]) : 1);
        } else if (w[1].equals("close")) {
            player.closeInventory();
        } else if (w[1].equals("use")) {
            pluginManager.callEvent(new PlayerInteractEvent(player, new Block(Material.valueOf(w[2]))));
        } else if (w[1].equals("look")) {
            Inventory inventory = player.getOpenInventory().getTopInventory();
            System.out.println(w[0] + " sees " + player.getOpenInventory().getTitle());
            for (int slot = 0, end; inventory != null && slot < inventory.getSize(); slot = end + 1) {
                ItemStack item = inventory.getItem(slot);
                for (end = slot; end + 1 < inventory.getSize() && Objects.equals(item, inventory.getItem(end + 1)); ) end++;
                if (item != null) System.out.println("  " + slot + (end > slot ? "-" + end : "") + ": " + item);
            }
        } else {
            System.out.println("Unknown line: " + line);
        }
    }

    private void command(CommandSender sender, String line) {
        if (!commandMap.dispatch(sender, line)) sender.sendMessage("Unknown command.");
    }

    private void click(Player player, int slot, Material material, int amount) {
        Inventory inventory = player.getOpenInventory().getTopInventory();
        if (inventory == null) return;
        InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && material != null) inventory.setItem(slot, new ItemStack(material, amount, (short) 0));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Server server = new Server(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.trim().isEmpty()) server.console(line);
        }
        server.console("stop");
        System.exit(0);
    }
}

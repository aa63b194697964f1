// Stand-in of the Bukkit server: the host. Started with java -jar from a folder that holds plugins/,
// it loads every plug-in jar there, then runs console lines from standard input until "stop" (the
// README lists them). Tests call load and line, the same methods.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final Logger LOGGER = Logger.getLogger("Server");
    final Map<String, Player> players = new LinkedHashMap<>();
    private final File root;
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    public final CommandSender console = new CommandSender("console");

    public Server(File root) {
        this.root = root;
        // Each new Server simply replaces the static one, whereas Bukkit.setServer refuses a
        // second server. The tests rely on this to start afresh each time.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        Server server = new Server(new File("."));
        File[] jars = Objects.requireNonNullElse(new File("plugins").listFiles((folder, name) -> name.endsWith(".jar")), new File[0]);
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                server.load(jar);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Could not load " + jar.getName(), ex);
            }
        }
        LOGGER.info("Ready: type a line, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    server.line(line).forEach(text -> System.out.println(ChatColor.stripColor(text)));
                }
            } catch (RuntimeException ex) {
                System.out.println("Error: " + ex);
            }
        }
    }

    /** Loads a plug-in from its jar or class folder as a server does: plugin.yml, data folder, onEnable. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jarOrFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrFolder.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(command -> commands.put(command.toLowerCase(Locale.ROOT), new Command(command)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, settings) -> permissionDefaults.put(permission, String.valueOf(settings.get("default"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), loader);
        LOGGER.info("Enabling " + name + " " + description.get("version"));
        // Only onEnable is called, right away. A Bukkit server calls onLoad first, and this host
        // never calls onDisable, not even on stop.
        plugin.onEnable();
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs one console line and returns what the host prints; messages are printed as they are sent. */
    public List<String> line(String line) {
        String[] words = line.trim().split(" +");
        List<String> out = new ArrayList<>();
        switch (words[0]) {
            // Joining fires no PlayerJoinEvent, unlike Bukkit, and a second join with the same
            // name replaces the player and their inventory. Quitting does fire PlayerQuitEvent.
            case "join" -> players.put(words[1], new Player(words[1], new Location(world, 0.5, 64, 0.5, 0, 0), permissionDefaults));
            case "quit" -> pluginManager.callEvent(new PlayerQuitEvent(players.remove(player(words[1]).getName())));
            case "op" -> player(words[1]).setOp(true);
            case "tp" -> player(words[1]).teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Float.parseFloat(words[5]), Float.parseFloat(words[6])));
            case "fill" -> {
                int[] box = box(words);
                Material material = Material.matchMaterial(words[7]);
                if (material == null) {
                    throw new IllegalArgumentException("Unknown material: " + words[7]);
                }
                for (int x = box[0]; x <= box[3]; x++) {
                    for (int y = box[1]; y <= box[4]; y++) {
                        for (int z = box[2]; z <= box[5]; z++) {
                            world.setType(x, y, z, material);
                        }
                    }
                }
            }
            case "hold" -> player(words[1]).getInventory().setHeldItemSlot(Math.floorMod(Integer.parseInt(words[2]), 9));
            case "as" -> dispatch(player(words[1]), line.trim().split(" +", 3)[2]);
            case "tab" -> out.addAll(tab(words[1].equals("console") ? console : player(words[1]), line.stripLeading().split(" +", 3)[2]));
            case "mine" -> out.add(mine(player(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                    Integer.parseInt(words[4]), words.length > 5 ? BlockFace.valueOf(words[5].toUpperCase(Locale.ROOT)) : null));
            case "show" -> {
                int[] box = box(words);
                for (int y = box[4]; y >= box[1]; y--) {
                    for (int z = box[2]; z <= box[5]; z++) {
                        StringBuilder row = new StringBuilder("y=" + y + " z=" + z + " ");
                        for (int x = box[0]; x <= box[3]; x++) {
                            Material type = world.getType(x, y, z);
                            row.append(type.isAir() ? '.' : type.name().charAt(0));
                        }
                        out.add(row.toString());
                    }
                }
            }
            case "inv" -> {
                PlayerInventory inventory = player(words[1]).getInventory();
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    if (inventory.getItem(slot) != null) {
                        out.add((slot == inventory.getHeldItemSlot() ? "*" : " ") + slot + " " + inventory.getItem(slot));
                    }
                }
            }
            case "drops" -> {
                Map<Material, Integer> counts = new TreeMap<>();
                world.drops.forEach(item -> counts.merge(item.getType(), 1, Integer::sum));
                counts.forEach((material, count) -> out.add(material + " x" + count));
            }
            default -> dispatch(console, line.trim());
        }
        return out;
    }

    private void dispatch(CommandSender sender, String text) {
        String[] words = text.replaceFirst("^/", "").split(" +");
        Command command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private List<String> tab(CommandSender sender, String text) {
        String[] words = text.replaceFirst("^/", "").split(" ", -1);
        Command command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A left click on the face first, when one is given; then the break event, and the break unless cancelled. */
    private String mine(Player player, int x, int y, int z, BlockFace face) {
        Block block = world.getBlockAt(x, y, z);
        Material type = block.getType();
        if (type.isAir()) {
            return "There is only air at " + x + " " + y + " " + z + ".";
        }
        if (face != null) {
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, block, face));
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return "The break of " + type + " at " + x + " " + y + " " + z + " was cancelled.";
        }
        block.breakNaturally(player.getInventory().getItemInMainHand());
        return player.getName() + " broke " + type + " at " + x + " " + y + " " + z + ".";
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online.");
        }
        return player;
    }

    /** The box of a fill or show line as min x, y, z then max x, y, z. */
    private static int[] box(String[] words) {
        int[] box = new int[6];
        for (int axis = 0; axis < 3; axis++) {
            int a = Integer.parseInt(words[1 + axis]);
            int b = Integer.parseInt(words[4 + axis]);
            box[axis] = Math.min(a, b);
            box[3 + axis] = Math.max(a, b);
        }
        return box;
    }
}

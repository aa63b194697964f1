/*
 * Bootstraps the plugin: writes config defaults, creates the two data keys, loads a settings
 * snapshot and registers the listener and the command. A LanvaLix is a golden pickaxe carrying a
 * byte marker of 1 under one key and its area size under another. Every size that is read or
 * written passes through normalizeSize, so stored values are held to the current min and max.
 * LanvaLixSettings.from reads the config once per reload and clamps or repairs its values.
 */
package de.lanvalix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Marks LanvaLix items with persistent-data tags and owns the current settings snapshot, which
 * reloadSettings replaces.
 */
public class LanvaLixPlugin extends JavaPlugin {
    private NamespacedKey lanvaLixKey;
    private NamespacedKey sizeKey;
    private LanvaLixSettings settings;

    @Override
    public void onEnable() {
        // Writes the bundled config only if none exists; copyDefaults plus saveConfig then add any
        // missing default keys to an existing file.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();

        // The keys must exist before reloadSettings and before any item check, because isLanvaLix
        // and the size accessors read them.
        this.lanvaLixKey = new NamespacedKey(this, "flat_pick");
        this.sizeKey = new NamespacedKey(this, "flat_pick_size");
        reloadSettings();

        getServer().getPluginManager().registerEvents(new LanvaLixListener(this), this);
        LanvaLixCommand commandExecutor = new LanvaLixCommand(this);
        // getCommand returns null for a command the plugin description does not declare.
        getCommand("lanvalix").setExecutor(commandExecutor);
        getCommand("lanvalix").setTabCompleter(commandExecutor);

        getLogger().info("LanvaLix enabled!");
        getLogger().info("Use /lanvalix give to create the golden flat mining pickaxe.");
    }

    public void reloadSettings() {
        // The config is reread first, because from reads through getConfig.
        reloadConfig();
        this.settings = LanvaLixSettings.from(this);
    }

    public ItemStack createLanvaLix() {
        ItemStack item = new ItemStack(Material.GOLDEN_PICKAXE);
        ItemMeta meta = item.getItemMeta();
        applyLanvaLixMeta(meta, settings.defaultSize());
        item.setItemMeta(meta);
        return item;
    }

    public boolean isLanvaLix(ItemStack item) {
        if (item == null || item.getType() != Material.GOLDEN_PICKAXE || !item.hasItemMeta()) {
            return false;
        }

        // The item type and this tag together identify a LanvaLix. Display name and lore are
        // cosmetic and play no part in the check.
        Byte value = item.getItemMeta().getPersistentDataContainer().get(lanvaLixKey, PersistentDataType.BYTE);
        // Unboxes the stored Byte; any value other than 1 is treated as not a LanvaLix.
        return value != null && value == (byte) 1;
    }

    public int getLanvaLixSize(ItemStack item) {
        if (!isLanvaLix(item)) {
            // Non-LanvaLix items get the default size instead of an error.
            return settings.defaultSize();
        }

        Integer size = item.getItemMeta().getPersistentDataContainer().get(sizeKey, PersistentDataType.INTEGER);
        // A stored size is normalized on every read, so after lowering max-size an item tagged 15
        // reads as the new maximum while its tag keeps 15 until the next write.
        return settings.normalizeSize(size != null ? size : settings.defaultSize());
    }

    public boolean setLanvaLixSize(ItemStack item, int size) {
        if (!isLanvaLix(item)) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        // Name and lore are rebuilt along with the tag, so the size placeholder always matches the
        // stored value.
        applyLanvaLixMeta(meta, settings.normalizeSize(size));
        item.setItemMeta(meta);
        return true;
    }

    public int increaseLanvaLixSize(ItemStack item) {
        // A size of 2 jumps to 3 so the area gets a center; larger sizes grow by 2, 3 to 5, and at
        // a maximum of 15 stay 15 after normalizing.
        int nextSize = getLanvaLixSize(item) < 3
                ? 3
                : getLanvaLixSize(item) + 2;
        nextSize = settings.normalizeSize(nextSize);
        setLanvaLixSize(item, nextSize);
        return nextSize;
    }

    public int decreaseLanvaLixSize(ItemStack item) {
        // Sizes of 3 or less drop to the minimum, 3 to 2 by default; larger ones shrink by 2, 7 to
        // 5.
        int nextSize = getLanvaLixSize(item) <= 3
                ? settings.minSize()
                : getLanvaLixSize(item) - 2;
        nextSize = settings.normalizeSize(nextSize);
        setLanvaLixSize(item, nextSize);
        return nextSize;
    }

    public LanvaLixSettings getSettings() {
        return settings;
    }

    private void applyLanvaLixMeta(ItemMeta meta, int size) {
        meta.setDisplayName(color(settings.itemName(), size));
        meta.setLore(color(settings.itemLore(), size));
        meta.setUnbreakable(settings.itemUnbreakable());
        meta.getPersistentDataContainer().set(lanvaLixKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(sizeKey, PersistentDataType.INTEGER, size);
    }

    private static String color(String text, int size) {
        // The placeholder is filled before & color codes are translated.
        return color(text.replace("%size%", Integer.toString(size)));
    }

    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    private static List<String> color(List<String> lines, int size) {
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            result.add(color(line, size));
        }
        return result;
    }

    public record LanvaLixSettings(
            int minSize,
            int defaultSize,
            int maxSize,
            boolean keepFloor,
            double downwardMinPitch,
            boolean skipLiquids,
            boolean skipContainers,
            Set<Material> deniedBlocks,
            String itemName,
            List<String> itemLore,
            boolean itemUnbreakable
    ) {
        public static LanvaLixSettings from(LanvaLixPlugin plugin) {
            // minSize is at least 2 and maxSize odd and at least 3: a max of 10 becomes 11, a max
            // of 1 becomes 3.
            int minSize = Math.max(2, plugin.getConfig().getInt("mining.min-size", 2));
            int maxSize = oddAtLeast(plugin.getConfig().getInt("mining.max-size", 15), 3);
            if (maxSize < minSize) {
                // A minimum above the maximum lifts the maximum to the minimum rounded up to odd:
                // min 20 gives max 21.
                maxSize = oddAtLeast(minSize, 3);
            }
            // The default is held within bounds: a configured 4 becomes 5.
            int defaultSize = normalizeSize(plugin.getConfig().getInt("mining.default-size", 3), minSize, maxSize);
            Set<Material> deniedBlocks = new HashSet<>();
            for (String materialName : plugin.getConfig().getStringList("mining.denied-blocks")) {
                Material material = Material.matchMaterial(materialName);
                // Unknown names are logged and skipped, so one typo does not stop the rest of the
                // list.
                if (material == null) {
                    plugin.getLogger().warning("Unknown material in mining.denied-blocks: " + materialName);
                    continue;
                }
                deniedBlocks.add(material);
            }

            String itemName = plugin.getConfig().getString("item.name", "&6Goldene Flachspitzhacke &7[%size%x%size%]");
            List<String> itemLore = new ArrayList<>(plugin.getConfig().getStringList("item.lore"));
            // The placeholder is appended so the name always shows the size.
            if (!itemName.contains("%size%")) {
                itemName = itemName + " &7[%size%x%size%]";
            }
            if (itemLore.stream().noneMatch(line -> line.contains("%size%"))) {
                // Inserted as the first lore line when no line carries the placeholder, including
                // when the lore list is empty.
                itemLore.add(0, "&7Aktueller Bereich: &e%size%x%size%");
            }

            return new LanvaLixSettings(
                    minSize,
                    defaultSize,
                    maxSize,
                    plugin.getConfig().getBoolean("mining.keep-floor", true),
                    clamp(plugin.getConfig().getDouble("mining.downward-min-pitch", 45.0), 0.0, 90.0),
                    plugin.getConfig().getBoolean("mining.skip-liquids", true),
                    plugin.getConfig().getBoolean("mining.skip-containers", true),
                    deniedBlocks,
                    itemName,
                    itemLore,
                    plugin.getConfig().getBoolean("item.unbreakable", true)
            );
        }

        public int normalizeSize(int size) {
            return normalizeSize(size, minSize, maxSize);
        }

        // Sizes above the minimum are rounded up to odd values so the area has a center block
        private static int normalizeSize(int size, int minSize, int maxSize) {
            // With min 2 and max 15: 0 and 2 give 2, 4 gives 5, 16 gives 17, capped to 15. A size
            // at or below an even minimum returns that even minimum.
            if (size <= minSize) {
                return minSize;
            }
            if (size < 3) {
                return minSize;
            }

            int result = size;
            if (result % 2 == 0) {
                result++;
            }
            return Math.min(result, maxSize);
        }

        private static int oddAtLeast(int value, int fallback) {
            // Raises to the fallback, then to odd: 14 gives 15, 2 with fallback 3 gives 3.
            int result = value >= fallback ? value : fallback;
            if (result % 2 == 0) {
                result++;
            }
            return result;
        }

        private static double clamp(double value, double min, double max) {
            if (value < min) {
                return min;
            }
            if (value > max) {
                return max;
            }
            return value;
        }
    }
}

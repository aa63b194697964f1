/*
 * Parses /lanvalix arguments and routes each subcommand to a private helper, which calls back into
 * LanvaLixPlugin to create items, read or write an item's stored size, or reload settings. The
 * size commands share requirePlayerWithLanvaLix, which checks the sender, the lanvalix.use
 * permission and the held item before anything changes. Give picks its target and the index of its
 * amount argument from the shape of the arguments, then creates one item per unit. Tab completion
 * filters fixed words, online player names and sample numbers by the typed prefix.
 */
package de.lanvalix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /lanvalix and its tab completion. Unknown subcommands fall back to the help text, and
 * onCommand always returns true so Bukkit never prints the usage line itself.
 */
public class LanvaLixCommand implements CommandExecutor, TabCompleter {
    private final LanvaLixPlugin plugin;

    public LanvaLixCommand(LanvaLixPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The length check comes first, so every later branch can read args[0] without bounds
        // trouble; all matching ignores case.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }

        if (args[0].equalsIgnoreCase("+") || args[0].equalsIgnoreCase("plus")) {
            changeSize(sender, true);
            return true;
        }

        if (args[0].equalsIgnoreCase("-") || args[0].equalsIgnoreCase("minus")) {
            changeSize(sender, false);
            return true;
        }

        if (args[0].equalsIgnoreCase("size")) {
            showOrSetSize(sender, args);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            // Reload needs lanvalix.admin, unlike the item subcommands, because it replaces the
            // settings snapshot for every player; items keep their stored size, but reads
            // normalize it against the new bounds.
            if (!sender.hasPermission("lanvalix.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to reload LanvaLix.");
                return true;
            }
            plugin.reloadSettings();
            sender.sendMessage(ChatColor.GREEN + "LanvaLix reloaded.");
            return true;
        }

        if (args[0].equalsIgnoreCase("give")) {
            giveLanvaLix(sender, args);
            return true;
        }

        sendHelp(sender, label);
        return true;
    }

    private void changeSize(CommandSender sender, boolean increase) {
        Player player = requirePlayerWithLanvaLix(sender);
        if (player == null) {
            return;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        // Both plugin methods normalize the new size and write it onto the held item before
        // returning it, so the message shows the value actually stored.
        int newSize = increase ? plugin.increaseLanvaLixSize(item) : plugin.decreaseLanvaLixSize(item);
        player.sendMessage(ChatColor.GOLD + "LanvaLix area: " + ChatColor.YELLOW + newSize + "x" + newSize);
    }

    /**
     * With no second argument this only shows the size. Otherwise the number is clamped and
     * rounded up to odd, so "/lanvalix size 4" sets 5x5 and "size 99" sets the configured maximum.
     */
    private void showOrSetSize(CommandSender sender, String[] args) {
        Player player = requirePlayerWithLanvaLix(sender);
        if (player == null) {
            return;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        // Only "size" was given, so the current size is read and nothing is written.
        if (args.length == 1) {
            int size = plugin.getLanvaLixSize(item);
            player.sendMessage(ChatColor.GOLD + "LanvaLix area: " + ChatColor.YELLOW + size + "x" + size);
            return;
        }

        int requestedSize;
        try {
            // Negative numbers parse here and are raised to the minimum by normalizeSize, so "size
            // -5" gives the configured minimum; text or values beyond int range are rejected.
            requestedSize = Integer.parseInt(args[1]);
        } catch (NumberFormatException ex) {
            player.sendMessage(ChatColor.RED + "Size must be a number.");
            return;
        }

        // setLanvaLixSize normalizes again, which changes nothing because normalizing an already
        // normalized size returns it unchanged.
        int normalized = plugin.getSettings().normalizeSize(requestedSize);
        plugin.setLanvaLixSize(item, normalized);
        player.sendMessage(ChatColor.GOLD + "LanvaLix area: " + ChatColor.YELLOW + normalized + "x" + normalized);
    }

    /**
     * Which branch runs depends on the shape of the arguments. "give 5" from a player gives to
     * self and needs lanvalix.use. "give Name [n]" needs lanvalix.admin. A bare "give" is only
     * allowed for players.
     */
    private void giveLanvaLix(CommandSender sender, String[] args) {
        Player target;
        int amountArgIndex;

        // A numeric second argument from a player means "give myself <amount>"
        if (args.length >= 2 && isNumber(args[1]) && sender instanceof Player self) {
            if (!sender.hasPermission("lanvalix.use")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use LanvaLix.");
                return;
            }
            target = self;
            amountArgIndex = 1;
        } else if (args.length >= 2) {
            if (!sender.hasPermission("lanvalix.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to give LanvaLix items to other players.");
                return;
            }
            // Only online players are found; null means no online player has that exact name.
            target = Bukkit.getPlayerExact(args[1]);
            amountArgIndex = 2;
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found: " + args[1]);
                return;
            }
        } else {
            // The pattern variable self stays in scope after this negated check returns, because
            // the branch body always exits.
            if (!(sender instanceof Player self)) {
                sender.sendMessage(ChatColor.RED + "Console usage: /lanvalix give <player> [amount]");
                return;
            }
            if (!sender.hasPermission("lanvalix.use")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use LanvaLix.");
                return;
            }
            target = self;
            amountArgIndex = 1;
        }

        int amount = 1;
        if (args.length > amountArgIndex) {
            try {
                // The amount is clamped to 1 through 64, so "give 0" gives 1 and "give 100" gives
                // 64; a NumberFormatException here can only come from the name branch, since the
                // self branch already passed isNumber.
                amount = Math.max(1, Math.min(64, Integer.parseInt(args[amountArgIndex])));
            } catch (NumberFormatException ex) {
                sender.sendMessage(ChatColor.RED + "Amount must be a number between 1 and 64.");
                return;
            }
        }

        for (int i = 0; i < amount; i++) {
            // A fresh item is built per unit with the current default size. addItem returns the
            // stacks that did not fit, and each is dropped at the target's feet, so a full
            // inventory still receives every item.
            ItemStack lanvaLix = plugin.createLanvaLix();
            target.getInventory().addItem(lanvaLix).values().forEach(leftover ->
                    target.getWorld().dropItemNaturally(target.getLocation(), leftover));
        }

        sender.sendMessage(ChatColor.GREEN + "Gave " + amount + " LanvaLix item(s) to " + target.getName() + ".");
        // The target gets its own notice only when someone else gave the items.
        if (!sender.equals(target)) {
            target.sendMessage(ChatColor.GOLD + "You received a Goldene Flachspitzhacke.");
        }
    }

    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.GOLD + "LanvaLix");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " give [player] [amount]" + ChatColor.GRAY + " - Give the special pickaxe");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " +" + ChatColor.GRAY + " - Increase your pickaxe area");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " -" + ChatColor.GRAY + " - Decrease your pickaxe area");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " size [number]" + ChatColor.GRAY + " - Show or set your pickaxe area");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " reload" + ChatColor.GRAY + " - Reload configuration");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();
        // With one argument the fixed subcommand words are offered; "plus" and "minus" are
        // accepted by onCommand but never suggested.
        if (args.length == 1) {
            addIfStartsWith(suggestions, "give", args[0]);
            addIfStartsWith(suggestions, "+", args[0]);
            addIfStartsWith(suggestions, "-", args[0]);
            addIfStartsWith(suggestions, "size", args[0]);
            addIfStartsWith(suggestions, "reload", args[0]);
            addIfStartsWith(suggestions, "help", args[0]);
            return suggestions;
        }

        // Only player names are offered for the second give argument, even though a player may
        // type an amount there instead.
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                addIfStartsWith(suggestions, player.getName(), args[1]);
            }
            return suggestions;
        }

        // This branch has no return of its own; the size check below cannot match when args[0] is
        // give, so control reaches the final return with these suggestions.
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            addIfStartsWith(suggestions, "1", args[2]);
            addIfStartsWith(suggestions, "8", args[2]);
            addIfStartsWith(suggestions, "16", args[2]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("size")) {
            // The suggested sizes are only hints; whatever is typed is normalized, so an entry
            // above the configured maximum is cut down to it.
            for (String size : List.of("2", "3", "5", "7", "9", "11", "13", "15")) {
                addIfStartsWith(suggestions, size, args[1]);
            }
        }
        return suggestions;
    }

    /**
     * Returns null after telling the sender why, when the sender is not a player, lacks
     * lanvalix.use, or is not holding a LanvaLix in the main hand. Callers must stop on null.
     */
    private Player requirePlayerWithLanvaLix(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can change a LanvaLix item.");
            return null;
        }

        if (!player.hasPermission("lanvalix.use")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use LanvaLix.");
            return null;
        }

        if (!plugin.isLanvaLix(player.getInventory().getItemInMainHand())) {
            player.sendMessage(ChatColor.RED + "Hold a LanvaLix in your main hand first.");
            return null;
        }

        return player;
    }

    private static void addIfStartsWith(List<String> suggestions, String value, String prefix) {
        // Both sides are lowercased, so matching ignores case, and an empty prefix matches every
        // value, listing all options before anything is typed.
        if (value.toLowerCase().startsWith(prefix.toLowerCase())) {
            suggestions.add(value);
        }
    }

    /**
     * True only for strings Integer.parseInt accepts, so decimals, blanks and numbers outside int
     * range return false.
     */
    private static boolean isNumber(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}

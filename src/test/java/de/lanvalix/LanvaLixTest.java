/*
 * Runs the LanvaLix plug-in end to end. Each test gets a fresh temp folder and, through start, a
 * new Server that loads the compiled plug-in and lets Steve join. Tests then drive it only through
 * host lines such as "as", "tab", "fill", "mine", "show", "inv" and "drops". They assert either on
 * the lines the host returns or on the last message a sender received. start must run before run
 * or last, because both use the server field; a config test writes config.yml before start, or
 * rewrites it before a reload.
 */
package de.lanvalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in into the stand-in server as it loads a jar, and acts through console lines. */
class LanvaLixTest {
    /**
     * JUnit gives each test a new empty folder. The tests expect the plug-in's data folder at
     * plugins/LanvaLix beneath it, which writeConfig and the first test rely on.
     */
    @TempDir
    File root;
    Server server;
    JavaPlugin plugin;

    /** Starts the server, with this config.yml in the data folder when one is given, and lets Steve join. */
    Player start(String config) throws Exception {
        if (config != null) {
            writeConfig(config);
        }
        // The config is written before this point because load runs onEnable at once, so the file
        // must exist when the plug-in reads it. The new Server also becomes the one that Bukkit's
        // static calls such as getPlayerExact reach.
        server = new Server(root);
        // Loads from the build's classes folder, so the code must be compiled first; plugin.yml is
        // looked up there.
        plugin = server.load(new File("target/classes"));
        server.line("join Steve");
        return Bukkit.getPlayerExact("Steve");
    }

    Path writeConfig(String config) throws Exception {
        // The temp root starts empty, so the data folder has to be created before the file can be
        // written.
        Path file = root.toPath().resolve("plugins/LanvaLix/config.yml");
        Files.createDirectories(file.getParent());
        return Files.writeString(file, config);
    }

    List<String> run(String... lines) {
        // Collects only what the host returns (inv, show, tab, mine and drops lines). Messages to
        // players or the console stay in their message lists, which is what last reads.
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.line(line));
        }
        return out;
    }

    static String last(CommandSender sender) {
        // Throws IndexOutOfBoundsException when the sender has received no message yet.
        return ChatColor.stripColor(sender.messages.get(sender.messages.size() - 1));
    }

    @Test
    void enableWritesEveryDefaultKeyAndKeepsSetValues() throws Exception {
        // Only max-size is set here. After enable the file must still say 9 for it and also hold
        // every other default key.
        start("mining:\n  max-size: 9\n");
        String config = Files.readString(root.toPath().resolve("plugins/LanvaLix/config.yml"));
        for (String line : List.of("min-size: 2", "default-size: 3", "max-size: 9", "keep-floor: true",
                "downward-min-pitch: 45.0", "skip-liquids: true", "skip-containers: true", "- BEDROCK",
                "name: '&6Goldene Flachspitzhacke &7[%size%x%size%]'", "- '&7Aktueller Bereich: &e%size%x%size%'",
                "unbreakable: true")) {
            assertTrue(config.contains(line), line);
        }
    }

    @Test
    void giveToSelfAndByAnOpToOthers() throws Exception {
        Player steve = start(null);
        run("join Alex", "as Steve lanvalix give");
        assertEquals("Gave 1 LanvaLix item(s) to Steve.", last(steve));
        assertEquals(List.of("*0 GOLDEN_PICKAXE \"Goldene Flachspitzhacke [3x3]\" [Aktueller Bereich: 3x3] unbreakable"),
                run("inv Steve").stream().map(ChatColor::stripColor).toList());
        run("as Steve lanvalix give Alex");
        assertEquals("You do not have permission to give LanvaLix items to other players.", last(steve));
        run("op Steve", "as Steve lanvalix give Alex 0");
        assertEquals("You received a Goldene Flachspitzhacke.", last(Bukkit.getPlayerExact("Alex")));
        run("as Steve lanvalix give Alex 500");
        assertEquals("Gave 64 LanvaLix item(s) to Alex.", last(steve));
        // Amount 0 still gives one pick and 500 is capped at 64. That makes 1 + 64 = 65
        // unstackable picks: 36 fill Alex's slots and the other 29 land in the world's drops.
        assertEquals(36, run("inv Alex").size());
        assertEquals(List.of("GOLDEN_PICKAXE x29"), run("drops"));
    }

    @Test
    void giveRefusesWhatItCannotDo() throws Exception {
        start(null);
        run("lanvalix give");
        assertEquals("Console usage: /lanvalix give <player> [amount]", last(server.console));
        run("lanvalix give Nobody");
        assertEquals("Player not found: Nobody", last(server.console));
        run("lanvalix give Steve x");
        // A non-number is refused outright, while numbers out of range are clamped, as the
        // previous test shows; nothing is given here.
        assertEquals("Amount must be a number between 1 and 64.", last(server.console));
        assertEquals(List.of(), run("inv Steve"));
    }

    @Test
    void plusMinusAndSizeChangeTheHeldPick() throws Exception {
        Player steve = start(null);
        run("as Steve lanvalix +");
        assertEquals("Hold a LanvaLix in your main hand first.", last(steve));
        run("lanvalix -");
        assertEquals("Only players can change a LanvaLix item.", last(server.console));
        run("as Steve lanvalix give");
        List<String> sizes = new ArrayList<>();
        // Starting from the default 3: + gives 5, - gives 3, minus gives 2 (the minimum), - stays
        // at 2, size 4 becomes 5, size 99 is capped at 15, plus stays at 15, and size alone
        // reports the current 15.
        for (String change : List.of("+", "-", "minus", "-", "size 4", "size 99", "plus", "size")) {
            run("as Steve lanvalix " + change);
            sizes.add(last(steve).replace("LanvaLix area: ", ""));
        }
        assertEquals(List.of("5x5", "3x3", "2x2", "2x2", "5x5", "15x15", "15x15", "15x15"), sizes);
        run("as Steve lanvalix size x");
        assertEquals("Size must be a number.", last(steve));
        // The size is kept on the item itself, so its name in slot 0 now shows 15x15.
        assertTrue(run("inv Steve").get(0).contains("[15x15]"));
    }

    @Test
    void reloadNeedsAdminAndReadsTheChangedConfig() throws Exception {
        Player steve = start(null);
        run("as Steve lanvalix give");
        // The lower max takes effect only after a successful reload, so until then size 99 still
        // gives 15.
        writeConfig("mining:\n  max-size: 5\n");
        run("as Steve lanvalix reload");
        assertEquals("You do not have permission to reload LanvaLix.", last(steve));
        run("as Steve lanvalix size 99");
        assertEquals("LanvaLix area: 15x15", last(steve));
        run("op Steve", "as Steve lanvalix reload");
        assertEquals("LanvaLix reloaded.", last(steve));
        run("as Steve lanvalix size 99");
        assertEquals("LanvaLix area: 5x5", last(steve));
    }

    @Test
    void helpForNoArgumentAndUnknownSubcommand() throws Exception {
        Player steve = start(null);
        run("as Steve lanvalix", "as Steve lanvalix what");
        // The bare command and an unknown subcommand both send the same six help lines, 6 + 6 =
        // 12.
        assertEquals(12, steve.messages.size());
        assertEquals(steve.messages.subList(0, 6), steve.messages.subList(6, 12));
        assertEquals("LanvaLix", ChatColor.stripColor(steve.messages.get(0)));
    }

    @Test
    void tabCompletesSubcommandsPlayersAmountsAndSizes() throws Exception {
        start(null);
        run("join Alex");
        assertEquals(List.of("give"), run("tab Steve lanvalix G"));
        // The trailing space leaves an empty last argument because tab splits with limit -1. So
        // every online player is offered, in join order.
        assertEquals(List.of("Steve", "Alex"), run("tab console lanvalix give "));
        // Matching ignores case: "a" finds Alex.
        assertEquals(List.of("Alex"), run("tab console lanvalix give a"));
        assertEquals(List.of("1", "16"), run("tab Steve lanvalix give Alex 1"));
        // Among sizes starting with 1, only the odd ones up to the max of 15 are offered, so 10,
        // 12 and 14 are absent.
        assertEquals(List.of("11", "13", "15"), run("tab Steve lanvalix size 1"));
    }

    @Test
    void wallLiesAcrossTheViewFromFootLevel() throws Exception {
        start(null);
        // Steve stands at 0.5 64 0.5 with yaw 0 and pitch 0, so he looks toward +z at the wall at
        // z=3 and clicks its NORTH face. The 3x3 area then runs from his feet at y=64 up to y=66.
        run("lanvalix give Steve", "fill -2 63 3 2 67 3 STONE", "mine Steve 0 64 3 NORTH");
        assertEquals(List.of("y=67 z=3 SSSSS", "y=66 z=3 S...S", "y=65 z=3 S...S", "y=64 z=3 S...S", "y=63 z=3 SSSSS"),
                run("show -2 63 3 2 67 3"));
        // The block at y=63 lies below Steve's feet, and its whole break is cancelled, not just
        // the area around it.
        assertTrue(run("mine Steve 0 63 3 NORTH").get(0).endsWith("was cancelled."));
        // Yaw -90 turns the view to +x. Clicking the middle row at y=65 still clears y=64 to 66,
        // so each wall gives 9 stones: 9 + 9 = 18.
        run("tp Steve 0.5 64 0.5 -90 0", "fill 3 64 -2 3 66 2 STONE", "mine Steve 3 65 0 WEST");
        assertEquals(List.of("STONE x18"), run("drops"));
    }

    @Test
    void floorIsMinedWhenLookingDownOnTheTopFace() throws Exception {
        start(null);
        // No face is passed, so no left-click event fires. From the eyes at y=66.62 with pitch 60,
        // the view drops 1.62 after about 1.87 blocks, reaching the top of y=64 near z=1.43, which
        // is the clicked block; the 3x3 around it is cleared.
        run("lanvalix give Steve", "fill -2 64 -1 2 64 3 STONE", "tp Steve 0.5 65 0.5 0 60", "mine Steve 0 64 1");
        assertEquals(List.of("y=64 z=-1 SSSSS", "y=64 z=0 S...S", "y=64 z=1 S...S", "y=64 z=2 S...S", "y=64 z=3 SSSSS"),
                run("show -2 64 -1 2 64 3"));
        // Pitch 30 is below the default downward-min-pitch of 45.0, and the test expects the break
        // of the block under Steve's feet at y=64 to be cancelled.
        run("tp Steve 0.5 65 0.5 0 30");
        assertTrue(run("mine Steve 0 64 3 UP").get(0).endsWith("was cancelled."));
    }

    @Test
    void liquidsContainersDeniedAndVetoedBlocksStay() throws Exception {
        start(null);
        // This listener vetoes any break at x=-1, y=64. The stone there must survive, so the
        // plug-in is expected to honour a cancel on each extra block it breaks.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onBlockBreak(BlockBreakEvent event) {
                event.setCancelled(event.getBlock().getX() == -1 && event.getBlock().getY() == 64);
            }
        }, plugin);
        run("lanvalix give Steve", "fill -1 64 3 1 66 3 STONE", "fill 1 65 3 1 65 3 WATER", "fill -1 66 3 -1 66 3 CHEST",
                "fill 0 66 3 0 66 3 BEDROCK", "mine Steve 0 65 3 NORTH");
        // Top row: the chest (a container) and the bedrock (denied) stay, and the stone is mined.
        // Middle row: only the water stays. Bottom row: only the vetoed stone stays. Every other
        // stone, including the clicked one, is gone.
        assertEquals(List.of("y=66 z=3 CB.", "y=65 z=3 ..W", "y=64 z=3 S.."), run("show -1 64 3 1 66 3"));
    }

    @Test
    void settingsAreNormalisedAndUnknownMaterialsWarned() throws Exception {
        List<String> warnings = new ArrayList<>();
        Logger logger = Logger.getLogger("LanvaLix");
        // The handler goes on before start, because the warning is logged while onEnable reads the
        // config.
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                warnings.add(record.getLevel() + " " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Player steve = start("mining:\n  min-size: 1\n  default-size: 4\n  max-size: 8\n  denied-blocks: [NOPE]\n"
                + "item:\n  name: Pick\n  lore: [Gold]\n");
        run("as Steve lanvalix give");
        // A default of 4 shows as 5. The size line comes before the configured Gold lore, and the
        // name gets the size suffix even though "Pick" has no placeholder.
        assertEquals("*0 GOLDEN_PICKAXE \"Pick [5x5]\" [Aktueller Bereich: 5x5, Gold] unbreakable",
                ChatColor.stripColor(run("inv Steve").get(0)));
        run("as Steve lanvalix size 99");
        // A max of 8 behaves as 9, and below, a min of 1 behaves as 2.
        assertEquals("LanvaLix area: 9x9", last(steve));
        run("as Steve lanvalix size 1");
        assertEquals("LanvaLix area: 2x2", last(steve));
        assertTrue(warnings.contains("WARNING Unknown material in mining.denied-blocks: NOPE"));
    }

    @Test
    void maximumBelowMinimumIsRaised() throws Exception {
        Player steve = start("mining:\n  min-size: 7\n  max-size: 5\n");
        run("as Steve lanvalix give", "as Steve lanvalix size 99");
        // With min 7 above max 5, the cap is raised to 7, so size 99 gives 7x7.
        assertEquals("LanvaLix area: 7x7", last(steve));
    }
}

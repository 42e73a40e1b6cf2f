/*
 * Drives the plugin's console and player commands end to end and checks both the exact lines sent
 * back and what is saved in items.yml and config.yml under plugins/SmpRules. Each test starts from
 * the default state, which these assertions show holds a one-Mace crafting limit and 3000-block
 * borders in all three dimensions. items() rereads the file after each command, so a change kept
 * only in memory fails the checks.
 */
package me.zalravo.smprules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SmpRulesCommandTest extends ServerTestBase {

    private YamlConfiguration items() {
        // Loads a fresh copy on each call, and a missing key gives back the default passed to the
        // getter, which is how -1 and null mark an absent value below.
        return YamlConfiguration.loadConfiguration(dir.resolve("plugins/SmpRules/items.yml").toFile());
    }

    // Job 2.
    @Test
    void helpForNoArgumentHelpAndUnknownSubcommand() {
        List<String> help = console("smprules");
        assertEquals("SmpRules item limitations:", help.get(0));
        // Eleven lines, the heading plus ten more, so adding or removing a help line breaks this
        // count.
        assertEquals(11, help.size());
        assertEquals(help, console("smprules help"));
        List<String> unknown = console("smprules fly");
        assertEquals("Unknown subcommand 'fly'.", unknown.get(0));
        // An unknown subcommand prints its error line and then the whole help unchanged.
        assertEquals(help, unknown.subList(1, unknown.size()));
    }

    // Jobs 2, 14 and 15 (plugin.yml permissions).
    @Test
    void onlyOpsMayRunSmprulesAndDimensionButEveryoneMace() {
        Player player = server.join("Steve");
        // A player who has only joined is expected to lack op, so /smprules and /dimension refuse
        // him while /mace answers normally.
        assertEquals(List.of("You do not have permission to use /smprules."), command(player, "smprules list"));
        assertEquals(List.of("You do not have permission to use /dimension."), command(player, "dimension"));
        assertEquals(List.of("Nobody is currently carrying the Mace."), command(player, "mace"));
        player.setOp(true);
        // After setOp the same player passes the check, and the count 1 is the default Mace limit.
        assertEquals("Item limitations (1):", command(player, "smprules list").get(0));
    }

    // Job 3.
    @Test
    void listShowsBansAndLimitsWithCounts() {
        console("smprules ban trident");
        // The default Mace limit stays next to the new ban and shows as crafted/limit, 0/1.
        assertEquals(List.of("Item limitations (2):", " - Mace: LIMIT 0/1 crafted", " - Trident: BANNED"),
                console("smprules list"));
        console("smprules allow trident");
        console("smprules allow mace");
        // Allowing both items removes every rule, the default Mace one included, which leaves the
        // empty-list message.
        assertEquals(List.of("No item limitations are set."), console("smprules list"));
    }

    // Job 4.
    @Test
    void infoNamesTheRuleAndRejectsUnknownOrMissingItems() {
        // Lookup is loose, so a minecraft: prefix and any letter case both resolve, and the
        // display name is built from the constant, END_CRYSTAL giving End Crystal.
        assertEquals(List.of("Mace: LIMITED to 1 server-wide. Crafted so far: 0."), console("smprules info minecraft:mace"));
        assertEquals(List.of("Stone: no limitation."), console("smprules info stone"));
        console("smprules ban end_crystal");
        assertEquals(List.of("End Crystal: BANNED (can't be crafted, placed, or used)."), console("smprules info END_CRYSTAL"));
        // banana matches no Material constant, so it is reported as unknown.
        assertEquals(List.of("Unknown item: 'banana'."), console("smprules info banana"));
        assertEquals(List.of("You must name an item, e.g. mace or end_crystal."), console("smprules info"));
    }

    // Job 5.
    @Test
    void banIsSavedAndReplacesALimit() {
        assertEquals(List.of("Mace is now BANNED (no craft, place, or use)."), console("smprules ban mace"));
        assertEquals("BAN", items().getString("item-rules.MACE.mode", null));
        // -1 is only the getter's fallback, so the ban must leave no limit value behind from the
        // earlier Mace limit.
        assertEquals(-1, items().getInt("item-rules.MACE.limit", -1));
    }

    // Job 6.
    @Test
    void limitIsSavedAndRejectsMissingNegativeAndNonNumericCounts() {
        // Zero is accepted as the lowest allowed count.
        assertEquals(List.of("Stone is now LIMITED to 0 server-wide (crafted so far: 0)."), console("smprules limit stone 0"));
        assertEquals("LIMIT", items().getString("item-rules.STONE.mode", null));
        assertEquals(0, items().getInt("item-rules.STONE.limit", -1));
        assertEquals(List.of("Usage: /smprules limit <item> <count>"), console("smprules limit stone"));
        assertEquals(List.of("Count must be a whole number 0 or greater."), console("smprules limit stone -1"));
        assertEquals(List.of("Count must be a whole number 0 or greater."), console("smprules limit stone two"));
        // The rejected counts leave the saved limit of 0 untouched.
        assertEquals(0, items().getInt("item-rules.STONE.limit", -1));
    }

    // Jobs 7 and 8.
    @Test
    void allowDropsRuleAndCounterWhileResetKeepsTheRule() throws Exception {
        // Writing items.yml and reloading seeds a counter of 3 without crafting anything.
        writeFile("items.yml", "item-rules:\n  STONE:\n    mode: LIMIT\n    limit: 5\n    crafted: 3\n");
        console("smprules reload");
        assertEquals(List.of("Reset the crafted counter for Stone to 0."), console("smprules reset stone"));
        assertEquals(0, items().getInt("item-rules.STONE.crafted", -1));
        // Reset zeroes only the crafted counter, and the limit of 5 stays.
        assertEquals(5, items().getInt("item-rules.STONE.limit", -1));

        assertEquals(List.of("Stone has no limitation now."), console("smprules allow stone"));
        // Allow removes the whole STONE section, counter included, not just the mode.
        assertNull(items().getConfigurationSection("item-rules.STONE"));
    }

    // Job 9.
    @Test
    void maceLostMakesOneMaceCraftable() {
        console("smprules ban mace");
        // mace-lost turns even a ban back into LIMIT 1 with crafted 0, so one more Mace may be
        // crafted.
        assertEquals(List.of("The Mace was marked as lost. One Mace can be crafted again."), console("smprules mace-lost"));
        assertEquals("LIMIT", items().getString("item-rules.MACE.mode", null));
        assertEquals(1, items().getInt("item-rules.MACE.limit", -1));
        assertEquals(0, items().getInt("item-rules.MACE.crafted", -1));
    }

    // Job 10.
    @Test
    void borderShowsSavesAndResizesAndRejectsBadInput() throws Exception {
        assertEquals(List.of("Border sizes: overworld 3000, nether 3000, end 3000 blocks."), console("smprules border"));
        assertEquals(List.of("Nether border size set to 500 blocks."), console("smprules border nether 500"));
        assertEquals(500, world(World.Environment.NETHER).getWorldBorder().getSize());
        // The size is saved as a double, hence 500.0 under the nether key.
        assertTrue(file("config.yml").contains("nether:\n    size: 500.0"));
        // With no dimension word the size goes to the overworld, and a fraction prints with two
        // decimals (1234.5 as 1234.50) while a whole size prints bare (500).
        assertEquals(List.of("Overworld border size set to 1234.50 blocks."), console("smprules border 1234.5"));
        assertEquals(1234.5, world(World.Environment.NORMAL).getWorldBorder().getSize());
        console("smprules border end infinite");
        // infinite is accepted as a size and printed as the word, not as a number.
        assertEquals(List.of("Border sizes: overworld 1234.50, nether 500, end infinite blocks."), console("smprules border"));

        // 0.5 is below the minimum of 1, so the size error comes with the usage for the named
        // dimension.
        assertEquals(List.of("Border size must be a number 1 or greater.", "Usage: /smprules border nether <size>"),
                console("smprules border nether 0.5"));
        // A word that is neither a dimension nor a number is taken as a bad size, and the usage
        // then lists all three dimensions.
        assertEquals(List.of("Border size must be a number 1 or greater.", "Usage: /smprules border [overworld|nether|end] <size>"),
                console("smprules border sideways"));
        // A dimension without a size gives only its usage line.
        assertEquals(List.of("Usage: /smprules border end <size>"), console("smprules border end"));
        // None of the failed attempts changed the nether border from the 500 set earlier.
        assertEquals(500, world(World.Environment.NETHER).getWorldBorder().getSize());
    }

    // Job 11.
    @Test
    void villagerRestockTogglesAndReports() throws Exception {
        // Instant restock starts off.
        assertEquals(List.of("Villager instant restock is OFF."), console("smprules villager-restock"));
        assertEquals(List.of("Villager instant restock is now ON."), console("smprules villager-restock on"));
        // Turning it on is saved to config.yml and also shows in the plugin getter checked at the
        // end.
        assertTrue(file("config.yml").contains("instant-restock: true"));
        assertEquals(List.of("Villager instant restock is ON."), console("smprules villager-restock status"));
        // Any other argument prints usage and leaves the setting on, as the last assertion shows.
        assertEquals(List.of("Usage: /smprules villager-restock <on|off|status>"), console("smprules villager-restock maybe"));
        assertTrue(plugin.isVillagerInstantRestockEnabled());
    }

    // Job 12.
    @Test
    void reloadAppliesEditsMadeOnDisk() throws Exception {
        // replace changes every size: 3000 line in the file, and the end world is then checked to
        // have taken 2500.
        writeFile("config.yml", file("config.yml").replace("size: 3000", "size: 2500"));
        writeFile("items.yml", "item-rules:\n  TRIDENT:\n    mode: ban\n  STONE:\n    mode: LIMIT\n  DIRT:\n    mode: BAN\n");
        assertTrue(console("smprules reload").contains("Reloaded config.yml and items.yml."));
        assertEquals(2500, world(World.Environment.THE_END).getWorldBorder().getSize());
        // Mode matching ignores case, a LIMIT without a limit gets 1, an unknown item is skipped.
        assertEquals(List.of("Item limitations (2):", " - Stone: LIMIT 0/1 crafted", " - Trident: BANNED"),
                console("smprules list"));
        // The skip is logged as a WARNING through the plugin logger, which the server prints to
        // the console with level and plugin name.
        assertTrue(server.getConsoleSender().getLines().contains("[WARNING] [SmpRules] Unknown item in items.yml: DIRT (skipped)"));
    }

    // Job 13.
    @Test
    void tabCompletesSubcommandsItemsSizesAndDimensions() {
        var console = server.getConsoleSender();
        // Completions are filtered by the typed prefix and come back lower case, in the plugin's
        // own order.
        assertEquals(List.of("list", "limit"), server.tabComplete(console, "smprules li"));
        assertEquals(List.of("mace"), server.tabComplete(console, "smprules ban ma"));
        assertEquals(List.of("nether"), server.tabComplete(console, "smprules border n"));
        // Size suggestions are matched as text, so the prefix 1 matches both 1000 and 10000.
        assertEquals(List.of("1000", "10000"), server.tabComplete(console, "smprules border 1"));
        assertEquals(List.of("infinite"), server.tabComplete(console, "smprules border end i"));
        // Once the second word is a size, nothing more is suggested.
        assertEquals(List.of(), server.tabComplete(console, "smprules border 500 i"));
        // The trailing space leaves an empty last word, which matches every option, and
        // tabComplete keeps it because it splits with limit -1.
        assertEquals(List.of("status", "on", "off"), server.tabComplete(console, "smprules villager-restock "));
        assertEquals(List.of("open", "close", "status"), server.tabComplete(console, "dimension "));
        assertEquals(List.of("nether", "end"), server.tabComplete(console, "dimension close "));
        // status takes no dimension, so nothing is offered after it.
        assertEquals(List.of(), server.tabComplete(console, "dimension status "));
    }
}

package be.QuariTec.Dubblejump;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Elke job van de plug-in in de echte CraftBukkit 1.8.8 server, met spelers over het netwerk.
 * Bob, Dave en Eve zijn operator en hebben dus alle nodes; Carl heeft er geen.
 */
public class DoubleJumpTest {
	/**
	 * Prefix of the plugin's keys in config.yml. Every settings lookup below appends a relative
	 * key to it.
	 */
	static final String SETTINGS = "doublejump.settings.";
	static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Only these names go into ops.json, so only they hold every permission node. Any other
		// name joins as a player without nodes.
		server = new TestServer("Bob", "Dave", "Eve");
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static TestClient join(String name) throws Exception {
		return new TestClient(server.port, name);
	}

	static int jumps(String name) {
		// getInt gives 0 for a missing path, so a player without an entry reads as zero jumps.
		return server.yaml("player_list.yml").getInt("Players." + name + ".Stats.Jumps");
	}

	@Test
	public void enableWritesFilesAndPrintsBanner() throws Exception {
		server.out.await(0, "Server Version: v1_8_R3");
		server.out.await(0, "The plugin Doublejump was loaded successfully!");
		assertTrue(server.file("player_list.yml").isFile());
		assertTrue(server.yaml("config.yml").getBoolean(SETTINGS + "double-jump-enabled"));
	}

	@Test
	public void disableReportsCleanUnload() throws Exception {
		// Marks first so only the output of this stop and restart is checked. The restart leaves
		// the shared server running for the other tests.
		int from = server.out.mark();
		server.stop();
		server.start();
		List<String> lines = server.out.since(from);
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("The plugin Doublejump was unloaded successfully!")));
		assertFalse(lines.stream().anyMatch(l -> l.contains("Something went wrong!")));
	}

	@Test
	public void consoleHelpListsAllSubcommands() throws Exception {
		int from = server.out.mark();
		server.command("doublejump");
		for (String sub : new String[] {"set", "reload", "enabled", "jumps", "info", "plugin"}) {
			// The trailing space makes the subcommand a whole word followed by its usage, not just
			// a prefix.
			server.out.await(from, "/doublejump " + sub + " ");
		}
	}

	static long helpLines(String name) throws Exception {
		try (TestClient client = join(name)) {
			int from = client.log.mark();
			client.chat("/doublejump", "---------------------");
			// The help block lies between two separator lines. Counting only the lines between
			// them keeps other chat out of the count.
			int open = client.log.await(from, "chat ---------------------");
			int close = client.log.await(open + 1, "chat ---------------------");
			return client.log.since(open).subList(0, close - open).stream().filter(l -> l.startsWith("chat /doublejump ")).count();
		}
	}

	@Test
	public void playerHelpDependsOnSeehelp() throws Exception {
		// The operator sees all six subcommands and the player without nodes sees three.
		assertEquals(6, helpLines("Bob"));
		assertEquals(3, helpLines("Carl"));
	}

	@Test
	public void setStoresTheJumpMessage() throws Exception {
		try (TestClient bob = join("Bob")) {
			bob.chat("/doublejump set Up we go", "The message has been saved!");
			// The stored message ends in a space, so the chat check below matches on the trimmed
			// words.
			assertEquals("Up we go ", server.yaml("config.yml").getString(SETTINGS + "message-settings.message"));
			int from = bob.log.mark();
			bob.doubleJump(2);
			bob.log.await(from, "chat Up we go");
		}
	}

	@Test
	public void reloadReadsConfigFromDisk() throws Exception {
		YamlConfiguration config = server.yaml("config.yml");
		// Writes a marker straight to disk. The reload reply must echo it, so the plugin has to
		// read the file rather than keep its in-memory copy.
		config.set("config-has-reloaded", "Reloaded by hand");
		config.save(server.file("config.yml"));
		try (TestClient bob = join("Bob")) {
			bob.chat("/doublejump reload", "[DoubleJump] Reloaded by hand");
		}
		// After the reload the file still holds the marker, so reloading does not write the old
		// config back.
		assertEquals("Reloaded by hand", server.yaml("config.yml").getString("config-has-reloaded"));
	}

	@Test
	public void jumpsCountsEachPlayersOwnJumps() throws Exception {
		try (TestClient dave = join("Dave")) {
			dave.doubleJump(2);
			dave.doubleJump(2);
			dave.chat("/doublejump jumps", "Player: Dave");
			dave.log.await(0, "chat Jumps: 2");
		}
		try (TestClient eve = join("Eve")) {
			eve.doubleJump(2);
			eve.chat("/doublejump jumps", "Player: Eve");
			eve.log.await(0, "chat Jumps: 1");
			YamlConfiguration list = server.yaml("player_list.yml");
			// Removes the player's entry on disk while they are online. The command must then
			// report 0.
			list.set("Players.Eve", null);
			list.save(server.file("player_list.yml"));
			int from = eve.log.mark();
			eve.chat("/doublejump jumps", "Player: Eve");
			eve.log.await(from, "chat Jumps: 0");
		}
	}

	@Test
	public void enabledSwitchesEverySetting() throws Exception {
		String[][] settings = {{"Message", "message-settings.message-enabled"}, {"Doublejump", "double-jump-enabled"},
				{"Falldamage", "falldamage"}, {"Sound", "sound"}, {"Particals", "particals"}};
		try (TestClient bob = join("Bob")) {
			for (String[] setting : settings) {
				// Flips each setting and then flips it back, so the config ends as it started
				// whatever the defaults are. Setting the current value is refused as "already".
				boolean was = server.yaml("config.yml").getBoolean(SETTINGS + setting[1]);
				bob.chat("/doublejump enabled " + setting[0] + " " + !was, "The setting has been updated!");
				assertEquals(!was, server.yaml("config.yml").getBoolean(SETTINGS + setting[1]));
				bob.chat("/doublejump enabled " + setting[0] + " " + was, "The setting has been updated!");
			}
		}
	}

	@Test
	public void infoAndPluginForAnyone() throws Exception {
		// info and plugin need no node, so a player without nodes is used.
		try (TestClient carl = join("Carl")) {
			carl.chat("/doublejump info", "Version: 1.2");
			carl.chat("/doublejump plugin", "https://chat.example/invite");
			carl.log.await(0, "https://plugins.example/resources/doublejump-plugin");
		}
	}

	@Test
	public void unknownSubcommandEchoesTheWords() throws Exception {
		try (TestClient bob = join("Bob")) {
			bob.chat("/doublejump $x y", "The arguments $x y were not found!");
		}
	}

	@Test
	public void doubleJumpLaunchesAndCounts() throws Exception {
		try (TestClient bob = join("Bob")) {
			// The reply " setting " matches both "updated" and "already", so this passes in either
			// state.
			bob.chat("/doublejump enabled Message true", " setting ");
			int before = jumps("Bob");
			int from = bob.log.mark();
			bob.doubleJump(2);
			// Velocity is in 1/8000 block per tick. Fields 1 and 3 are x and z, and the vertical
			// part is left out. For example, 2 × 0.91 = 1.82 blocks per tick shows up as a
			// horizontal length of 14560.
			String[] velocity = bob.log.since(bob.log.await(from, "velocity ")).get(0).split(" ");
			// Twee blokken per tick langs de kijkrichting, na een of twee ticks luchtweerstand (0.91) van de
			// server: dat hangt af van de bewegingen die de client voor het verzenden stuurt.
			double speed = Math.hypot(Integer.parseInt(velocity[1]), Integer.parseInt(velocity[3])) / 8000;
			assertTrue(String.valueOf(speed), Math.abs(speed - 2 * 0.91) < 0.01 || Math.abs(speed - 2 * 0.91 * 0.91) < 0.01);
			bob.log.await(from, "sound mob.ghast.fireball");
			bob.log.await(from, "effect 1008");
			bob.log.await(from, "abilities 0");
			String message = server.yaml("config.yml").getString(SETTINGS + "message-settings.message");
			// The client log holds plain text, so the configured message is colored, stripped of
			// color codes and trimmed before matching.
			bob.log.await(from, "chat " + org.bukkit.ChatColor.stripColor(Logger.color(message)).trim());
			assertEquals(before + 1, jumps("Bob"));
		}
	}

	@Test
	public void creativePlayersFlyNormally() throws Exception {
		try (TestClient bob = join("Bob")) {
			int from = bob.log.mark();
			server.command("gamemode 1 Bob");
			// Waits for the creative abilities before toggling, so the toggle is read as creative
			// flight.
			bob.log.await(from, "abilities 13");
			int before = jumps("Bob");
			bob.toggleFlight();
			// A negative cannot be awaited, so a fixed pause gives the server time to react.
			Thread.sleep(1000);
			assertFalse(bob.log.since(from).stream().anyMatch(l -> l.startsWith("velocity ")));
			assertEquals(before, jumps("Bob"));
			// Restores survival so later tests take the double-jump path.
			server.command("gamemode 0 Bob");
			bob.log.await(from, "abilities 0");
		}
	}

	static boolean hurtByHighJump(TestClient bob, String falldamage) throws Exception {
		bob.chat("/doublejump enabled Falldamage " + falldamage, " setting ");
		int from = bob.log.mark();
		// A peak of 8 blocks is high enough for the landing to hurt when fall damage is on.
		bob.doubleJump(8);
		Thread.sleep(1000);
		// Any health packet below the full 20 means the player was hurt. "health " is 7 characters
		// long.
		return bob.log.since(from).stream().anyMatch(l -> l.startsWith("health ") && Float.parseFloat(l.substring(7)) < 20);
	}

	@Test
	public void fallDamageFollowsTheSetting() throws Exception {
		try (TestClient bob = join("Bob")) {
			// The order matters. After a hurting run health stays below 20, so the no-damage check
			// has to come first.
			assertFalse(hurtByHighJump(bob, "false"));
			assertTrue(hurtByHighJump(bob, "true"));
		}
	}

	@Test
	public void joinRecordsNewPlayer() throws Exception {
		try (TestClient carl = join("Carl")) {
			carl.chat("/doublejump jumps", "Player: Carl");
			carl.log.await(0, "chat Jumps: 0");
		}
		// In offline mode the server derives the UUID from "OfflinePlayer:" plus the name, as
		// TestServer does for ops.
		assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Carl".getBytes(UTF_8)).toString(),
				server.yaml("player_list.yml").getString("Players.Carl.Uuid"));
	}

	@Test
	public void commandErrorPaths() throws Exception {
		try (TestClient carl = join("Carl")) {
			carl.chat("/doublejump set Hi", "You do not have permission to do that!");
			carl.chat("/doublejump reload", "You do not have permission to do that!");
			carl.chat("/doublejump enabled Sound true", "You do not have permission to do that!");
		}
		try (TestClient bob = join("Bob")) {
			bob.chat("/doublejump set", "Give a message: /doublejump set <message>");
			bob.chat("/doublejump enabled Sound", "Use: /doublejump enabled");
			bob.chat("/doublejump enabled Sound maybe", "Use true or false!");
			// This relies on Sound being true by default.
			bob.chat("/doublejump enabled Sound true", "This setting is already true!");
			bob.chat("/doublejump enabled Particals false", "The setting has been updated!");
			bob.chat("/doublejump enabled Particals false", "This setting is already false!");
			bob.chat("/doublejump enabled Particals true", "The setting has been updated!");
			// $ and \ are special in regex replacements. The reply must still contain them
			// verbatim.
			bob.chat("/doublejump enabled Jump$1 \\", "The arguments Jump$1 \\ were not found!");
		}
	}
}

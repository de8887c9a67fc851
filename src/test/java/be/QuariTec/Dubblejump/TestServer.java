/*
 * Runs a CraftBukkit server as a child process in a fresh temporary directory holding the plug-in
 * jar and generated config files, with its console output pumped into a shared Lines log. The
 * constructor prepares the directory and picks the port; start() launches the process and blocks
 * until the log shows "Done ("; command() writes to the process's stdin, and stop() ends the
 * process. Lines is a monitor-guarded list on which test threads wait for a matching line.
 */
package be.QuariTec.Dubblejump;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Start de echte CraftBukkit 1.8.8 server als subprocess in een wegwerpmap, met de gebouwde
 * target/DubbleJump.jar in plugins/. Console commands gaan naar zijn stdin, zijn uitvoer naar out.
 */
class TestServer {
	final File dir;
	final int port;
	final Lines out = new Lines();
	private Process process;
	private Writer in;

	TestServer(String... ops) throws IOException {
		dir = Files.createTempDirectory("dubblejump").toFile();
		new File(dir, "plugins").mkdirs();
		Files.copy(Paths.get("target/DubbleJump.jar"), dir.toPath().resolve("plugins/DubbleJump.jar"));
		// Binding port 0 lets the OS choose a free port; the socket is closed again so the server
		// can bind that number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		write("eula.txt", "eula=true\n");
		// A threshold of -1 turns packet compression off, which TestClient relies on because it
		// reads plain length-prefixed frames.
		write("server.properties", "online-mode=false\nserver-ip=127.0.0.1\nserver-port=" + port
				+ "\nnetwork-compression-threshold=-1\nlevel-type=FLAT\ndifficulty=0\nspawn-monsters=false\n"
				+ "generate-structures=false\nallow-nether=false\n");
		StringJoiner json = new StringJoiner(",", "[", "]");
		for (String op : ops) {
			// Offline-mode servers derive each player's UUID from "OfflinePlayer:" plus the name,
			// so these ops entries match the offline test players.
			UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + op).getBytes(UTF_8));
			json.add("{\"uuid\":\"" + uuid + "\",\"name\":\"" + op + "\",\"level\":4,\"bypassesPlayerLimit\":false}");
		}
		write("ops.json", json.toString());
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(dir, name).toPath(), text.getBytes(UTF_8));
	}

	void start() throws Exception {
		// The mark is taken before launching so an early "Done (" line cannot be missed.
		int from = out.mark();
		String classpath = new String(Files.readAllBytes(Paths.get("target/server.classpath")), UTF_8).trim();
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
				"org.bukkit.craftbukkit.Main", "--nojline").directory(dir).redirectErrorStream(true).start();
		in = new OutputStreamWriter(process.getOutputStream(), UTF_8);
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8));
		Thread pump = new Thread(() -> {
			try {
				for (String line; (line = reader.readLine()) != null; ) {
					out.add(line);
				}
			} catch (IOException e) {
				out.add("closed " + e);
			}
		});
		pump.setDaemon(true);
		pump.start();
		out.await(from, "Done (");
	}

	void command(String command) throws IOException {
		in.write(command + "\n");
		in.flush();
	}

	void stop() throws Exception {
		command("stop");
		// Gives the server 60 seconds to shut down after "stop", then kills it.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
	}

	/** Een bestand in de map van de plug-in. */
	File file(String name) {
		return new File(dir, "plugins/DubbleJump/" + name);
	}

	/** Een bestand van de plug-in, zoals het nu op schijf staat. */
	YamlConfiguration yaml(String name) {
		return YamlConfiguration.loadConfiguration(file(name));
	}

	/** Regels die binnenkomen, met wachten tot een bepaalde regel er is. */
	static class Lines {
		private final List<String> lines = new ArrayList<>();

		synchronized void add(String line) {
			lines.add(line);
			notifyAll();
		}

		synchronized int mark() {
			return lines.size();
		}

		synchronized List<String> since(int from) {
			// Returns a copy so callers can iterate it while the pump keeps adding lines.
			return new ArrayList<>(lines.subList(from, lines.size()));
		}

		/** Wacht tot een regel vanaf from de tekst bevat en geeft de index ervan. */
		synchronized int await(int from, String part) throws InterruptedException {
			long end = System.currentTimeMillis() + 60000;
			// Lines before from are skipped, and i advances past each checked line, so a match is
			// searched only in new output.
			for (int i = from; ; i++) {
				while (i >= lines.size()) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						throw new AssertionError("Not seen: " + part + " in " + since(from));
					}
					// wait releases the lock so add() can append, and its notifyAll wakes this
					// loop to recheck the size and the remaining time.
					wait(left);
				}
				if (lines.get(i).contains(part)) {
					return i;
				}
			}
		}
	}
}

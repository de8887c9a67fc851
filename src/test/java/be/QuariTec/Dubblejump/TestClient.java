package be.QuariTec.Dubblejump;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Speelt een speler over het echte netwerkprotocol van Minecraft 1.8.8 (protocol 47) op loopback.
 * Wat de server stuurt komt als tekst in log: "chat ...", "velocity vx vy vz", "sound naam",
 * "effect id", "abilities vlaggen", "health waarde".
 */
class TestClient implements Closeable {
	interface Body {
		void write(DataOutputStream b) throws IOException;
	}

	/**
	 * Matches a JSON string literal, escapes included. Group 2 is set when a colon follows, which
	 * means the string is a key.
	 */
	private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"(:)?");
	private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

	final TestServer.Lines log = new TestServer.Lines();
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	/** Elke tick voert de client hoogstens een stap uit en stuurt dan zijn positie. */
	private final BlockingQueue<Runnable> steps = new LinkedBlockingQueue<>();
	/**
	 * Written by both the reader and the tick thread, so they are volatile.
	 */
	private volatile double x, y, z;
	private volatile float yaw, pitch;
	private volatile boolean onGround = true, closed;
	private volatile int entityId;

	TestClient(int port, String name) throws Exception {
		socket = new Socket("127.0.0.1", port);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(socket.getOutputStream());
		send(0x00, b -> {
			// Handshake with protocol 47. Next state 2 is login.
			varint(b, 47);
			string(b, "127.0.0.1");
			b.writeShort(port);
			varint(b, 2);
		});
		send(0x00, b -> string(b, name));
		daemon(this::read);
		// Waits for the first server position so the tick thread never sends coordinates before
		// the server has set them.
		log.await(0, "position");
		daemon(this::tick);
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	private void send(int id, Body body) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream packet = new DataOutputStream(buffer);
		varint(packet, id);
		body.write(packet);
		// The reader and tick threads both send. The lock keeps one frame's length and body from
		// interleaving with another frame. Compression is off, so a frame is just length, id and
		// body.
		synchronized (out) {
			varint(out, buffer.size());
			buffer.writeTo(out);
			out.flush();
		}
	}

	private void read() {
		try {
			boolean play = false;
			while (true) {
				byte[] data = new byte[varint(in)];
				in.readFully(data);
				DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
				int id = varint(p);
				if (!play) {
					// Login success (0x02) switches to play state. Before that, 0x00 is a
					// disconnect.
					play = id == 0x02;
					if (id == 0x00) {
						log.add("disconnect " + string(p));
					}
					continue;
				}
				switch (id) {
				case 0x00:
					int key = varint(p);
					// Echoes the keep-alive so the server does not drop the client.
					send(0x00, b -> varint(b, key));
					break;
				case 0x01:
					// The join packet gives this player's entity id, which the velocity filter
					// uses.
					entityId = p.readInt();
					break;
				case 0x02:
					log.add("chat " + text(string(p)));
					break;
				case 0x06:
					log.add("health " + p.readFloat());
					break;
				case 0x08:
					double px = p.readDouble(), py = p.readDouble(), pz = p.readDouble();
					float pyaw = p.readFloat(), ppitch = p.readFloat();
					// Each bit marks one field as relative: 1 x, 2 y, 4 z, 8 yaw, 16 pitch.
					int relative = p.readByte();
					x = (relative & 1) != 0 ? x + px : px;
					y = (relative & 2) != 0 ? y + py : py;
					z = (relative & 4) != 0 ? z + pz : pz;
					yaw = (relative & 8) != 0 ? yaw + pyaw : pyaw;
					pitch = (relative & 16) != 0 ? pitch + ppitch : ppitch;
					send(0x06, b -> {
						position(b);
						b.writeFloat(yaw);
						b.writeFloat(pitch);
						b.writeBoolean(onGround);
					});
					// Logged only after the coordinates are set and confirmed, so awaiting
					// "position" implies both.
					log.add("position " + y);
					break;
				case 0x12:
					if (varint(p) == entityId) {
						log.add("velocity " + p.readShort() + " " + p.readShort() + " " + p.readShort());
					}
					break;
				case 0x28:
					log.add("effect " + p.readInt());
					break;
				case 0x29:
					log.add("sound " + string(p));
					break;
				case 0x39:
					log.add("abilities " + p.readByte());
					break;
				case 0x40:
					log.add("disconnect " + string(p));
					break;
				}
			}
		} catch (IOException | RuntimeException e) {
			if (!closed) {
				log.add("closed " + e);
			}
		}
	}

	private void position(DataOutputStream b) throws IOException {
		b.writeDouble(x);
		b.writeDouble(y);
		b.writeDouble(z);
	}

	/**
	 * One pass per 50 ms game tick. At most one step runs, then the position goes out, so the
	 * server sees one move per tick.
	 */
	private void tick() {
		try {
			while (!closed) {
				Runnable step = steps.poll();
				if (step != null) {
					step.run();
				}
				send(0x04, b -> {
					position(b);
					b.writeBoolean(onGround);
				});
				Thread.sleep(50);
			}
		} catch (IOException | InterruptedException e) {
			if (!closed) {
				log.add("closed " + e);
			}
		}
	}

	/** Een stap voor de volgende tick: naar (x + dx, hoogte) met het gegeven on ground. */
	private void step(double dx, double height, boolean ground) {
		steps.add(() -> {
			x += dx;
			y = height;
			onGround = ground;
		});
	}

	/** Wacht tot de ticks alle stappen uitgevoerd hebben. */
	private void drain() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The queue is FIFO, so the latch opens only after every earlier step has run.
		steps.add(done::countDown);
		done.await();
	}

	/** Typt een chatregel (een command begint met /) en wacht op een antwoord dat reply bevat. */
	String chat(String line, String reply) throws Exception {
		int from = log.mark();
		send(0x01, b -> string(b, line));
		return log.since(log.await(from, reply)).get(0);
	}

	/** Drukt in de lucht nog eens op springen: de client vraagt om te vliegen. */
	void toggleFlight() {
		steps.add(() -> {
			try {
				send(0x13, b -> {
					b.writeByte(2);
					b.writeFloat(0.05f);
					b.writeFloat(0.1f);
				});
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Een echte dubbele sprong: twee stappen op de grond (dan mag de speler vliegen), een beetje
	 * omhoog, nog eens springen, per tick een blok stijgen tot peak blokken hoog en weer dalen, en
	 * landen.
	 */
	void doubleJump(int peak) throws Exception {
		double ground = y;
		int from = log.mark();
		// Two moves on the ground let the server grant flight. The jump must wait for that grant,
		// or the toggle comes too early.
		step(0.1, ground, true);
		step(0.1, ground, true);
		drain();
		log.await(from, "abilities 4");
		// Leaves the ground first so the flight request happens in the air.
		step(0, ground + 0.4, false);
		toggleFlight();
		// For a peak of 2 the heights run 0.4, 1.4, 2.4, 1.4, 0.4 above the ground, then the
		// landing.
		for (int i = 1; i <= peak; i++) {
			step(0, ground + 0.4 + i, false);
		}
		for (int i = peak - 1; i >= 0; i--) {
			step(0, ground + 0.4 + i, false);
		}
		step(0, ground, true);
		drain();
	}

	@Override
	public void close() throws IOException {
		// Set before closing the socket so the threads' resulting exceptions are not logged.
		closed = true;
		socket.close();
	}

	/** De platte tekst van een chatbericht in JSON: de waarden van "text" en de losse strings in "extra". */
	static String text(String json) {
		StringBuilder text = new StringBuilder();
		String key = null;
		Matcher m = STRING.matcher(json);
		while (m.find()) {
			StringBuffer value = new StringBuffer();
			Matcher escape = ESCAPE.matcher(m.group(1));
			while (escape.find()) {
				String code = escape.group(1);
				String plain = code.length() == 5 ? String.valueOf((char) Integer.parseInt(code.substring(1), 16))
						: code.equals("n") ? "\n" : code;
				// The value may hold $ or \, which must not be read as group references.
				escape.appendReplacement(value, Matcher.quoteReplacement(plain));
			}
			escape.appendTail(value);
			if (m.group(2) != null) {
				key = value.toString();
			} else if (m.start() == 0 || json.charAt(m.start() - 1) != ':' || "text".equals(key)) {
				text.append(value);
			}
		}
		return text.toString();
	}

	private static void varint(DataOutputStream o, int value) throws IOException {
		// 7 bits per byte, low bits first, with the high bit meaning more follows. For example,
		// 300 becomes 0xAC 0x02. >>> makes a negative number end after 5 bytes.
		while ((value & ~0x7F) != 0) {
			o.writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		o.writeByte(value);
	}

	private static int varint(DataInputStream i) throws IOException {
		int value = 0, shift = 0, b;
		do {
			b = i.readByte();
			value |= (b & 0x7F) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	}

	private static void string(DataOutputStream o, String s) throws IOException {
		// The length prefix counts UTF-8 bytes, not chars.
		byte[] bytes = s.getBytes(UTF_8);
		varint(o, bytes.length);
		o.write(bytes);
	}

	private static String string(DataInputStream i) throws IOException {
		byte[] bytes = new byte[varint(i)];
		i.readFully(bytes);
		return new String(bytes, UTF_8);
	}
}

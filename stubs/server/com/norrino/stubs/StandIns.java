/*
 * Starts the stand-ins for the servers the rider app talks to, all on 127.0.0.1 (the app reaches them through
 * -Djdk.net.hosts.file=stubs/hosts): HTTP on port 80 for every host (Http.java), the dispatch relay on 7500
 * (Relay.java), the appl server on 7600 (ApplServer.java) and the network print server on 9090
 * (PrintServer.java), sharing one in-memory State seeded from stubs/data.txt. The start and the tests
 * call StandIns.start() and use the methods below to read and drive the state.
 */
package com.norrino.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class StandIns {
	public static final int HTTP_PORT = 80, RELAY_PORT = 7500, APPL_PORT = 7600, PRINT_PORT = 9090;
	private static State state;
	private static Relay relay;

	private StandIns() {
	}

	/** Where every listener binds: the address the hosts setting gives the dispatch host (127.0.0.1 in stubs/hosts). */
	public static InetAddress address() {
		try {
			return InetAddress.getByName("orders.delivery.example");
		} catch (java.net.UnknownHostException e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	/** Starts every listener once in this JVM; later calls return at once. */
	public static synchronized void start() {
		if (state != null) {
			return;
		}
		try {
			State st = new State(Path.of("stubs/data.txt"));
			HttpServer http = HttpServer.create(new InetSocketAddress(address(), HTTP_PORT), 50);
			http.createContext("/", new Http(st));
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-http");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			relay = new Relay(st, RELAY_PORT);
			st.relayOut = line -> relay.send(line, null);
			new ApplServer(st, APPL_PORT);
			new PrintServer(st, PRINT_PORT);
			state = st;
		} catch (Exception e) {
			throw new IllegalStateException("stand-ins could not start: " + e, e);
		}
	}

	/** The in-memory model; hold synchronized (state()) while reading or changing its maps. */
	public static State state() {
		start();
		return state;
	}

	/** Drops every change and reads the seed file again (connections stay open). */
	public static void reset() {
		state().reload();
	}

	/** Sends one line to every relay client, as the office would. */
	public static void relaySend(String line) {
		start();
		relay.send(line, null);
	}

	/** Lines the relay received from clients, oldest first. */
	public static List<String> relayLines() {
		synchronized (state().relayLines) {
			return new ArrayList<>(state.relayLines);
		}
	}

	/** Ids (from CONN) of the relay clients now connected. */
	public static List<String> relayClients() {
		start();
		return relay.ids();
	}

	/** Approval numbers the print server was asked to print, oldest first. */
	public static List<String> printed() {
		synchronized (state().printed) {
			return new ArrayList<>(state.printed);
		}
	}

	/** Adds a new order (state 4); fields as State.addOrder takes them (store_id required). Its uid, or null. */
	public static String addOrder(Map<String, String> fields) {
		return state().addOrder(fields);
	}

	/** Offers new order uid to the rider as a forced dispatch; false when the order is not new or the rider unknown. */
	public static boolean force(String uid, String riderId) {
		return state().force(uid, riderId);
	}

	/** The office cancels order uid (state 9); false when it is done, cancelled or unknown. */
	public static boolean cancelOrder(String uid) {
		return state().cancelOrder(uid);
	}

	/** Adds a notice for a rider id or "ALL"; returns its id. */
	public static String addNotice(String to, String text) {
		return state().addNotice(to, text);
	}

	/** Binds address():port and serves each connection accepted there on a daemon thread of its own. */
	static ServerSocket listen(String name, int port, Consumer<Socket> serve) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.bind(new InetSocketAddress(address(), port));
		daemon(name + "-accept", () -> {
			while (true) {
				try {
					Socket so = ss.accept();
					daemon(name + "-client", () -> serve.accept(so));
				} catch (IOException e) {
					if (ss.isClosed()) {
						return;
					}
				}
			}
		});
		return ss;
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}

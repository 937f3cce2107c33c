/*
 * Stand-in for the dispatch relay socket at Intro.SOCKET_HOST:SOCKET_PORT (orders.delivery.example:7500) that
 * MainActivity's connect / sendMessage / chatThread / logger speak (notes/server.md §3.1). Text lines ending in
 * "\n", UTF-8, fields separated by '|'. What a client sends:
 *   CONN|<id>              remembered as the client's id, not passed on
 *   LIVE|LIVE|ALL|6|<id>|0 answered to the sender only with CLOS|LIVE|ALL (passing a LIVE on would make every
 *                          app reload its list as code 6; CLOS sets the sender's socketLIVE and nothing else)
 *   DISC|<id>              closes that connection
 *   anything else (MESG|...) goes unchanged to every other connected client (back to the sender it would play
 *                          the cancel sound for the rider's own code-13 line)
 * Every line received is kept in State.relayLines; StandIns.relaySend(line) sends a line to all clients
 * (the office's side: new order 4, forced dispatch 11, reassignment 12, cancel 13, SYS|KILL|<id>).
 */
package com.norrino.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Relay {
	final State s;
	final ServerSocket ss;
	private final List<Client> clients = new ArrayList<>();

	final class Client {
		final Socket so;
		final Writer out;
		volatile String id = "";
		Client(Socket so) throws IOException {
			this.so = so;
			out = new OutputStreamWriter(so.getOutputStream(), StandardCharsets.UTF_8);
		}
		synchronized void send(String line) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				close();
			}
		}
		void close() {
			synchronized (clients) {
				clients.remove(this);
			}
			try {
				so.close();
			} catch (IOException ignored) {
			}
		}
	}

	Relay(State s, int port) throws IOException {
		this.s = s;
		ss = StandIns.listen("relay", port, so -> {
			try {
				Client c = new Client(so);
				synchronized (clients) {
					clients.add(c);
				}
				serve(c);
			} catch (IOException e) {
			}
		});
	}

	void serve(Client c) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(c.so.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				s.relayLines.add(line);
				String[] f = line.split("\\|", -1);
				if (f[0].equals("CONN")) {
					c.id = f.length > 1 ? f[1] : "";
				} else if (f[0].equals("LIVE")) {
					if (c.id.isEmpty() && f.length > 4) {
						c.id = f[4];
					}
					c.send("CLOS|LIVE|ALL");
				} else if (f[0].equals("DISC")) {
					break;
				} else {
					send(line, c);
				}
			}
		} catch (IOException ignored) {
		} finally {
			c.close();
		}
	}

	/** Sends a line to every connected client except one (null: to all). */
	void send(String line, Client except) {
		List<Client> to;
		synchronized (clients) {
			to = new ArrayList<>(clients);
		}
		for (Client c : to) {
			if (c != except) {
				c.send(line);
			}
		}
	}

	/** Ids given by CONN of the clients now connected. */
	List<String> ids() {
		List<String> l = new ArrayList<>();
		synchronized (clients) {
			for (Client c : clients) {
				l.add(c.id);
			}
		}
		return l;
	}
}

/*
 * Stand-in for the LAN "network print" PC that CardPrint / CardCancelPrint / CardReceiptPrint reach at the
 * printSetting preferences SET_ip / SET_port (port 9090 here; notes/server.md §3.2). Text lines, UTF-8:
 *   CONN|<phone>   remembered as the connection's phone
 *   PRINT|<no>     the approval number is kept in State.printed; answered "ResultOK"
 *   DISC|<phone>   other connections of that phone get "# [<phone>] Out" and are closed; this one is closed
 */
package com.norrino.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PrintServer {
	final State s;
	final ServerSocket ss;
	private final Map<Socket, String> phones = new LinkedHashMap<>();

	PrintServer(State s, int port) throws IOException {
		this.s = s;
		ss = StandIns.listen("print", port, this::serve);
	}

	static void send(Socket so, String line) {
		try {
			so.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
			so.getOutputStream().flush();
		} catch (IOException ignored) {
		}
	}

	void serve(Socket so) {
		try (so;
				BufferedReader in = new BufferedReader(new InputStreamReader(so.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] f = line.split("\\|", 2);
				String arg = f.length > 1 ? f[1].trim() : "";
				if (f[0].equals("CONN")) {
					synchronized (phones) {
						phones.put(so, arg);
					}
				} else if (f[0].equals("PRINT")) {
					s.printed.add(arg);
					send(so, "ResultOK");
				} else if (f[0].equals("DISC")) {
					List<Socket> others = new ArrayList<>();
					synchronized (phones) {
						phones.forEach((k, v) -> {
							if (v.equals(arg) && k != so) {
								others.add(k);
							}
						});
					}
					for (Socket o : others) {
						send(o, "# [" + arg + "] Out");
						o.close();
					}
					break;
				}
			}
		} catch (IOException ignored) {
		} finally {
			synchronized (phones) {
				phones.remove(so);
			}
		}
	}
}

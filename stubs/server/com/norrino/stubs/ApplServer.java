/*
 * Stand-in for the "appl server" that com.norrino.applserver.comunity.Maneger reaches through DataIO
 * (notes/server.md §4), at orders.delivery.example:7600. Framing, the one DataIO speaks:
 *
 *   request  = 33-byte header + body
 *     byte 0        0x00
 *     bytes 1-2     body length, big-endian (unsigned)
 *     bytes 3-22    Intro.LOGIN_ID, right-aligned, space-padded to 20 bytes
 *     bytes 23-24   "A1"
 *     byte 25       version char ('0')
 *     byte 26       0x00
 *     bytes 27-30   service, ASCII: "7111" or "7001"
 *     bytes 31-32   0x00 0x00
 *     body          fields joined by 0x03 (no trailing 0x03), EUC-KR
 *   response = 33-byte header + body
 *     byte 0        result code: 0 ok; 1 unknown rider; 9 unknown service (body = message text)
 *     bytes 1-2     body length, big-endian
 *     bytes 3-30    echoed from the request (id, "A1", version, 0x00, same service)
 *     bytes 31-32   0x00 0x00
 *     body          fields joined by 0x03, EUC-KR; DataIO.sendData returns the body only
 *   One connection carries any number of request/response pairs; the server never closes it first.
 *
 * 7111 -> exactly 6 fields: forcedUid, newCount, newUids (comma-separated), assignedCount (states 5-7),
 *         assignedUids, cancelCount (orders the office cancelled from this rider). Empty fields are kept.
 * 7001 -> the rider's login settings in the order Maneger.C7001_login reads them:
 *         ATTEND_FLAG, MESSAGE, NOTICE_VIEW, N, N area names, GU_COUNT, (unused), PICKUP_YN, GU_OR_DONG,
 *         CANCEL_TIME, ORDER_AUTO, ORDER_REFUSAL, (order type), MONEY, ORDER_AUTO_TYPE, Bank, Url, Ver, GPS,
 *         MAP_BR_X (longitude), MAP_BR_Y (latitude), UnionPayYn.
 */
package com.norrino.stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ApplServer {
	final State s;
	final ServerSocket ss;

	ApplServer(State s, int port) throws IOException {
		this.s = s;
		ss = StandIns.listen("appl", port, this::serve);
	}

	void serve(Socket so) {
		try (so;
				DataInputStream in = new DataInputStream(new BufferedInputStream(so.getInputStream()));
				OutputStream out = new BufferedOutputStream(so.getOutputStream())) {
			while (true) {
				byte[] h = new byte[33];
				in.readFully(h);
				byte[] body = new byte[((h[1] & 255) << 8) | (h[2] & 255)];
				in.readFully(body);
				String id = new String(h, 3, 20, StandardCharsets.ISO_8859_1).trim();
				String svc = new String(h, 27, 4, StandardCharsets.ISO_8859_1);
				String[] res;
				synchronized (s) {
					res = answer(id, svc, new String(body, Http.EUC_KR));
				}
				byte[] b = res[1].getBytes(Http.EUC_KR);
				h[0] = (byte) Integer.parseInt(res[0]);
				h[1] = (byte) (b.length >> 8);
				h[2] = (byte) b.length;
				h[31] = h[32] = 0;
				out.write(h);
				out.write(b);
				out.flush();
			}
		} catch (IOException ignored) { // EOF or a broken connection ends this client
		}
	}

	/** {result code, body text with fields joined by 0x03}. */
	String[] answer(String id, String svc, String body) {
		Map<String, String> r = s.rider(id);
		if (!svc.equals("7111") && !svc.equals("7001")) {
			return new String[]{"9", "unknown service " + svc};
		}
		if (r == null) {
			return new String[]{"1", "unknown rider " + id};
		}
		List<String> f = new ArrayList<>();
		if (svc.equals("7111")) {
			List<String> news = new ArrayList<>(), going = new ArrayList<>();
			for (Map<String, String> o : s.newFor(r)) {
				news.add(o.get("uid"));
			}
			for (Map<String, String> o : s.mine(id, "567")) {
				going.add(o.get("uid"));
			}
			Collections.addAll(f, s.forced.getOrDefault(id, ""), "" + news.size(), String.join(",", news),
					"" + going.size(), String.join(",", going), "" + s.cancelCount(id));
		} else {
			String[] areas = s.cfg(r, "areas", "").split(","), gu = s.cfg(r, "gu", "").split(",");
			String[] pos = s.cfg(r, "pos", "0,0").split(",");
			boolean notice = false;
			for (Map<String, String> n : s.notices) {
				notice |= Http.forRider(n, id);
			}
			Collections.addAll(f, r.get("working"), s.cfg(r, "login_msg", "-"), notice ? "y" : "n", "" + areas.length);
			Collections.addAll(f, areas);
			Collections.addAll(f, "" + gu.length, "0", s.cfg(r, "pickup", "y"), "2", s.cfg(r, "cancel_time", "0"),
					s.cfg(r, "order_auto", "n"), s.cfg(r, "order_refusal", "n"), "1", r.get("balance"), "0",
					s.cfg(r, "bank", "-"), "http://orders.delivery.example", s.cfg(r, "ver", "1.0"), "y",
					pos[1].trim(), pos[0].trim(), s.cfg(r, "union_pay", "n"));
		}
		return new String[]{"0", String.join("\u0003", f)};
	}
}

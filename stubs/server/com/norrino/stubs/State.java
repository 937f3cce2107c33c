/*
 * Stand-in for the database behind the dispatch server at Intro.TUrl (http://orders.delivery.example) and the
 * other stand-in hosts: the agency, riders, stores, orders, card transactions, notices and geocoder addresses,
 * seeded from stubs/data.txt (format described at the top of that file), plus what the app's requests record
 * (work start/end, GPS, support requests, forced-dispatch offers, card-auth tokens,
 * relay lines received, printed approval numbers). Every record is a Map of text fields, keyed as in data.txt.
 * Tests that read or change the maps hold `synchronized (StandIns.state())`; the servers do the same.
 */
package com.norrino.stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public final class State {
	public final List<Map<String, String>> agencies = new ArrayList<>(), riders = new ArrayList<>(),
			stores = new ArrayList<>(), orders = new ArrayList<>(), txs = new ArrayList<>(),
			notices = new ArrayList<>(), addrs = new ArrayList<>();
	/** Recorded requests: H16 support requests, H6 positions, H4 work start/end, H3 without uid. */
	public final List<Map<String, String>> support = new ArrayList<>(), gps = new ArrayList<>(),
			work = new ArrayList<>(), cardPosts = new ArrayList<>();
	/** Forced-dispatch offers not yet acknowledged by H5: rider id to order uid. */
	public final Map<String, String> forced = new LinkedHashMap<>();
	/** Card-auth tokens of H19: token to store, rider, uid, amount, used. */
	public final Map<String, Map<String, String>> auths = new LinkedHashMap<>();
	/** Every line a relay client sent, and every approval number the print server was asked to print. */
	public final List<String> relayLines = Collections.synchronizedList(new ArrayList<>());
	public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

	final Path file;
	Consumer<String> relayOut = line -> { };
	private int seq;

	State(Path file) {
		this.file = file;
		reload();
	}

	/** Clears everything and reads the seed file again. */
	public synchronized void reload() {
		for (List<?> l : List.of(agencies, riders, stores, orders, txs, notices, addrs, support, gps, work,
				cardPosts, relayLines, printed)) {
			l.clear();
		}
		forced.clear();
		auths.clear();
		seq = 0;
		List<String> lines;
		try {
			lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed data " + file.toAbsolutePath(), e);
		}
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int sp = line.indexOf(' ');
			if (sp < 0) {
				throw new IllegalStateException("no fields in " + file + ": " + line);
			}
			Map<String, String> m = new LinkedHashMap<>();
			for (String kv : line.substring(sp + 1).split("\\|")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					m.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
				}
			}
			switch (line.substring(0, sp)) {
				case "agency":
					agencies.add(m);
					break;
				case "rider":
					m.putIfAbsent("working", "0");
					riders.add(m);
					break;
				case "store":
					stores.add(m);
					break;
				case "order":
					orders.add(order(m, LocalDate.now().plusDays(num(m.get("day")))));
					break;
				case "tx": {
					LocalDate d = LocalDate.now().plusDays(num(m.get("day")));
					m.put("date", d + " " + m.getOrDefault("time", "12:00:00"));
					m.putIfAbsent("approvaldate", d.format(DateTimeFormatter.BASIC_ISO_DATE).substring(2));
					m.putIfAbsent("cancelled", "0");
					txs.add(m);
					break;
				}
				case "notice":
					notices.add(m);
					break;
				case "addr":
					addrs.add(m);
					break;
				default:
					throw new IllegalStateException("unknown record kind in " + file + ": " + line);
			}
		}
	}

	/** Fills the defaults of an order record; wdate is the order's day. */
	private static Map<String, String> order(Map<String, String> m, LocalDate day) {
		m.put("wdate", day.toString());
		String[] def = {"rider", "", "section", "1", "method", "1", "speed", "0", "buy_type_real", "", "pay_price", "",
				"admin_tel", "", "cancel_rider", "", "operating_time", "0", "group_order", "0", "length", "1.0",
				"time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), "charge", "0"};
		for (int i = 0; i < def.length; i += 2) {
			m.putIfAbsent(def[i], def[i + 1]);
		}
		if ("8".equals(m.get("state"))) {
			m.putIfAbsent("done_date", day.toString());
		}
		return m;
	}

	// ------------------------------------------------------------------ look-ups

	static Map<String, String> find(List<Map<String, String>> l, String key, String v) {
		if (v == null) {
			return null;
		}
		for (Map<String, String> m : l) {
			if (v.equals(m.get(key))) {
				return m;
			}
		}
		return null;
	}
	public synchronized Map<String, String> rider(String id) {
		return find(riders, "id", id);
	}
	public synchronized Map<String, String> store(String id) {
		return find(stores, "id", id);
	}
	public synchronized Map<String, String> order(String uid) {
		return find(orders, "uid", uid);
	}
	public synchronized Map<String, String> agency(String id) {
		return find(agencies, "id", id);
	}
	Map<String, String> agencyOf(Map<String, String> order) {
		Map<String, String> st = store(order.get("store"));
		Map<String, String> a = st == null ? null : agency(st.get("agency"));
		return a != null ? a : Map.of();
	}
	/** A rider setting, else the same setting of the rider's agency, else def. */
	String cfg(Map<String, String> rider, String key, String def) {
		String v = rider.get(key);
		if (v == null) {
			v = agency(rider.get("agency")) == null ? null : agency(rider.get("agency")).get(key);
		}
		return v == null ? def : v;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
	static String today() {
		return LocalDate.now().toString();
	}
	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
	synchronized String next() {
		return String.valueOf(++seq);
	}

	/** A new order (state 4) is visible to agency aId, agency group g and call-centre group gc. */
	boolean visible(Map<String, String> o, String aId, String g, String gc) {
		if (!"4".equals(o.get("state"))) {
			return false;
		}
		Map<String, String> a = agencyOf(o);
		return Objects.equals(a.get("id"), aId) || (g != null && !g.equals("0") && g.equals(a.get("group")))
				|| (gc != null && !gc.isEmpty() && gc.equals(a.get("group_c")));
	}
	List<Map<String, String>> newFor(Map<String, String> r) {
		List<Map<String, String>> l = new ArrayList<>();
		if (r == null) {
			return l;
		}
		for (Map<String, String> o : orders) {
			if (visible(o, r.get("agency"), cfg(r, "group", "0"), cfg(r, "group_c", ""))) {
				l.add(o);
			}
		}
		return l;
	}
	/** The rider's orders whose state is one of states ("567" = in progress). */
	List<Map<String, String>> mine(String rid, String states) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> o : orders) {
			if (rid != null && rid.equals(o.get("rider")) && states.contains(o.get("state"))) {
				l.add(o);
			}
		}
		return l;
	}
	List<Map<String, String>> doneToday(String rid) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> o : mine(rid, "8")) {
			if (today().equals(o.get("done_date"))) {
				l.add(o);
			}
		}
		return l;
	}
	int cancelCount(String rid) {
		int n = 0;
		for (Map<String, String> o : orders) {
			if ("9".equals(o.get("state")) && Objects.equals(rid, o.get("cancel_rider"))) {
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ order actions (H3, H5, H18)

	/** H3 orders_query.php: claim, pickup and its undo, completion, dispatch cancel, ETA / delay. */
	synchronized String orderQuery(Map<String, String> p) {
		String uid = p.getOrDefault("uid", ""), rid = p.getOrDefault("rider_id", ""), cp = p.getOrDefault("call_process", "");
		if (uid.isEmpty()) { // the card screens send no uid: kept; a cancel (3) cancels the rider's last card sale of that price
			cardPosts.add(new LinkedHashMap<>(p));
			if ("8".equals(cp) && "3".equals(p.get("order_buy_type_real"))) {
				for (int i = txs.size() - 1; i >= 0; i--) {
					Map<String, String> t = txs.get(i);
					if (rid.equals(t.get("rider")) && "card".equals(t.get("type")) && "0".equals(t.get("cancelled"))
							&& num(t.get("total")) == num(p.get("pay_price"))) {
						t.put("cancelled", "1");
						t.put("cancel_date", now());
						break;
					}
				}
			}
			return "OK";
		}
		Map<String, String> o = order(uid);
		if (o == null || "9".equals(o.get("state"))) {
			return "NO2";
		}
		String st = o.get("state");
		boolean own = rid.equals(o.get("rider")), going = "567".contains(st);
		switch (cp) {
			case "":
				if (!own || !p.containsKey("order_speed")) {
					return "NO";
				}
				o.put("speed", p.get("order_speed"));
				return "OK";
			case "6":
				if ("4".equals(st)) {
					assign(o, rid, "6", p.getOrDefault("admin_tel", ""));
					return "OK";
				}
				if (own && going) {
					o.put("state", "6");
					return "OK";
				}
				return "NO";
			case "7":
				if (!own || !going) {
					return "NO";
				}
				o.put("state", "7");
				return "OK";
			case "8":
				if (!own || !(going || "8".equals(st))) {
					return "NO";
				}
				complete(o, p.get("order_buy_type_real"), p.get("pay_price"));
				return "OK";
			case "12":
				if (!own || !going) {
					return "NO";
				}
				o.put("state", "4");
				o.put("rider", "");
				o.put("speed", "0");
				o.put("admin_tel", "");
				return "OK";
			default:
				return "NO";
		}
	}

	void assign(Map<String, String> o, String rid, String state, String adminTel) {
		Map<String, String> r = rider(rid);
		o.put("state", state);
		o.put("rider", rid);
		o.put("admin_tel", adminTel.isEmpty() && r != null ? r.get("phone") : adminTel);
		forced.values().removeIf(o.get("uid")::equals);
	}

	/** Marks an order delivered; the first completion charges the agency's call fee to the rider's balance. */
	void complete(Map<String, String> o, String buyReal, String price) {
		if (buyReal != null && !buyReal.equals("-1") && !buyReal.isEmpty()) {
			o.put("buy_type_real", buyReal);
		}
		o.put("pay_price", String.valueOf(num(price) > 0 ? num(price) : num(o.get("product_fee"))));
		if (!"8".equals(o.get("state"))) {
			Map<String, String> r = rider(o.get("rider"));
			int fee = num(agencyOf(o).getOrDefault("call_fee", "0"));
			if (r != null) {
				r.put("balance", String.valueOf(num(r.get("balance")) - fee));
			}
			o.put("charge", String.valueOf(fee));
			o.put("state", "8");
			o.put("done_date", today());
		}
	}

	/** H5 m_gotoCompulsion_u.php: the rider acknowledged a forced dispatch. */
	synchronized void compulsion(String rid, String uid, String ret) {
		if (uid != null && uid.equals(forced.get(rid))) {
			forced.remove(rid);
		}
		Map<String, String> o = order(uid);
		if ("1".equals(ret) && o != null && rider(rid) != null && "4".equals(o.get("state"))) {
			assign(o, rid, "5", "");
		}
	}

	// ------------------------------------------------------------------ card payments (H18, H19, H20)

	/**
	 * H18 freepay/query.php; answers the transaction id, or 0 when refused. An insert books a card or cash sale once
	 * per approval number, and a card_cancel or cash_cancel insert cancels the order's open sale as update does.
	 */
	synchronized String freepay(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		Map<String, String> o = order(uid);
		String trantype = p.getOrDefault("trantype", "");
		if ("update".equals(p.get("mode")) || "insert".equals(p.get("mode")) && trantype.endsWith("_cancel")) {
			Map<String, String> t = null;
			for (Map<String, String> x : txs) {
				if ("0".equals(x.get("cancelled")) && (uid.equals(x.get("uid")) || uid.equals(x.get("id")))) {
					t = x;
				}
			}
			if (t == null) {
				return "0";
			}
			t.put("cancelled", "1");
			t.put("cancel_date", now());
			Map<String, String> to = order(t.get("uid"));
			if (to != null) {
				to.put("buy_type_real", "3");
			}
			return t.get("id");
		}
		if (!"insert".equals(p.get("mode")) || !"card".equals(trantype) && !"cash".equals(trantype)) {
			return "0";
		}
		Map<String, String> booked = find(txs, "approval", p.getOrDefault("approvalno", ""));
		if (booked != null) {
			return booked.get("id");
		}
		Map<String, String> st = store(p.get("store_id"));
		if (st == null && o != null) {
			st = store(o.get("store"));
		}
		int total = num(p.get("totalamount"));
		if (st == null || total <= 0) {
			return "0";
		}
		Map<String, String> t = tx(st, uid, p.getOrDefault("rider_id", ""), trantype, total, num(p.get("surtax")),
				p.getOrDefault("approvalno", ""), p.getOrDefault("cardno", ""));
		String[] copy = {"installment", "installment", "approvaldate", "approvaldate", "issuername", "issuer",
				"acquirername", "acquirer", "merchantno", "merchant", "tranno", "tranno"};
		for (int i = 0; i < copy.length; i += 2) {
			if (!p.getOrDefault(copy[i], "").isEmpty()) {
				t.put(copy[i + 1], p.get(copy[i]));
			}
		}
		if (!p.getOrDefault("tranno", "").isEmpty()) {
			st.put("card_tranno", p.get("tranno"));
		}
		if (o != null && o.get("rider").equals(t.get("rider")) && "5678".contains(o.get("state"))) {
			complete(o, trantype.equals("card") ? "2" : "1", String.valueOf(total));
		}
		return t.get("id");
	}

	Map<String, String> tx(Map<String, String> st, String uid, String rid, String type, int total, int surtax,
			String approval, String card) {
		Map<String, String> t = new LinkedHashMap<>();
		int id = 0;
		for (Map<String, String> x : txs) {
			id = Math.max(id, num(x.get("id")));
		}
		String[] kv = {"id", String.valueOf(id + 1), "store", st.get("id"), "uid", uid, "rider", rid, "type", type,
				"total", String.valueOf(total), "surtax", String.valueOf(surtax > 0 ? surtax : Math.round(total / 11.0)),
				"installment", "00", "approval", approval, "card", card, "date", now(),
				"approvaldate", now().replaceAll("\\D", "").substring(2, 8), "issuer", "-", "acquirer", "-",
				"tranno", st.getOrDefault("card_tranno", "0"), "cancelled", "0"};
		for (int i = 0; i < kv.length; i += 2) {
			t.put(kv[i], kv[i + 1]);
		}
		txs.add(t);
		return t;
	}

	/** H19 daou_card/auth_query.php: a token for a later pay_form, or "0" when refused. */
	synchronized String auth(Map<String, String> p) {
		if (store(p.get("store_id")) == null || num(p.get("AMOUNT")) <= 0) {
			return "0";
		}
		String token = String.format("DT%06d", num(next()));
		auths.put(token, new LinkedHashMap<>(Map.of("store", p.get("store_id"), "rider", p.getOrDefault("rider_id", ""),
				"uid", p.getOrDefault("ORDERNO", ""), "amount", String.valueOf(num(p.get("AMOUNT"))), "used", "0")));
		return token;
	}

	/** The pay form's submit: approves the card for an unused token; null when refused. */
	synchronized Map<String, String> cardPay(String token, String cardNo) {
		Map<String, String> a = auths.get(token);
		String digits = cardNo == null ? "" : cardNo.replaceAll("\\D", "");
		if (a == null || !"0".equals(a.get("used")) || digits.length() < 13) {
			return null;
		}
		a.put("used", "1");
		String masked = digits.substring(0, 6) + "*".repeat(digits.length() - 10) + digits.substring(digits.length() - 4);
		int total = num(a.get("amount"));
		Map<String, String> t = tx(store(a.get("store")), a.get("uid"), a.get("rider"), "card", total, 0,
				String.format("%08d", 30020000 + num(next())), masked);
		Map<String, String> o = order(a.get("uid"));
		if (o != null && o.get("rider").equals(a.get("rider")) && "5678".contains(o.get("state"))) {
			complete(o, "2", String.valueOf(total));
		}
		return t;
	}

	// ------------------------------------------------------------------ the agency's side

	/** Adds a new order (state 4) of store store_id; answers its uid, or null for an unknown store. */
	public synchronized String addOrder(Map<String, String> p) {
		Map<String, String> st = store(p.get("store_id"));
		if (st == null) {
			return null;
		}
		int uid = 1000;
		for (Map<String, String> o : orders) {
			uid = Math.max(uid, num(o.get("uid")));
		}
		Map<String, String> o = new LinkedHashMap<>();
		String[] def = {"customer", "고객", "tel", "01000000000", "addr", st.get("addr"), "detail", "-", "pos", st.get("pos"),
				"product", "-", "product_fee", "10000", "delivery_fee", "3000", "buy_type", "1", "length", "1.0",
				"memo", "-", "operating_time", "0", "group_order", "0"};
		for (int i = 0; i < def.length; i += 2) {
			o.put(def[i], p.getOrDefault(def[i], def[i + 1]));
		}
		o.put("uid", String.valueOf(uid + 1));
		o.put("state", "4");
		o.put("store", st.get("id"));
		o.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
		orders.add(order(o, LocalDate.now()));
		Map<String, String> a = agencyOf(o);
		relayOut.accept("MESG|" + st.get("id") + "|ALL|4|" + st.get("id") + "|" + o.get("uid") + "|" + a.get("id") + "|"
				+ a.getOrDefault("group_d", ""));
		return o.get("uid");
	}

	/** Offers new order uid to a rider as a forced dispatch (7111 field 0 and relay code 11). */
	public synchronized boolean force(String uid, String rid) {
		Map<String, String> o = order(uid);
		if (o == null || rider(rid) == null || !"4".equals(o.get("state"))) {
			return false;
		}
		forced.put(rid, uid);
		relayOut.accept("MESG|" + o.get("store") + "|ALL|11|" + rid + "|" + uid + "|" + agencyOf(o).get("id"));
		return true;
	}

	/** The office cancels an order (state 9); a rider who held it counts it in 7111 field 5 and hears code 13. */
	public synchronized boolean cancelOrder(String uid) {
		Map<String, String> o = order(uid);
		if (o == null || "89".contains(o.get("state"))) {
			return false;
		}
		String rid = o.get("rider"), agencyId = agencyOf(o).get("id");
		o.put("state", "9");
		o.put("cancel_rider", rid);
		o.put("rider", "");
		forced.values().removeIf(uid::equals);
		relayOut.accept(rid.isEmpty() ? "MESG|" + o.get("store") + "|ALL|9|" + o.get("store") + "|" + uid + "|" + agencyId
				: "MESG|" + rid + "|ALL|13|" + o.get("store") + "|" + uid + "|" + agencyId);
		return true;
	}

	/** Adds a notice for one rider id or "ALL"; it changes that rider's H7 value. */
	public synchronized String addNotice(String to, String text) {
		int id = 0;
		for (Map<String, String> n : notices) {
			id = Math.max(id, num(n.get("id")));
		}
		notices.add(new LinkedHashMap<>(Map.of("id", String.valueOf(id + 1), "to", to, "text", text)));
		return String.valueOf(id + 1);
	}
}

/*
 * Stand-in for the HTTP hosts the app names, all on 127.0.0.1:80 and told apart by path (no two hosts share one):
 * the dispatch server behind Intro.TUrl (http://orders.delivery.example: order lists, order actions, work, GPS,
 * notices, rider profile and stats, support requests, store merchant data, FreePay records, card auth and its
 * pages, the paid-transactions page, the added rider login and card-cancel list), the
 * receipt hosts api.example / a.example / a.receipt-service.example (/point/receipt_print2.php and
 * receipt_cash_print2.php), the sales page at service.example (/point/check.html) and the geocoder at
 * apis.daum.net (/local/geo/addr2coord). Contract: /work/shared/notes/server.md §1-2, §5, §8.
 * Parameters come from the query string and from urlencoded or multipart bodies (values %-decoded, UTF-8 else
 * EUC-KR). JSON bodies are ASCII; text the app URL-decodes is %-encoded (EUC-KR, UTF-8 where the app decodes
 * UTF-8); XML tags are never empty.
 */
package com.norrino.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class Http implements HttpHandler {
	static final Charset EUC_KR = Charset.forName("EUC-KR"), UTF8 = StandardCharsets.UTF_8;
	/** The 41 CallList keys of H1, in MainActivityInfoClass order; XML lists add van_com and van_num. */
	static final String[] CALL_KEYS = ("uid wdate wtime order_section order_section_kr agency_id store_id store_nm "
			+ "start_custom method_type method_type_kr arrive_custom order_length em_tel start_custom_position "
			+ "arrive_custom_position product_fee arrive_custom_addr arrive_custom_detail_info start_custom_addr "
			+ "start_custom_detail_info rider_id comtel order_state order_state_kr order_product delivery_fee "
			+ "order_buy_type order_buy_type_kr ingtime group_order group_order_kr store_card order_speed store_memo "
			+ "operating_time order_buy_type_real order_buy_type_real_kr comnumber delivery_memo pointCardY").split(" ");
	static final Map<String, String> LABELS = new HashMap<>();
	static {
		String[] l = {"state4=신규", "state5=배차", "state6=배차", "state7=픽업", "state8=완료", "state9=취소",
				"buy1=현금", "buy2=카드", "buy3=온라인", "buy4=온라인", "real0=현금", "real1=현금영수증", "real2=카드",
				"real3=결제취소", "real4=온라인결제", "real5=상점카드", "group0=단건", "group1=묶음", "section1=일반",
				"section2=예약", "method1=오토바이", "method2=자동차"};
		for (String s : l) {
			LABELS.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		}
	}

	final State s;
	Http(State s) {
		this.s = s;
	}

	public void handle(HttpExchange x) throws IOException {
		String[] r;
		try {
			Map<String, String> p = params(x);
			synchronized (s) {
				r = route(x.getRequestURI().getPath(), p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new String[]{"500", "text/plain", "error " + e};
		}
		byte[] b = r[2].getBytes(UTF8);
		x.getResponseHeaders().set("Content-Type", r[1] + "; charset=utf-8");
		x.sendResponseHeaders(Integer.parseInt(r[0]), b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	static String[] ok(String type, String body) {
		return new String[]{"200", type, body};
	}
	static String[] json(String body) {
		return ok("application/json", body);
	}
	static String[] text(String body) {
		return ok("text/plain", body);
	}
	static String[] html(String title, String body) {
		return ok("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>");
	}

	String[] route(String path, Map<String, String> p) {
		String rid = p.getOrDefault("rider_id", p.getOrDefault("d_id", ""));
		Map<String, String> r = s.rider(rid);
		if (path.startsWith("/noticeData/noticechk_") && path.endsWith(".txt")) { // H7
			String id = path.substring(22, path.length() - 4);
			int max = 0;
			for (Map<String, String> n : s.notices) {
				if (forRider(n, id)) {
					max = Math.max(max, State.num(n.get("id")));
				}
			}
			return json("{\"C1\":[{\"K1\":" + q(String.valueOf(max)) + "}]}");
		}
		switch (path) {
			case "/json/rider_login.php": {
				if (r == null || !r.get("pw").equals(p.get("rider_pw"))) {
					return json("{\"rider_login\":[{\"result\":\"0\"}]}");
				}
				return json("{\"rider_login\":[" + obj("result", "1", "rider_id", r.get("id"), "rider_name", encU(r.get("name")),
						"agency_id", r.get("agency"), "htel", r.get("phone"), "login_stime", s.cfg(r, "login_stime", "0"),
						"login_etime", s.cfg(r, "login_etime", "0"), "key_groups", s.cfg(r, "group", "0"),
						"key_groups_c", s.cfg(r, "group_c", ""), "key_groups_d", s.cfg(r, "group_d", ""),
						"driver_order_cancel", s.cfg(r, "driver_order_cancel", "0"),
						"max_order_cnt", s.cfg(r, "max_order_cnt", "0"), "point_rate", s.cfg(r, "point_rate", "0")) + "]}");
			}
			case "/xml/orders_3_call_j.php": { // H1
				String os = p.getOrDefault("order_state", "4");
				List<Map<String, String>> rows = new ArrayList<>();
				if (os.equals("5")) {
					rows = s.mine(rid, "567");
				} else if (os.equals("8")) {
					rows = s.doneToday(rid);
				} else if (p.containsKey("a_id")) {
					for (Map<String, String> o : s.orders) {
						if (s.visible(o, p.get("a_id"), p.get("a_group_id"), p.get("a_group_c"))) {
							rows.add(o);
						}
					}
				} else {
					rows = s.newFor(r);
				}
				StringBuilder sb = new StringBuilder("{\"CallChk\":[");
				int going = s.mine(rid, "567").size();
				sb.append(obj("d_money", r == null ? "0" : r.get("balance"), "ecnt", "" + going,
						"ordercnt1", "" + s.newFor(r).size(), "ordercnt2", "" + going, "ordercnt3", "" + s.doneToday(rid).size()));
				sb.append("],\"CallList\":[");
				for (int i = 0; i < rows.size(); i++) {
					Map<String, String> v = view(rows.get(i));
					List<String> kv = new ArrayList<>();
					for (String k : CALL_KEYS) {
						kv.add(k);
						kv.add(encE(v.get(k)));
					}
					sb.append(i > 0 ? "," : "").append(obj(kv.toArray(new String[0])));
				}
				return json(sb.append("]}").toString());
			}
			case "/xml/orders_2_call_j01_detail.php": { // H2
				Map<String, String> o = s.order(p.get("order_uid"));
				return json("{\"CallList\":[" + (o == null ? "" : obj("order_state", o.get("state"))) + "]}");
			}
			case "/orders_query.php": // H3
				return text(s.orderQuery(p));
			case "/xml/m_gotowork_i.php": // H4
				if (r != null) {
					r.put("working", "1".equals(p.get("wtype")) ? "1" : "0");
				}
				s.work.add(rec(p));
				return text("OK");
			case "/xml/m_gotoCompulsion_u.php": // H5
				s.compulsion(rid, p.get("orders_uid"), p.get("compulsion_return"));
				return text("OK");
			case "/xml/m_gps_u.php": // H6
				if (r != null) {
					r.put("gps_lat", p.getOrDefault("gps_lat", ""));
					r.put("gps_lon", p.getOrDefault("gps_lon", ""));
					r.put("gps_addr", p.getOrDefault("gps_appr", ""));
					r.put("gps_time", State.now());
				}
				s.gps.add(rec(p));
				return text("OK");
			case "/json/nitice_json.php": { // H8
				StringBuilder sb = new StringBuilder();
				for (Map<String, String> n : s.notices) {
					if (forRider(n, p.get("comid"))) {
						sb.append(sb.length() > 0 ? "," : "").append(obj("app_content", encE(n.get("text"))));
					}
				}
				return json("{\"app_notice\":[" + sb + "]}");
			}
			case "/json/enterpriseGroup.php": { // H9
				StringBuilder sb = new StringBuilder();
				for (Map<String, String> a : s.agencies) {
					if (Objects.equals(a.get("group"), p.get("a_group_id"))) {
						sb.append(sb.length() > 0 ? "," : "").append(obj("comid", encE(a.get("id")), "comname", encE(a.get("name"))));
					}
				}
				return json("{\"eGroup\":[" + sb + "]}");
			}
			case "/xml/orders_2_sch.php": { // H13
				LocalDate from = date(p.get("sdate")), to = date(p.get("edate"));
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> o : s.orders) {
					LocalDate d = LocalDate.parse(o.get("wdate"));
					if (rid.equals(o.get("rider")) && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
						rows.add(o);
					}
				}
				return xmlOrders(rows, "<result2>" + tag("d_money", r == null ? "0" : r.get("balance")) + "</result2>");
			}
			case "/xml/driver_list.php": { // H14
				if (r == null) {
					return xml("results", "");
				}
				Map<String, String> a = s.agency(r.get("agency"));
				return xml("results", "<result>" + tags("uid", r.get("id"), "d_cate", a == null ? "-" : a.get("name"),
						"d_name", r.get("name"), "d_num", r.get("num"), "d_tel", r.get("phone"), "d_tel2", r.get("tel2"),
						"d_money", r.get("balance"), "d_stock_state", r.get("stock_state"), "d_stock_num", r.get("stock_num"),
						"d_stock_date", r.get("stock_date"), "d_center_penalty", r.get("penalty"),
						"d_module_num", r.get("module")) + "</result>");
			}
			case "/xml/driver_stats.php": { // H15: today's completed orders of the rider
				if (r == null) {
					return xml("results", "");
				}
				int price = 0, card = 0, charge = 0;
				for (Map<String, String> o : s.doneToday(rid)) {
					price += State.num(o.get("pay_price"));
					if ("2".equals(o.get("buy_type_real"))) {
						card += State.num(o.get("pay_price"));
					}
					charge += State.num(o.get("charge"));
				}
				return xml("results", "<result>" + tags("price", "" + price, "cprice", "" + card, "d_money", r.get("balance"),
						"d_charge", "" + charge) + "</result>");
			}
			case "/rider_request_query.php": // H16
				s.support.add(rec(p));
				return text("OK");
			case "/json/login_json.php": { // H17
				Map<String, String> st = s.store(p.get("comid"));
				String[] k = {"category", "m_comuid", "comuid", "comid", "comname", "van_com", "van_num", "comnumber", "card_tranno"};
				String[] kv = new String[18];
				for (int i = 0; i < 9; i++) {
					kv[2 * i] = k[i];
					String v = st == null ? "0" : st.getOrDefault(k[i].equals("comid") ? "id" : k[i].equals("comname") ? "name" : k[i], "0");
					kv[2 * i + 1] = k[i].equals("comname") ? encU(v) : v;
				}
				return json("{\"login_check\":[" + obj(kv) + "]}");
			}
			case "/freepay/query.php": // H18
				return text(s.freepay(p));
			case "/daou_card/auth_query.php": // H19
				return text(s.auth(p));
			case "/daou_card/wait.php":
				return html("결제 대기", "<p>카드를 읽혀 주십시오.</p>");
			case "/daou_card/auth_error.php":
				return html("인증 오류", "<p>결제 인증에 실패했습니다.</p><button onclick=\"android.setMessage('10')\">닫기</button>");
			case "/daou_card/pay_form.php": { // H20: SetCardNum(cardNo, maskedNo, expiryYYYYMM) fills the form
				Map<String, String> a = s.auths.get(p.getOrDefault("DAOUTRX", ""));
				if (a == null || !"0".equals(a.get("used"))) {
					return html("인증 오류", "<script>android.setMessage('10')</script>");
				}
				return html("카드 결제", "<form action=\"/daou_card/pay_ok.php\"><p>주문 " + esc(a.get("uid")) + " / "
						+ esc(a.get("amount")) + "원</p><input type=\"hidden\" name=\"DAOUTRX\" value=\"" + esc(p.get("DAOUTRX"))
						+ "\"><input type=\"hidden\" name=\"card_no\" id=\"card_no\"><input type=\"hidden\" name=\"expiry\" id=\"expiry\">"
						+ "<p id=\"shown\">카드를 읽혀 주십시오.</p><button type=\"submit\">결제</button></form><script>"
						+ "function SetCardNum(c,m,e){document.getElementById('card_no').value=c;"
						+ "document.getElementById('expiry').value=e;document.getElementById('shown').textContent=m;}</script>");
			}
			case "/daou_card/pay_ok.php": {
				Map<String, String> t = s.cardPay(p.get("DAOUTRX"), p.get("card_no"));
				return html("카드 결제", t == null ? "<p>결제 오류</p><script>android.setMessage('10')</script>"
						: "<p>승인번호 " + esc(t.get("approval")) + "</p><script>android.setMessage('11')</script>");
			}
			case "/paylist/rider_order_list.php": { // H21: the rider's paid transactions, freepay: cancel links
				StringBuilder sb = new StringBuilder("<table>");
				for (Map<String, String> t : s.txs) {
					Map<String, String> st = s.store(t.get("store"));
					if (!rid.equals(t.get("rider")) || !"0".equals(t.get("cancelled")) || st == null) {
						continue;
					}
					int total = State.num(t.get("total")), tax = State.num(t.get("surtax"));
					String link = String.join("|", "cancel", t.get("uid").isEmpty() ? t.get("id") : t.get("uid"), t.get("type"),
							"" + (total - tax), "" + tax, "" + total, "0", t.get("installment"), t.get("approval"),
							t.get("approvaldate"), st.get("comnumber"), st.get("van_num"), st.get("agency"), st.get("id"),
							st.get("van_com"), st.get("van_num"));
					sb.append("<tr><td>").append(esc(t.get("date"))).append("</td><td>").append(esc(st.get("name")))
							.append("</td><td>").append(total).append("원</td><td><a href=\"freepay:").append(esc(link))
							.append("\">취소</a></td></tr>");
				}
				return html("결제 내역", sb.append("</table>").toString());
			}
			case "/point/check.html": { // H22: sales of the rider with this phone (all when no rider has it)
				StringBuilder sb = new StringBuilder("<table>");
				Map<String, String> byPhone = State.find(s.riders, "phone", p.get("htel"));
				for (Map<String, String> t : s.txs) {
					if (byPhone != null && !byPhone.get("id").equals(t.get("rider"))) {
						continue;
					}
					String msg = t.get("date") + "\\t" + t.get("card") + "\\t" + t.get("total") + "\\t" + t.get("approval");
					sb.append("<tr><td>").append(esc(t.get("date"))).append("</td><td>").append(esc(t.get("card")))
							.append("</td><td>").append(esc(t.get("total"))).append("원").append("1".equals(t.get("cancelled")) ? " (취소)" : "")
							.append("</td><td><button onclick=\"HybridApp.sendMessage('").append(esc(msg)).append("')\">영수증</button></td></tr>");
				}
				return html("매출 조회", sb.append("</table>").toString());
			}
			case "/point/receipt_print2.php":
			case "/point/receipt_cash_print2.php": { // H23-H25
				String id = p.getOrDefault("myid", "").split("_")[0];
				Map<String, String> t = State.find(s.txs, "approval", id);
				if (id.isEmpty() && !s.txs.isEmpty()) { // no number: the latest
					t = s.txs.get(s.txs.size() - 1);
				}
				if (t == null) {
					return xml("receipt", "");
				}
				Map<String, String> st = s.store(t.get("store"));
				int total = State.num(t.get("total")), tax = State.num(t.get("surtax"));
				return xml("receipt", "<Data>" + tags("card_no", t.get("card"), "deal_date", t.get("date"), "price2", "" + (total - tax),
						"dmon", t.get("installment"), "price1", "" + tax, "m_id", st.get("van_num"), "price", "" + total,
						"purchase_com", t.get("acquirer"), "confirm_num", t.get("approval"),
						"join_mem_code", t.getOrDefault("merchant", st.get("merchant")), "comnumber", st.get("comnumber"),
						"comname", st.get("name"), "comaddr", st.get("addr"), "comtel", st.get("tel"), "deal_num", t.get("tranno")) + "</Data>");
			}
			case "/xml/card_cancel_list.php": { // card transactions not cancelled, for this card (and this phone's rider)
				String card = p.getOrDefault("card_no", "").replaceAll("[^0-9*]", "");
				Map<String, String> byPhone = State.find(s.riders, "phone", p.get("htel"));
				StringBuilder sb = new StringBuilder();
				int n = 0;
				for (Map<String, String> t : s.txs) {
					if (!"card".equals(t.get("type")) || !"0".equals(t.get("cancelled")) || !sameCard(card, t.get("card"))
							|| (byPhone != null && !byPhone.get("id").equals(t.get("rider")))) {
						continue;
					}
					n++;
					sb.append("<result>").append(tags("deal_date", t.get("date").replaceAll("\\D", "").substring(0, 8),
							"w_date", t.get("date"), "confim_num", t.get("approval"), "price", t.get("total"), "ptype", "1",
							"ctype", "1", "vtype", "2", "cash_bill_type", "0", "card_no", t.get("card"), "track2_no", "0",
							"olduid", t.get("id"), "dmon", t.get("installment"), "tax", t.get("surtax"), "cash_type", "0",
							"pcard_num", "0", "point", "0")).append("</result>");
				}
				return ok("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<results count=\"" + n + "\">" + sb + "</results>");
			}
			case "/local/geo/addr2coord": { // H28: the seed addresses, then store and order addresses
				String q = p.getOrDefault("q", "").replaceAll("\\s+", " ").trim();
				List<String[]> known = new ArrayList<>();
				for (Map<String, String> a : s.addrs) {
					known.add(new String[]{a.get("q"), a.get("lat") + "," + a.get("lng")});
				}
				for (Map<String, String> st : s.stores) {
					known.add(new String[]{st.get("addr"), st.get("pos")});
				}
				for (Map<String, String> o : s.orders) {
					known.add(new String[]{o.get("addr"), o.get("pos")});
				}
				// Unlike a real geocoding service, this one resolves only addresses it already
				// holds, in the order seeds, then stores, then orders. The first held address that
				// equals the query, contains it or is contained in it wins, so a short query can
				// match an earlier, unrelated entry. An empty query or no match gives an empty
				// item list, and at most one item is ever returned.
				for (String[] k : known) {
					if (q.isEmpty() || k[0] == null || !(k[0].equals(q) || k[0].contains(q) || q.contains(k[0]))) {
						continue;
					}
					String[] ll = k[1].split(",");
					return json("{\"channel\":{\"item\":[" + obj("lat", ll[0].trim(), "lng", ll[1].trim(), "title", encU(k[0])) + "]}}");
				}
				return json("{\"channel\":{\"item\":[]}}");
			}
			default:
				return new String[]{"404", "text/plain", "no such page: " + path};
		}
	}

	// ------------------------------------------------------------------ views of the state

	static boolean forRider(Map<String, String> n, String id) {
		return "ALL".equals(n.get("to")) || n.get("to").equals(id);
	}

	static boolean sameCard(String given, String stored) {
		if (given.isEmpty()) {
			return true;
		}
		if (given.length() != stored.length()) {
			return false;
		}
		for (int i = 0; i < given.length(); i++) {
			if (given.charAt(i) != stored.charAt(i) && given.charAt(i) != '*' && stored.charAt(i) != '*') {
				return false;
			}
		}
		return true;
	}

	static LocalDate date(String v) {
		try {
			String[] d = v.trim().split("-");
			return LocalDate.of(State.num(d[0]), State.num(d[1]), State.num(d[2]));
		} catch (Exception e) {
			return null;
		}
	}

	/** An order as the app's lists see it (H1, H13): own fields, its store's fields and labels. */
	Map<String, String> view(Map<String, String> o) {
		Map<String, String> st = s.store(o.get("store"));
		if (st == null) {
			st = Map.of();
		}
		long ing = 0;
		try {
			ing = Math.max(0, java.time.Duration.between(LocalDateTime.parse(o.get("wdate") + "T" + o.get("time")), LocalDateTime.now()).toMinutes());
		} catch (Exception ignored) {
		}
		String[] kv = {"uid", o.get("uid"), "wdate", o.get("wdate"), "wtime", o.get("time"), "order_section", o.get("section"),
				"order_section_kr", LABELS.get("section" + o.get("section")), "agency_id", st.get("agency"),
				"store_id", o.get("store"), "store_nm", st.get("name"), "start_custom", st.get("name"),
				"method_type", o.get("method"), "method_type_kr", LABELS.get("method" + o.get("method")),
				"arrive_custom", o.get("customer"), "order_length", o.get("length"), "em_tel", o.get("tel"),
				"start_custom_position", st.get("pos"), "arrive_custom_position", o.get("pos"), "product_fee", o.get("product_fee"),
				"arrive_custom_addr", o.get("addr"), "arrive_custom_detail_info", o.get("detail"), "start_custom_addr", st.get("addr"),
				"start_custom_detail_info", st.get("detail"), "rider_id", o.get("rider"), "comtel", st.get("tel"),
				"order_state", o.get("state"), "order_state_kr", LABELS.get("state" + o.get("state")),
				"order_product", o.get("product"), "delivery_fee", o.get("delivery_fee"), "order_buy_type", o.get("buy_type"),
				"order_buy_type_kr", LABELS.get("buy" + o.get("buy_type")), "ingtime", String.valueOf(ing),
				"group_order", o.get("group_order"), "group_order_kr", LABELS.get("group" + o.get("group_order")),
				"store_card", st.get("store_card"), "order_speed", o.get("speed"), "store_memo", st.get("memo"),
				"operating_time", o.get("operating_time"), "order_buy_type_real", o.get("buy_type_real"),
				"order_buy_type_real_kr", LABELS.get("real" + o.get("buy_type_real")), "comnumber", st.get("comnumber"),
				"delivery_memo", o.get("memo"), "pointCardY", st.get("point_card"), "van_com", st.get("van_com"),
				"van_num", st.get("van_num")};
		Map<String, String> v = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			v.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return v;
	}

	String[] xmlOrders(List<Map<String, String>> rows, String extra) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> o : rows) {
			sb.append("<result>");
			for (Map.Entry<String, String> e : view(o).entrySet()) { // an empty value as an empty element, as a server sends it
				sb.append(e.getValue().isEmpty() ? "<" + e.getKey() + "></" + e.getKey() + ">" : tag(e.getKey(), e.getValue()));
			}
			sb.append("</result>");
		}
		return xml("results", sb + extra);
	}

	static Map<String, String> rec(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>(p);
		m.put("time", State.now());
		return m;
	}

	// ------------------------------------------------------------------ encoders

	static String encE(String v) {
		return URLEncoder.encode(v == null ? "" : v, EUC_KR);
	}
	static String encU(String v) {
		return URLEncoder.encode(v == null ? "" : v, UTF8);
	}
	static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	/** An XML element that is never empty (the app's readers need a text child). */
	static String tag(String k, String v) {
		return "<" + k + ">" + (v == null || v.isEmpty() ? " " : esc(v)) + "</" + k + ">";
	}
	static String tags(String... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(tag(kv[i], kv[i + 1]));
		}
		return sb.toString();
	}
	static String[] xml(String root, String inner) {
		return ok("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">" + inner + "</" + root + ">");
	}
	/** A JSON string, ASCII only. */
	static String q(String v) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (v == null ? "" : v).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
	static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(q(kv[i])).append(':').append(q(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	// ------------------------------------------------------------------ request parameters

	static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		form(x.getRequestURI().getRawQuery(), p);
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		int b = ct.indexOf("boundary=");
		if (ct.toLowerCase().startsWith("multipart/") && b > 0) {
			String boundary = "--" + ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
			for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
				if (h < 0 || n < 0 || n > h) {
					continue;
				}
				String name = part.substring(n + 6, part.indexOf('"', n + 6)), v = part.substring(h + 4);
				if (v.endsWith("\r\n")) {
					v = v.substring(0, v.length() - 2);
				}
				p.putIfAbsent(name, dec(v));
			}
		} else {
			form(body, p);
		}
		return p;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			p.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	/** %-decodes (+ is a space) to bytes, then reads them as UTF-8, or as EUC-KR when they are not UTF-8. */
	static String dec(String s) {
		byte[] b = new byte[s.length()];
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s, i + 1) && isHex(s, i + 2)) {
				b[n++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
				i += 2;
			} else {
				b[n++] = (byte) (c == '+' ? ' ' : c);
			}
		}
		ByteBuffer buf = ByteBuffer.wrap(b, 0, n);
		try {
			return UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(buf).toString();
		} catch (CharacterCodingException e) {
			return new String(b, 0, n, EUC_KR);
		}
	}
	static boolean isHex(String s, int i) {
		return Character.digit(s.charAt(i), 16) >= 0;
	}
}

// Stand-in for the app's backend (addresses in com.braviro.radida.http.Urls): in-memory store seeded from seed.json.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
	private static final String[] RELATIONS = {"0", "本人", "1", "父母", "2", "配偶", "3", "子女", "4", "亲戚", "5", "朋友", "99", "其他"};

	private final HttpServer server;
	private final ExecutorService pool;
	private final Map<String, List<JSONObject>> db = new HashMap<String, List<JSONObject>>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Map<String, String> sids = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Set<String>> collects = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> favours = new HashMap<String, Set<String>>();
	private final Map<String, JSONObject> bills = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> refunds = new HashMap<String, JSONObject>();
	private final Random random = new Random();
	private int seq = 100;

	private static class Req {
		String path;
		String host;
		JSONObject p = new JSONObject();
		Map<String, String> q = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	private StubServer(int port) throws IOException {
		seed();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this);
		server.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code issued for this phone through getMsgCode, or null. */
	public synchronized String lastCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	/** The hospital calls its next number: the first one queued there leaves the queue. */
	public synchronized void callNext(String insName) {
		for (JSONObject q : table("queue")) if (q.optString("ins_name").equals(insName)) { table("queue").remove(q); return; }
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.url());
		Thread.currentThread().join();
	}

	// ---- seed ----

	private void seed() throws IOException {
		try {
			JSONObject seed = new JSONObject(new String(readAll(StubServer.class.getResourceAsStream("/seed.json")), StandardCharsets.UTF_8));
			for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
				String k = it.next();
				JSONArray a = seed.getJSONArray(k);
				List<JSONObject> l = table(k);
				for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
			}
			int n = 1;
			for (JSONObject e : table("experts")) {
				e.put("doctor_head_img", "/img/expert" + n++ + ".png");
				JSONObject d = find("departments", "specialty_gid", e.optString("doctor_department_gid"));
				e.put("doctor_department_name", d == null ? "" : d.optString("specialty_name"));
			}
			for (JSONObject c : table("patients")) fillPatient(c);
			for (JSONObject m : table("messages")) {
				if (!m.has("result_type")) m.put("result_type", "0");
				if (!m.has("is_read")) m.put("is_read", "0");
				JSONObject o = find("orders", "order_gid", m.optString("order_gid"));
				if (o != null && !m.has("original_doctor_gid")) m.put("original_doctor_gid", o.optString("doctor_gid"));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private List<JSONObject> table(String name) {
		List<JSONObject> l = db.get(name);
		if (l == null) db.put(name, l = new ArrayList<JSONObject>());
		return l;
	}

	private JSONObject find(String table, String key, String value) {
		if (value == null || value.isEmpty()) return null;
		for (JSONObject o : table(table)) if (value.equals(o.optString(key))) return o;
		return null;
	}

	private List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : table(table)) if (value.equals(o.optString(key))) l.add(o);
		return l;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json;charset=utf-8";
		Object res;
		try {
			Req r = read(ex);
			synchronized (this) {
				res = route(r);
			}
			if (res instanceof JSONObject) res = abs(res, r.host);
		} catch (Exception e) {
			e.printStackTrace();
			res = reply("500", "服务器错误");
		}
		if (res instanceof byte[]) {
			out = (byte[]) res;
			type = out.length > 1 && (out[0] & 0xff) == 0xff ? "image/jpeg" : out.length > 1 && out[1] == 'P' ? "image/png" : "application/octet-stream";
		} else if (res instanceof String) {
			out = ((String) res).getBytes(StandardCharsets.UTF_8);
			type = "text/html;charset=utf-8";
		} else if (res == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		} else {
			out = res.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Req read(HttpExchange ex) throws IOException, JSONException {
		Req r = new Req();
		r.path = ex.getRequestURI().getRawPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? url() : "http://" + host;
		form(ex.getRequestURI().getRawQuery(), r.q);
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (m.find()) multipart(body, m.group(1), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.q);
		}
		String b64 = r.q.get("params");
		if (b64 != null && !b64.trim().isEmpty() && !b64.equals("null")) {
			r.p = new JSONObject(new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8));
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) throws IOException {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i <= 0) continue;
			into.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] b, String boundary, Req r) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, d, 0);
		while (i >= 0) {
			int s = i + d.length;
			if (s + 1 >= b.length || (b[s] == '-' && b[s + 1] == '-')) break;
			int h = indexOf(b, crlf2, s);
			int n = h < 0 ? -1 : indexOf(b, d, h + 4);
			if (n < 0) break;
			String head = new String(b, s, h - s, StandardCharsets.UTF_8);
			byte[] body = Arrays.copyOfRange(b, h + 4, Math.max(h + 4, n - 2));
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name != null && file == null) r.q.put(name, new String(body, StandardCharsets.UTF_8).trim());
			else if (name != null) r.files.put(name, body);
			i = n;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		in.close();
		return bo.toByteArray();
	}

	/** Copies a reply, turning this server's relative paths (/img/, /files/) into absolute URLs. */
	private static Object abs(Object v, String base) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v, c = new JSONObject();
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				c.put(k, abs(o.get(k), base));
			}
			return c;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v, c = new JSONArray();
			for (int i = 0; i < a.length(); i++) c.put(abs(a.get(i), base));
			return c;
		}
		if (v instanceof String && (((String) v).startsWith("/img/") || ((String) v).startsWith("/files/"))) return base + v;
		return v;
	}

	// ---- replies ----

	private static JSONObject reply(String code, String info) {
		JSONObject o = new JSONObject();
		try {
			o.put("code", code);
			o.put("info", info);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static JSONObject ok(String info) {
		return reply("200", info);
	}

	private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext(); ) {
			String k = it.next();
			into.put(k, from.get(k));
		}
		return into;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return merge(new JSONObject(), o);
	}

	private static JSONObject page(List<JSONObject> items, JSONObject p) throws JSONException {
		int page = Math.max(1, num(p.optString("page"), 1));
		int count = Math.max(1, num(p.optString("count"), 10));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(items.size(), page * count); i++) data.put(items.get(i));
		JSONObject res = ok(data.length() == 0 ? "暂无数据" : "查询成功");
		res.put("data", data);
		return res;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double money(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String round(double d) {
		return String.valueOf(Math.round(d * 100) / 100.0);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String gid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private String orderCode() {
		return "RD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++seq);
	}

	private JSONObject user(JSONObject p) {
		String sid = p.optString("sid");
		if (!sid.isEmpty()) return find("users", "user_gid", sids.get(sid));
		return find("users", "user_gid", p.optString("user_gid"));
	}

	private static String hash(String pwd) {
		return pwd == null ? "" : pwd.toLowerCase();
	}

	// ---- routing ----

	private Object route(Req r) throws Exception {
		JSONObject p = r.p;
		String path = r.path.replaceFirst("^/(xiaorui|pacs)(?=/)", "");
		if (path.startsWith("/img/")) return image(path.substring(5));
		if (path.startsWith("/files/")) return files.get(path.substring(7));
		switch (path) {
			// account
			case "/message/get_msg_code": return msgCode(p);
			case "/user/patient/register": return register(p);
			case "/patient/login": return login(p);
			case "/patient/logout": sids.remove(p.optString("sid")); return ok("退出成功");
			case "/user/update_password": return changePwd(p);
			case "/user/update_password_after_forgot": return forgetPwd(p);
			case "/user/update_phone": return changePhone(p);
			case "/user/get_patient_info": return userInfo(p);
			case "/user/sup_info": return supInfo(p);
			case "/user/update_patient_head_img": return headImg(p, r);
			case "/general/feedback": return feedback(p);
			// experts
			case "/expert/banner": return ok("查询成功").put("data", new JSONArray(table("banners")));
			case "/general/all_city_list": return ok("查询成功").put("data", new JSONArray(table("provinces")));
			case "/general/all_specialty_list": return ok("查询成功").put("data", new JSONArray(table("departments")));
			case "/expert/query_expert": return experts(p);
			case "/expert/get": return expertDetail(p);
			case "/expert/follow": return follow(p);
			case "/expert/get_collect": return status(p, collects, "is_collected");
			case "/expert/get_favour": return status(p, favours, "is_favour");
			case "/my/collect/add": return addCollect(p);
			case "/my/collect/query": return collectList(p);
			case "/my/collect/delete": return deleteCollect(p, false);
			case "/my/collect/all_delete": return deleteCollect(p, true);
			case "/expert/favour": return favour(p, true);
			case "/expert/cancel_favour": return favour(p, false);
			case "/expert/query_assess": return comments(p);
			case "/expert/comment": return comment(p);
			case "/expert/get_diag_expert": return diagExpert(p);
			case "/expert/is_diag_expert": return isDiag(p);
			// patients, cards, orders
			case "/my/contact/query": return page(where("patients", "user_gid", p.optString("user_gid")), p);
			case "/my/contact/add": return addPatient(p);
			case "/my/contact/edit": return editPatient(p);
			case "/my/contact/delete": return deletePatient(p);
			case "/my/deed/query": return page(where("cards", "user_gid", p.optString("user_gid")), p);
			case "/expert/add_order": return addOrder(p);
			case "/my/order/query_list": return orders(p);
			case "/my/order/get_report": return report(p);
			case "/diag/get_attach_bypat": return attachments(p);
			case "/diag/submit_attach_bypat": return attach(find("orders", "order_gid", p.optString("order_gid")), r);
			case "/sign/get":
			case "/wxpay/get_payInfo": return sign(p);
			case "/sign/refund": return refund(p);
			// messages
			case "/message/query": return messages(p);
			case "/message/query_info": return messageInfo(p);
			case "/message/isread": return readMessage(p);
			case "/expert/change_expert": return changeExpert(p);
			// queue, PACS, internal expert orders
			case "/queue": return queue(p);
			case "/open/app/study/getByTel": return page(where("cases", "tel", p.optString("tel")), p);
			case "/open/app/study/detail": return caseDetail(p);
			case "/open/app/report/review": return caseReport(p);
			case "/open/app/study/accredit": return accredit(p);
			case "/open/lk/GetDicomlistCount": return hasMedia(r.q.get("study_gid"));
			case "/innerExpert/patient/query_list": return internalList(p);
			case "/innerExpert/query_detail": return internalDetail(p);
			case "/innerExpert/get_study": return internalStudy(p);
			case "/innerExpert/submit_refRequest_attach": return internalAttach(p, r);
			// pages and images
			case "/qrcode": return qrcode(r.q.get("uid"));
			case "/myCard/expert.html": return expertPage(p);
			case "/report/index.html": return reportPage(p);
			case "/Viewer/Index": return viewerPage(r.q.get("dataid"));
			default:
				// Any other .html path gets the same one-line placeholder page, not the real help
				// or agreement content.
				if (path.endsWith(".html")) return html(path.contains("help") ? "帮助中心" : "用户协议", "<p>本页面由本地服务提供。</p>");
				return reply("404", "接口不存在");
		}
	}

	// ---- account ----

	private JSONObject msgCode(JSONObject p) {
		String phone = p.optString("phone");
		if ("1".equals(p.optString("type")) && find("users", "phone", phone) != null) return reply("504", "该手机号已注册");
		String[] c = codes.get(phone);
		if (c != null && System.currentTimeMillis() - Long.parseLong(c[1]) < 120000) return reply("203", "验证码已发送，请在2分钟内完成验证");
		// No SMS is sent. The code is only kept in codes, where lastCode and codeOk read it, while
		// a real backend delivers it to the phone.
		codes.put(phone, new String[]{String.format("%06d", random.nextInt(1000000)), String.valueOf(System.currentTimeMillis())});
		return ok("验证码已发送");
	}

	private boolean codeOk(String phone, String code) {
		String c = lastCode(phone);
		return c != null && c.equals(code);
	}

	private JSONObject register(JSONObject p) throws JSONException {
		String phone = p.optString("phone");
		if (find("users", "phone", phone) != null) return reply("504", "该手机号已注册");
		if (!codeOk(phone, p.optString("msg_code"))) return reply("403", "验证码错误");
		JSONObject u = new JSONObject().put("user_gid", gid()).put("phone", phone).put("password", hash(p.optString("password")))
				.put("real_name", "").put("gender", "").put("headimage_url", "");
		table("users").add(u);
		return ok("注册成功");
	}

	private JSONObject login(JSONObject p) throws JSONException {
		JSONObject u = find("users", "phone", p.optString("phone"));
		if (u == null) return reply("404", "用户不存在");
		if (!u.optString("password").equals(hash(p.optString("password")))) return reply("414", "密码错误");
		String sid = gid();
		sids.put(sid, u.optString("user_gid"));
		return ok("登录成功").put("user_gid", u.optString("user_gid")).put("sid", sid);
	}

	private JSONObject changePwd(JSONObject p) throws JSONException {
		JSONObject u = user(p);
		if (u == null) return reply("404", "用户不存在");
		if (!u.optString("password").equals(hash(p.optString("old_pwd")))) return reply("414", "原密码错误");
		if (u.optString("password").equals(hash(p.optString("new_pwd")))) return reply("411", "密码不能跟前一个相同");
		u.put("password", hash(p.optString("new_pwd")));
		return ok("修改成功");
	}

	private JSONObject forgetPwd(JSONObject p) throws JSONException {
		JSONObject u = find("users", "phone", p.optString("phone"));
		if (u == null) return reply("404", "用户不存在");
		if (!codeOk(p.optString("phone"), p.optString("verification_code"))) return reply("403", "验证码错误");
		u.put("password", hash(p.optString("new_password")));
		return ok("修改成功");
	}

	private JSONObject changePhone(JSONObject p) throws JSONException {
		JSONObject u = user(p);
		String phone = p.optString("new_phone");
		if (u == null) return reply("404", "用户不存在");
		if (!u.optString("password").equals(hash(p.optString("password")))) return reply("414", "密码错误");
		if (!codeOk(phone, p.optString("verification_code"))) return reply("403", "验证码错误");
		if (find("users", "phone", phone) != null) return reply("504", "该手机号已注册");
		u.put("phone", phone);
		return ok("修改成功");
	}

	private JSONObject userInfo(JSONObject p) throws JSONException {
		JSONObject u = user(p);
		if (u == null) return reply("404", "用户不存在");
		return ok("查询成功").put("real_name", u.optString("real_name")).put("gender", u.optString("gender"))
				.put("headimage_url", u.optString("headimage_url")).put("phone", u.optString("phone"));
	}

	private JSONObject supInfo(JSONObject p) throws JSONException {
		JSONObject u = user(p);
		if (u == null) return reply("404", "用户不存在");
		if (p.has("gender") && !p.optString("gender").matches("[FMO]")) return reply("415", "性别标签应为 F M O");
		if (p.has("real_name")) u.put("real_name", p.optString("real_name"));
		if (p.has("gender")) u.put("gender", p.optString("gender"));
		return ok("修改成功");
	}

	private String store(byte[] b) {
		String id = gid();
		files.put(id, b);
		return "/files/" + id;
	}

	private JSONObject headImg(JSONObject p, Req r) throws JSONException {
		JSONObject u = user(p);
		if (u == null) return reply("404", "用户不存在");
		byte[] b = r.files.get("head_img");
		if (b == null) return reply("400", "请选择头像");
		u.put("headimage_url", store(b));
		return ok("上传成功").put("headimage_url", u.optString("headimage_url"));
	}

	private JSONObject feedback(JSONObject p) throws JSONException {
		if (p.optString("content").trim().isEmpty()) return reply("400", "请输入反馈内容");
		table("feedback").add(new JSONObject().put("user_gid", p.optString("user_gid")).put("content", p.optString("content")).put("time", now()));
		return ok("感谢您的反馈");
	}

	// ---- experts ----

	private JSONObject experts(JSONObject p) throws JSONException {
		String kw = p.optString("keyword").trim(), city = p.optString("city_id");
		String dep = p.optString("specialty_gid", p.optString("department", p.optString("department_gid")));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject e : table("experts")) {
			if (!city.isEmpty() && !city.equals(e.optString("city_id"))) continue;
			if (!dep.isEmpty() && !dep.equals(e.optString("doctor_department_gid"))) continue;
			if (!kw.isEmpty() && !(e.optString("doctor_real_name") + e.optString("doctor_ins_name") + e.optString("doctor_department_name") + e.optString("doctor_field")).contains(kw)) continue;
			l.add(e);
		}
		return page(l, p);
	}

	private JSONObject expert(JSONObject p) {
		return find("experts", "doctor_gid", p.optString("doctor_gid"));
	}

	private JSONObject expertDetail(JSONObject p) throws JSONException {
		JSONObject e = expert(p);
		return e == null ? reply("404", "专家不存在") : merge(ok("查询成功"), e);
	}

	private JSONObject follow(JSONObject p) throws JSONException {
		JSONObject e = expert(p);
		if (e == null) return reply("404", "专家不存在");
		e.put("doctor_follow", String.valueOf(num(e.optString("doctor_follow"), 0) + 1));
		return ok("成功");
	}

	private Set<String> set(Map<String, Set<String>> m, String user) {
		Set<String> s = m.get(user);
		if (s == null) m.put(user, s = new LinkedHashSet<String>());
		return s;
	}

	private JSONObject status(JSONObject p, Map<String, Set<String>> m, String key) throws JSONException {
		return ok("查询成功").put(key, String.valueOf(set(m, p.optString("user_gid")).contains(p.optString("doctor_gid"))));
	}

	private JSONObject addCollect(JSONObject p) {
		if (user(p) == null) return reply("404", "请先登录");
		if (expert(p) == null) return reply("404", "专家不存在");
		if (!set(collects, p.optString("user_gid")).add(p.optString("doctor_gid"))) return reply("1011", "您已收藏过该专家");
		return ok("收藏成功");
	}

	private JSONObject collectList(JSONObject p) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String g : set(collects, p.optString("user_gid"))) l.add(find("experts", "doctor_gid", g));
		return page(l, p);
	}

	private JSONObject deleteCollect(JSONObject p, boolean all) {
		Set<String> s = set(collects, p.optString("user_gid"));
		if (all) s.clear();
		else if (!s.remove(p.optString("doctor_gid"))) return reply("404", "未收藏该专家");
		return ok("删除成功");
	}

	private JSONObject favour(JSONObject p, boolean add) throws JSONException {
		JSONObject e = expert(p);
		if (e == null) return reply("412", "暂无专家详情数据");
		if (user(p) == null) return reply("404", "请先登录");
		Set<String> s = set(favours, p.optString("user_gid"));
		int n = num(e.optString("doctor_favour"), 0);
		if (add) {
			if (!s.add(e.optString("doctor_gid"))) return reply("701", "您已点过赞了");
			e.put("doctor_favour", String.valueOf(n + 1));
		} else if (s.remove(e.optString("doctor_gid"))) {
			e.put("doctor_favour", String.valueOf(Math.max(0, n - 1)));
		}
		return ok(add ? "点赞成功" : "已取消点赞").put("is_favour", String.valueOf(add));
	}

	private JSONObject comments(JSONObject p) throws JSONException {
		List<JSONObject> l = where("comments", "doctor_gid", p.optString("doctor_gid"));
		return page(l, p).put("total", String.valueOf(l.size()));
	}

	private JSONObject order(JSONObject p, String key) {
		JSONObject o = find("orders", "order_gid", p.optString(key));
		return o != null ? o : find("orders", "order_code", p.optString(key));
	}

	private JSONObject comment(JSONObject p) throws JSONException {
		JSONObject o = order(p, "order_gid");
		if (o == null) return reply("404", "订单不存在");
		if (o.has("comment_time")) return reply("902", "您已评价过该订单");
		JSONObject u = find("users", "user_gid", o.optString("user_gid"));
		String name = u == null ? "" : u.optString("real_name");
		if (name.isEmpty() && u != null) name = u.optString("phone").replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2");
		o.put("comment_time", now());
		table("comments").add(0, new JSONObject().put("doctor_gid", o.optString("doctor_gid")).put("real_name", name)
				.put("content", p.optString("content")).put("score", p.optString("score")).put("time", o.optString("comment_time")));
		return ok("评价成功");
	}

	private JSONObject diagExpert(JSONObject p) throws JSONException {
		JSONObject d = find("doctors", "phone", p.optString("phone_number"));
		if (d == null) return reply("404", "未找到该医生");
		return ok("查询成功").put("doctor_realname", d.optString("doctor_realname")).put("doctor_gid", d.optString("doctor_gid"));
	}

	private JSONObject isDiag(JSONObject p) throws JSONException {
		JSONObject d = find("doctors", "doctor_gid", p.optString("doctor_gid"));
		if (d == null && expert(p) == null) return reply("404", "医生不存在");
		return ok("查询成功").put("is_diag_expert", d == null ? "false" : d.optString("is_diag_expert"));
	}

	// ---- patients ----

	private void fillPatient(JSONObject c) throws JSONException {
		String code = c.optString("contact_relation_code"), label = "其他";
		for (int i = 0; i < RELATIONS.length; i += 2) if (RELATIONS[i].equals(code)) label = RELATIONS[i + 1];
		c.put("contact_relation", label);
		String city = "";
		for (JSONObject pr : table("provinces")) {
			JSONArray a = pr.getJSONArray("cities");
			for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString("city_id").equals(c.optString("city_id"))) city = a.getJSONObject(i).optString("city_name");
		}
		c.put("city_name", city);
	}

	private static final String[] PATIENT_KEYS = {"contact_name", "contact_sex", "contact_birth", "contact_relation_code", "city_id"};

	private JSONObject addPatient(JSONObject p) throws JSONException {
		JSONObject u = user(p);
		if (u == null) return reply("404", "用户不存在");
		JSONObject c = new JSONObject().put("contact_gid", gid()).put("user_gid", u.optString("user_gid")).put("city_id", "");
		for (String k : PATIENT_KEYS) if (p.has(k)) c.put(k, p.optString(k));
		fillPatient(c);
		table("patients").add(c);
		return ok("添加成功");
	}

	private JSONObject editPatient(JSONObject p) throws JSONException {
		JSONObject c = find("patients", "contact_gid", p.optString("contact_gid"));
		if (c == null) return reply("404", "就诊人不存在");
		for (String k : PATIENT_KEYS) if (p.has(k)) c.put(k, p.optString(k));
		fillPatient(c);
		return ok("修改成功");
	}

	private JSONObject deletePatient(JSONObject p) {
		JSONObject c = find("patients", "contact_gid", p.optString("contact_gid"));
		if (c == null || !c.optString("user_gid").equals(p.optString("user_gid"))) return reply("404", "就诊人不存在");
		table("patients").remove(c);
		return ok("删除成功");
	}

	// ---- orders, cards, payment ----

	private double price(JSONObject expert, String type) {
		return expert == null ? 0 : money(expert.optString("T".equals(type) ? "doctor_image_text_price" : "doctor_image_text_video_price"));
	}

	/** Takes up to want from the user's card; returns the amount taken, or -1 when the card is unknown or short. */
	private double spend(String user, String deed, String want, double cap) throws JSONException {
		double w = Math.min(money(want), cap);
		if (deed.isEmpty() || w <= 0) return 0;
		JSONObject k = find("cards", "deed_gid", deed);
		if (k == null || !k.optString("user_gid").equals(user) || money(k.optString("deed_money")) + 1e-9 < w) return -1;
		k.put("deed_money", round(money(k.optString("deed_money")) - w));
		return w;
	}

	private JSONObject bill(String code, double amount, String orderGid) throws JSONException {
		JSONObject b = new JSONObject().put("order_code", code).put("pay", round(amount)).put("order_gid", orderGid).put("pay_status", "unpaid");
		bills.put(code, b);
		return b;
	}

	private JSONObject addOrder(JSONObject p) throws JSONException {
		JSONObject u = user(p), c = find("patients", "contact_gid", p.optString("contact_gid"));
		JSONObject e = find("experts", "doctor_gid", p.optString("doctor_user_gid"));
		JSONObject bad = u == null ? reply("404", "用户不存在") : c == null || !c.optString("user_gid").equals(u.optString("user_gid")) ? reply("404", "请选择就诊人")
				: e == null ? reply("404", "专家不存在") : null;
		if (bad != null) return bad;
		String type = "T".equals(p.optString("price_type")) ? "T" : "V";
		double amount = price(e, type);
		double deed = spend(u.optString("user_gid"), p.optString("deed_gid"), p.optString("deed_pay"), amount);
		if (deed < 0) return reply("405", "卡内余额不足");
		double left = amount - deed;
		String code = orderCode();
		JSONObject o = new JSONObject().put("order_gid", gid()).put("order_code", code).put("user_gid", u.optString("user_gid"))
				.put("contact_gid", c.optString("contact_gid")).put("doctor_gid", e.optString("doctor_gid")).put("diag_doctor_gid", p.optString("diag_user_gid"))
				.put("price_type", type).put("amount", round(amount)).put("deed_gid", p.optString("deed_gid")).put("deed_pay", round(deed)).put("pay", round(left))
				.put("order_status", left > 0 ? "0" : "1").put("pay_time", left > 0 ? "" : now()).put("consult_date", now())
				.put("pat_part_name", "").put("pat_desc", "").put("report_opinion", "");
		table("orders").add(0, o);
		if (left > 0) bill(code, left, o.optString("order_gid"));
		table("messages").add(0, new JSONObject().put("message_gid", gid()).put("user_gid", u.optString("user_gid")).put("msg_type", "1")
				.put("title", "订单已提交").put("time", now()).put("result_type", "0").put("is_read", "0")
				.put("detail", new JSONObject().put("contact_name", c.optString("contact_name")).put("content", "您的订单" + code + "已提交，专家：" + e.optString("doctor_real_name")).put("time", now())));
		return ok("下单成功").put("order_code", code).put("pay", round(left)).put("amount", round(amount));
	}

	private JSONObject orderView(JSONObject o) throws JSONException {
		JSONObject v = copy(o);
		JSONObject c = find("patients", "contact_gid", o.optString("contact_gid"));
		JSONObject e = find("experts", "doctor_gid", o.optString("doctor_gid"));
		JSONObject d = find("doctors", "doctor_gid", o.optString("diag_doctor_gid"));
		String birth = c == null ? "" : c.optString("contact_birth");
		int age = birth.length() >= 4 ? Integer.parseInt(now().substring(0, 4)) - num(birth.substring(0, 4), 0) : 0;
		v.put("contact_real_name", c == null ? "" : c.optString("contact_name")).put("contact_gender", c == null ? "" : c.optString("contact_sex"))
				.put("contact_age", birth.isEmpty() ? "" : String.valueOf(age))
				.put("doctor_real_name", e == null ? "" : e.optString("doctor_real_name")).put("department_name", e == null ? "" : e.optString("doctor_department_name"))
				.put("diag_doctor_real_name", d == null ? "" : d.optString("doctor_realname"));
		if (!v.has("doctor_esign")) v.put("doctor_esign", "");
		return v;
	}

	private JSONObject orders(JSONObject p) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		// An order is listed from payment on (and once closed); an unpaid one ("0") is not.
		for (JSONObject o : where("orders", "user_gid", p.optString("user_gid"))) if (!"0".equals(o.optString("order_status"))) l.add(orderView(o));
		return page(l, p);
	}

	private JSONObject report(JSONObject p) throws JSONException {
		JSONObject o = order(p, "order_code");
		if (o == null) return reply("404", "订单不存在");
		if (o.optString("report_opinion").isEmpty()) return reply("201", "报告尚未生成");
		return merge(ok("查询成功"), orderView(o));
	}

	private JSONObject attachments(JSONObject p) throws JSONException {
		JSONObject o = order(p, "order_gid");
		if (o == null) return reply("404", "订单不存在");
		JSONArray a = o.optJSONArray("attach");
		if (a == null) a = new JSONArray();
		return ok("查询成功").put("data", new JSONObject().put("extras", a).put("extras_thumb", a));
	}

	private JSONObject attach(JSONObject o, Req r) throws JSONException {
		if (o == null) return reply("404", "订单不存在");
		if (r.files.isEmpty()) return reply("400", "请选择图片");
		JSONArray a = o.optJSONArray("attach");
		if (a == null) o.put("attach", a = new JSONArray());
		List<String> names = new ArrayList<String>(r.files.keySet());
		java.util.Collections.sort(names);
		for (String n : names) a.put(store(r.files.get(n)));
		if ("1".equals(o.optString("order_status"))) o.put("order_status", "2");
		return ok("上传成功");
	}

	private JSONObject sign(JSONObject p) throws JSONException {
		JSONObject b = bills.get(p.optString("order_code"));
		if (b == null) return reply("404", "订单不存在");
		// The sign is a plain query string with no key or digest, whereas a real Alipay or WeChat
		// Pay order string carries a signature made by the merchant side.
		String sign = "order_code=" + b.optString("order_code") + "&total_fee=" + b.optString("pay") + "&pay_status=unpaid";
		return merge(ok("获取成功"), b).put("sign", sign);
	}

	private JSONObject refund(JSONObject p) throws JSONException {
		JSONObject f = refunds.get(p.optString("request_gid"));
		if (f == null) return reply("404", "退款申请不存在");
		f.put("status", "refunding");
		return ok("退款申请已提交").put("refund_money", f.optString("refund_money"));
	}

	// ---- messages ----

	private JSONObject detail(JSONObject m) throws JSONException {
		if (!"5".equals(m.optString("msg_type"))) return m.getJSONObject("detail");
		JSONObject o = find("orders", "order_gid", m.optString("order_gid"));
		JSONObject a = find("experts", "doctor_gid", m.optString("original_doctor_gid")), b = find("experts", "doctor_gid", m.optString("new_doctor_gid"));
		JSONObject c = find("patients", "contact_gid", o.optString("contact_gid"));
		String t = o.optString("price_type");
		return new JSONObject().put("contact_name", c == null ? "" : c.optString("contact_name"))
				.put("original_expert_name", a.optString("doctor_real_name")).put("original_expert_price", round(price(a, t)))
				.put("new_expert_name", b.optString("doctor_real_name")).put("new_expert_price", round(price(b, t)))
				.put("new_expert_gender", b.optString("doctor_gender")).put("new_expert_title", b.optString("doctor_title_name"))
				.put("new_expert_file", b.optString("doctor_description")).put("different_price", round(price(b, t) - price(a, t)))
				.put("result_type", m.optString("result_type")).put("order_code", o.optString("order_code")).put("refund_money", m.optString("refund_money", "0"))
				.put("expert_exchange_gid", m.optString("expert_exchange_gid"));
	}

	private JSONObject messages(JSONObject p) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : where("messages", "user_gid", p.optString("user_gid"))) {
			if (!m.optString("msg_type").equals(p.optString("msg_type"))) continue;
			JSONObject v = new JSONObject();
			for (String k : new String[]{"message_gid", "msg_type", "user_gid", "title", "time", "result_type", "expert_exchange_gid", "remark", "originator_name", "originator_gid", "is_read"})
				v.put(k, m.optString(k));
			l.add(v.put("detail", detail(m)));
		}
		JSONObject res = page(l, p);
		return res.getJSONArray("data").length() == 0 ? reply("201", "暂无数据") : res;
	}

	private JSONObject messageInfo(JSONObject p) throws JSONException {
		JSONObject m = find("messages", "message_gid", p.optString("message_gid"));
		return m == null ? reply("404", "消息不存在") : ok("查询成功").put("detail", detail(m));
	}

	private JSONObject readMessage(JSONObject p) throws JSONException {
		JSONObject m = find("messages", "message_gid", p.optString("message_gid"));
		if (m == null) return reply("404", "消息不存在");
		m.put("is_read", "1");
		return ok("已读");
	}

	private JSONObject changeExpert(JSONObject p) throws JSONException {
		JSONObject m = find("messages", "expert_exchange_gid", p.optString("expert_exchange_gid"));
		if (m == null) return reply("404", "变更记录不存在");
		if (!"0".equals(m.optString("result_type"))) return reply("201", "订单已经处理");
		String rt = p.optString("result_type");
		if (!rt.equals("1") && !rt.equals("2")) return reply("400", "处理结果错误");
		JSONObject res = ok("处理成功");
		if (rt.equals("1")) {
			JSONObject d = detail(m), o = find("orders", "order_gid", m.optString("order_gid"));
			double diff = money(d.optString("different_price"));
			if (diff > 0) {
				double deed = spend(o.optString("user_gid"), p.optString("deed_gid"), p.optString("deed_pay"), diff);
				if (deed < 0) return reply("405", "卡内余额不足");
				if (diff - deed > 0) res.put("new_order_code", bill(orderCode(), diff - deed, o.optString("order_gid")).optString("order_code"));
			} else if (diff < 0) {
				String g = gid();
				refunds.put(g, new JSONObject().put("request_gid", g).put("order_code", o.optString("order_code")).put("refund_money", round(-diff)).put("status", "applied"));
				m.put("refund_money", round(-diff));
				res.put("request_gid", g);
			}
			// While part of the difference is left to pay (the top-up bill is unpaid), the order keeps its expert.
			if (!res.has("new_order_code")) o.put("doctor_gid", m.optString("new_doctor_gid"));
		}
		m.put("result_type", rt);
		return res;
	}

	// ---- queue, PACS, internal expert orders ----

	private JSONObject queue(JSONObject p) throws JSONException {
		int rank = 0;
		for (JSONObject q : table("queue")) {
			if (q.optString("study_gid").equals(p.optString("study_gid")) && q.optString("queue_num").equals(p.optString("queue_num"))) {
				for (JSONObject x : table("queue")) if (x == q) break; else if (x.optString("ins_name").equals(q.optString("ins_name"))) rank++;
				return merge(ok("查询成功"), q).put("pat_rank", String.valueOf(rank));
			}
		}
		return reply("201", "未查询到排队信息");
	}

	private JSONObject findCase(JSONObject p) {
		JSONObject c = find("cases", "part_gid", p.optString("part_gid"));
		return c != null ? c : find("cases", "study_gid", p.optString("study_gid"));
	}

	private JSONObject caseDetail(JSONObject p) throws JSONException {
		JSONObject c = findCase(p);
		if (c == null) return reply("404", "病例不存在");
		return merge(ok("查询成功"), c).put("modality_type", c.optString("modality_name")).put("modality_part", c.optString("part_name"));
	}

	private JSONObject caseReport(JSONObject p) throws JSONException {
		JSONObject c = findCase(p);
		if (c == null) return reply("404", "病例不存在");
		if (c.optString("report_opinion").isEmpty()) return reply("201", "报告尚未出具");
		JSONObject res = ok("查询成功");
		for (String k : new String[]{"report_finding", "report_opinion", "report_doctor", "report_time"}) res.put(k, c.optString(k));
		return res;
	}

	private JSONObject accredit(JSONObject p) throws JSONException {
		if (expert(p) == null && find("doctors", "doctor_gid", p.optString("doctor_gid")) == null) return reply("404", "专家不存在");
		Object o = p.opt("studypart_list");
		JSONArray a = o instanceof JSONArray ? (JSONArray) o : new JSONArray(o == null ? "[]" : o.toString());
		if (a.length() == 0) return reply("400", "请选择病例");
		List<JSONObject> cs = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = findCase(a.getJSONObject(i));
			if (c == null) return reply("404", "病例不存在");
			cs.add(c);
		}
		for (JSONObject c : cs) {
			JSONArray g = c.optJSONArray("accredit");
			if (g == null) c.put("accredit", g = new JSONArray());
			g.put(p.optString("doctor_gid"));
		}
		return ok("授权成功");
	}

	private JSONObject hasMedia(String study) {
		JSONObject c = find("cases", "study_gid", study);
		return c != null && num(c.optString("image_num"), 0) > 0 ? ok("有影像") : reply("201", "暂无影像");
	}

	private JSONObject internalList(JSONObject p) throws JSONException {
		JSONObject u = user(p);
		return page(u == null ? new ArrayList<JSONObject>() : where("internal", "user_gid", u.optString("user_gid")), p);
	}

	private JSONObject internalDetail(JSONObject p) throws JSONException {
		JSONObject o = find("internal", "refRequest_gid", p.optString("refRequest_gid"));
		return o == null ? reply("404", "订单不存在") : merge(ok("查询成功"), o).put("gid", o.optString("refRequest_gid"));
	}

	private JSONObject internalStudy(JSONObject p) throws JSONException {
		JSONObject o = find("internal", "refRequest_gid", p.optString("refRequest_gid"));
		return o == null ? reply("404", "订单不存在") : ok("查询成功").put("study_gid", o.optString("study_gid")).put("pat_name", o.optString("pat_name"));
	}

	private JSONObject internalAttach(JSONObject p, Req r) throws JSONException {
		if (user(p) == null) return reply("401", "登录已失效，请重新登录");
		return attach(find("internal", "refRequest_gid", p.optString("refRequest_gid")), r);
	}

	// ---- images and pages ----

	private byte[] image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b != null) return b;
		boolean wide = name.startsWith("banner");
		// Images are one-colour placeholders, cached per name in images: 720x300 for names
		// starting with banner and 160x160 otherwise. The real server returns stored pictures.
		BufferedImage img = new BufferedImage(wide ? 720 : 160, wide ? 300 : 160, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
		images.put(name, b = png(img));
		return b;
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	private static byte[] qrcode(String uid) throws Exception {
		BitMatrix m = new MultiFormatWriter().encode(uid == null || uid.isEmpty() ? " " : uid, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		return png(img);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String rows(JSONObject p, String... labelsAndKeys) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < labelsAndKeys.length; i += 2)
			sb.append("<p>").append(labelsAndKeys[i]).append("：").append(esc(p.optString(labelsAndKeys[i + 1]))).append("</p>");
		return sb.toString();
	}

	private static String expertPage(JSONObject p) {
		return html(p.optString("doctor_real_name") + " 专家名片", "<img src=\"" + esc(p.optString("doctor_head_img")) + "\" width=\"80\">"
				+ rows(p, "科室", "doctor_department_name", "职称", "doctor_title_name", "医院", "doctor_ins_name", "关注", "doctor_follow",
				"点赞", "doctor_favour", "擅长", "doctor_specialtysstr", "简介", "doctor_description"));
	}

	private static String reportPage(JSONObject p) {
		return html("会诊报告", rows(p, "患者", "pat_name", "性别", "gender", "年龄", "age", "科室", "department", "部位", "part_names",
				"申请日期", "request_time", "专家", "expert_name", "协诊医生", "assist_name")
				+ "<h4>病情描述</h4>" + p.optString("pat_desc") + "<h4>专家意见</h4>" + p.optString("report_opinion")
				+ (p.optString("expert_sign").isEmpty() ? "" : "<img src=\"" + esc(p.optString("expert_sign")) + "\" height=\"40\">"));
	}

	private String viewerPage(String dataid) {
		String study;
		try {
			study = new String(Base64.getDecoder().decode(dataid == null ? "" : dataid.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			study = "";
		}
		JSONObject c = find("cases", "study_gid", study);
		// Shows only the decoded study id and the image count, with no images, unlike a real image
		// viewer page.
		return html("影像浏览", "<p>检查：" + esc(study) + "</p><p>影像数：" + (c == null ? "0" : c.optString("image_num")) + "</p>");
	}
}

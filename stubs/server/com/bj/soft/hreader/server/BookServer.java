// Stand-in for the reader's book server (its real host can't be reached here): serves on 127.0.0.1:18636 the
// catalogue in stubs/server/data/ (a book N.json with its chapter list, texts N/C.txt; users.json).
// Answers JSON; gzips it when the client accepts gzip. Pay check: a free chapter gives status 0 and mRes,
// the AES-GCM encrypted {"url":..} of its text, as the app's DownloadUtils.decryptResource reads it; a VIP
// chapter gives status 1 and a message, as an unpaid user gets; a token no user holds gives 100014 (login expired).
package com.bj.soft.hreader.server;

import com.bj.soft.hreader.utils.Base64Codec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookServer {
	public static final int PORT = 18636;
	private static final String RESOURCE_KEY = "YOUR_RESOURCE_KEY";
	private static final File DATA = new File("stubs/server/data");
	private static boolean started;
	/** Set by a test to alter every mRes the pay check sends, as a damaged answer would be. */
	public static volatile boolean tamperPayRes;

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) {
					try {
						serve(ex);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						ex.close();
					}
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "BookServer");
					t.setDaemon(true);
					return t;
				}
			}));
			server.start();
		} catch (BindException e) {
			System.out.println("BookServer: port " + PORT + " already served");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	private static void serve(HttpExchange ex) throws Exception {
		Map<String, String> p = params(ex);
		String path = ex.getRequestURI().getPath();
		String bookId = p.get("bookid");
		JSONObject book = bookId == null ? null : book(bookId);
		if (path.equals("/book/text")) {
			File f = new File(DATA, bookId + "/" + p.get("chapid") + ".txt");
			send(ex, f.isFile() ? 200 : 404, "text/plain; charset=utf-8", f.isFile() ? read(f) : "", false);
			return;
		}
		if (path.equals("/book/buy")) {
			send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>购买章节</h3><p>" + bookId + " 第"
					+ p.get("chapid") + "章为VIP章节，充值后即可阅读</p></body></html>", false);
			return;
		}
		JSONObject out = new JSONObject().put("status", 0);
		if (path.equals("/book/detail") || path.equals("/book/chapters")) {
			if (book == null) {
				out.put("status", 1).put("msg", "图书不存在");
			} else if (path.equals("/book/detail")) {
				JSONObject data = new JSONObject(book.toString());
				data.remove("chapters");
				out.put("data", data.put("chapidlast", lastChapId(book)));
			} else {
				out.put("data", book.getJSONArray("chapters"));
			}
		} else if (path.equals("/book/pay")) {
			JSONObject chap = book == null ? null : chapter(book, p.get("chapid"));
			if (chap == null) {
				out.put("status", 2).put("msg", "章节不存在");
			} else if (p.get("token") != null && !p.get("token").isEmpty() && user("token", p.get("token")) == null) {
				out.put("status", 100014).put("msg", "登录已失效，请重新登录");
			} else if (chap.optInt("isvip") != 0) {
				out.put("status", 1).put("msg", "本章为VIP章节，请购买后阅读");
			} else {
				String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/book/text?bookid=" + bookId
						+ "&chapid=" + chap.getInt("chapid");
				String res = encrypt(new JSONObject().put("url", url).toString());
				// Test hook only. The 12-byte IV fills the first 16 Base64 characters, so index 20
				// lies in the ciphertext, and the changed character makes the AES-GCM
				// authentication fail on decryption.
				out.put("mRes", tamperPayRes ? res.substring(0, 20) + (res.charAt(20) == 'A' ? 'B' : 'A')
						+ res.substring(21) : res);
			}
		} else if (path.equals("/shelf/check")) {
			JSONArray data = new JSONArray();
			for (String id : String.valueOf(p.get("bookids")).split(",")) {
				JSONObject b = book(id.trim());
				if (b != null) {
					data.put(new JSONObject().put("bookid", id.trim()).put("lastchapid", lastChapId(b)));
				}
			}
			out.put("data", data);
		} else if (path.equals("/user/login")) {
			JSONObject u = user("username", p.get("username"));
			if (u != null && u.getString("password").equals(p.get("password"))) {
				out.put("data", new JSONObject().put("userid", u.getString("userid")).put("token", u.getString("token"))
						.put("nickname", u.getString("nickname")));
			} else {
				out.put("status", 1).put("msg", "用户名或密码错误");
			}
		} else if (path.equals("/user/order")) {
			String userId = p.get("userid") == null ? "" : p.get("userid");
			JSONObject u = user("userid", userId);
			if (userId.isEmpty()) {
				out.put("status", 1).put("msg", "请先登录后再查询订单");
			} else if (u == null) {
				out.put("status", 2).put("msg", "用户不存在，订单查询失败");
			} else {
				JSONArray orders = u.getJSONArray("orders");
				out.put("data", orders).put("msg", orders.length() == 0 ? "您还没有已支付的订单" : "订单查询成功");
			}
		} else if (!path.equals("/book/open") && !path.equals("/push/cid")) {
			send(ex, 404, "text/plain", "", false);
			return;
		}
		String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
		send(ex, 200, "application/json; charset=utf-8", out.toString(), enc != null && enc.contains("gzip"));
	}

	private static JSONObject book(String bookId) throws Exception {
		File f = new File(DATA, bookId + ".json");
		return bookId.matches("\\w+") && f.isFile() ? new JSONObject(read(f)) : null;
	}

	private static JSONObject user(String key, String value) throws Exception {
		JSONArray users = new JSONArray(read(new File(DATA, "users.json")));
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString(key).equals(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject chapter(JSONObject book, String chapId) {
		JSONArray chapters = book.optJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			if (String.valueOf(chapters.optJSONObject(i).optInt("chapid")).equals(chapId)) {
				return chapters.optJSONObject(i);
			}
		}
		return null;
	}

	private static int lastChapId(JSONObject book) {
		JSONArray chapters = book.optJSONArray("chapters");
		return chapters.optJSONObject(chapters.length() - 1).optInt("chapid");
	}

	/** Base64 of a random 12-byte IV and the AES-GCM ciphertext, keyed from the SHA-256 of the key. */
	private static String encrypt(String text) throws Exception {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		byte[] k = MessageDigest.getInstance("SHA-256").digest(RESOURCE_KEY.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
		byte[] body = cipher.doFinal(text.getBytes("UTF-8"));
		byte[] all = new byte[12 + body.length];
		System.arraycopy(iv, 0, all, 0, 12);
		System.arraycopy(body, 0, all, 12, body.length);
		return Base64Codec.encode(all);
	}

	private static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(readAll(ex.getRequestBody()), "UTF-8");
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, String type, String text, boolean gzip) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		if (gzip) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			GZIPOutputStream zip = new GZIPOutputStream(buf);
			zip.write(bytes);
			zip.close();
			bytes = buf.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}

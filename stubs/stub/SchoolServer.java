package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the school server, which cannot be had here. It listens on 127.0.0.1:80 (the hosts
 * file points the app's hosts here) and answers every action the app calls from stubs/school.json,
 * keeping changes in memory. A wrong login code, an unknown phone or token get the Result codes
 * the app knows (-1, -6); faces and photos are placeholder pictures, voice clips a few bytes.
 */
public class SchoolServer {

	private static HttpServer server;
	private static JsonObject data;
	private static Map<String, String> tokens = new HashMap<String, String>();

	/** Starts the server once and (re)loads the data, so each caller begins from the file. */
	public static synchronized JsonObject start() throws IOException {
		data = JsonParser.parseReader(new FileReader("stubs/school.json", StandardCharsets.UTF_8)).getAsJsonObject();
		data.add("feedback", new JsonArray());
		tokens.clear();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", SchoolServer::handle);
			server.start();
		}
		return data;
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/upload/photo/") || "getface".equals(p.get("ac"))) {
			// Sent as plain bytes: the JVM, unlike a device, would turn an image type into an
			// image producer where the app reads a stream.
			int width = !path.startsWith("/upload/photo/") ? 64 : path.contains("_s.") ? 160 : 1600;
			body = picture(path + p.get("uid"), width, width * 3 / 4);
			type = "application/octet-stream";
		} else if (path.startsWith("/upload/voice/")) {
			body = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
			type = "audio/amr";
		} else if (path.endsWith("/AppUpgrade.ashx")) {
			JsonObject app = data.getAsJsonObject("app");
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><app>");
			for (String key : app.keySet()) {
				xml.append('<').append(key).append('>').append(app.get(key).getAsString()).append("</").append(key).append('>');
			}
			body = xml.append("</app>").toString().getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=utf-8";
		} else {
			body = answer(p).toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query parameters by lower-case name, as the app spells some names either way. */
	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static JsonObject answer(Map<String, String> p) {
		String ac = String.valueOf(p.get("ac"));
		if (ac.equals("authenticate")) {
			JsonObject parent = find("parents", "Mobile", p.get("mobile"));
			if (parent == null) {
				return result("-6");
			}
			if (!parent.get("Code").getAsString().equals(p.get("pwd"))) {
				return result("-1");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, parent.get("Fid").getAsString());
			JsonObject r = result("0");
			r.addProperty("Fid", parent.get("Fid").getAsString());
			r.addProperty("Token", token);
			return r;
		}
		if (ac.equals("getservicetime")) {
			JsonObject r = result("0");
			r.addProperty("Timestamp", now());
			return r;
		}
		if (ac.equals("setfeedback")) {
			if (find("parents", "Fid", p.get("uid")) == null || p.get("content") == null) {
				return result("-1");
			}
			data.getAsJsonArray("feedback").add(p.get("content"));
			return result("0");
		}
		String fid = tokens.get(p.get("token"));
		if (fid == null) {
			return result("-1");
		}
		JsonObject parent = find("parents", "Fid", fid);
		JsonObject student = find("students", "Sid", p.get("sid"));
		JsonObject r = result("0");
		if (ac.equals("getstudents")) {
			JsonArray list = new JsonArray();
			for (JsonElement sid : parent.getAsJsonArray("Sids")) {
				JsonObject s = find("students", "Sid", sid.getAsString());
				JsonObject one = new JsonObject();
				one.addProperty("Fid", fid);
				for (String key : new String[] { "Sid", "Sname", "Serviceurl", "Schoolid" }) {
					one.add(key, s.get(key));
				}
				list.add(one);
			}
			r.add("Students", list);
		} else if (ac.equals("getmessagetype")) {
			r.add("Messagetype", data.get("messagetypes"));
		} else if (ac.equals("getfunctions")) {
			r.add("Functions", data.get("functions"));
		} else if (ac.equals("getglobal")) {
			return r;
		} else if (ac.equals("setreceive")) {
			for (String mid : p.get("mids").split(",")) {
				JsonObject message = find("messages", "Mid", mid);
				if (message != null) {
					message.addProperty("Received", fid);
				}
			}
		} else if (student == null) {
			return result("-6");
		} else if (ac.equals("confirmrelative") || (ac.equals("setrelative") && p.get("action") == null)) {
			relation(student, parent.get("Mobile").getAsString()).addProperty("Name", p.get("relativename"));
		} else if (ac.equals("setrelative")) {
			JsonArray relatives = data.getAsJsonObject("relatives").getAsJsonArray(p.get("sid"));
			JsonObject relative = relation(student, p.get("telephone"));
			if (p.get("action").equals("del")) {
				relatives.remove(relative);
			} else if (relatives.size() > 5) {
				relatives.remove(relative);
				return result("-1");
			}
		} else if (ac.equals("getuserinfo")) {
			for (String key : new String[] { "Sid", "Sname", "Sex", "Birthdate", "Schoolname", "Class" }) {
				r.add(key, student.get(key));
			}
			StringBuilder names = new StringBuilder();
			for (JsonElement relative : data.getAsJsonObject("relatives").getAsJsonArray(p.get("sid"))) {
				names.append(names.length() == 0 ? "" : ",").append(relative.getAsJsonObject().get("Name").getAsString());
			}
			r.addProperty("Relatives", names.toString());
		} else if (ac.equals("getrelatives")) {
			r.add("Users", data.getAsJsonObject("relatives").get(p.get("sid")));
		} else if (ac.equals("gettimetable")) {
			r = data.getAsJsonObject("timetables").getAsJsonObject(clazz(student)).deepCopy();
			r.addProperty("Result", "0");
			r.addProperty("Class", clazz(student));
		} else if (ac.equals("getteachers")) {
			r.addProperty("Class", clazz(student));
			r.add("Users", data.getAsJsonObject("teachers").get(clazz(student)));
		} else if (ac.equals("getclassuser")) {
			JsonArray users = new JsonArray();
			for (JsonElement s : data.getAsJsonArray("students")) {
				if (clazz(s.getAsJsonObject()).equals(clazz(student))) {
					users.add(s);
				}
			}
			r.add("Users", users);
		} else if (ac.equals("getmessage")) {
			r.addProperty("Curtime", now());
			r.add("Messages", newMessages(fid, p.get("sid"), p.get("lastdate")));
		} else if (ac.equals("getnewmessagecount")) {
			r.add("Schoolname", student.get("Schoolname"));
			r.add("Classname", student.get("Class"));
			JsonArray counts = new JsonArray();
			for (JsonElement function : data.getAsJsonArray("functions")) {
				String id = function.getAsJsonObject().get("Functionid").getAsString();
				int count = 0;
				for (JsonElement m : newMessages(fid, p.get("sid"), p.get("lastdate"))) {
					count += m.getAsJsonObject().get("Functionid").getAsString().equals(id) ? 1 : 0;
				}
				JsonObject one = new JsonObject();
				one.addProperty("Functionid", id);
				one.addProperty("Newmsgcount", String.valueOf(count));
				counts.add(one);
			}
			r.add("Fun", counts);
		} else {
			return result("-1");
		}
		return r;
	}

	/** The student's messages sent after lastDate that fid has not marked received. */
	private static JsonArray newMessages(String fid, String sid, String lastDate) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("Sid").getAsString().equals(sid) && m.get("Sendtime").getAsString().compareTo(String.valueOf(lastDate)) > 0
					&& !(m.has("Received") && m.get("Received").getAsString().equals(fid))) {
				list.add(m);
			}
		}
		return list;
	}

	/** The student's relative with this telephone, added as a waiting one if there is none. */
	private static JsonObject relation(JsonObject student, String telephone) {
		JsonArray relatives = data.getAsJsonObject("relatives").getAsJsonArray(student.get("Sid").getAsString());
		for (JsonElement e : relatives) {
			if (e.getAsJsonObject().get("Telephone").getAsString().equals(telephone)) {
				return e.getAsJsonObject();
			}
		}
		JsonObject relative = new JsonObject();
		relative.addProperty("Name", "亲友");
		relative.addProperty("Telephone", telephone);
		relative.addProperty("Status", "0");
		relative.addProperty("Master", "1");
		relatives.add(relative);
		return relative;
	}

	private static String clazz(JsonObject student) {
		return student.get("Class").getAsString();
	}

	private static JsonObject find(String table, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(table)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject result(String code) {
		JsonObject r = new JsonObject();
		r.addProperty("Result", code);
		r.addProperty("Message", code.equals("0") ? "成功" : "失败");
		return r;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * A picture of one colour, taken from the name, so that pictures tell apart: faces are small,
	 * photos large with a thumbnail.
	 */
	private static byte[] picture(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

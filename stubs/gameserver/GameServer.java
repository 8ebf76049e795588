// Plain stand-in for the game server behind org.veltelix.util.Request (the real one is not rebuilt).
// It listens on this machine only and serves the course folders under one folder, each named by
// its course id and holding project.json:
//   POST /download/standalone/hs_pp {"id": N}: {"code":0,"download_url":".../N.zip"} when folder N
//     exists, else HTTP 404 with {"code":404,"msg":...};
//   GET /N.zip: folder N zipped; GET /NAME: a file NAME from that folder as it is.
// Start: mvn -q compile exec:java@game-server -Dgame.port=PORT -Dgame.courses=FOLDER
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {
	private final HttpServer server;
	private final File courses;

	public GameServer(int port, File courses) throws IOException {
		this.courses = courses;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/download/standalone/hs_pp", this::downloadUrl);
		server.createContext("/", this::file);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void downloadUrl(HttpExchange exchange) throws IOException {
		Map<?, ?> in = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
		Object id = in == null ? null : in.get("id");
		String course = id instanceof Number ? String.valueOf(((Number) id).intValue()) : String.valueOf(id);
		Map<String, Object> out = new HashMap<String, Object>();
		int status = 200;
		if (new File(courses, course).isDirectory()) {
			out.put("code", 0);
			out.put("download_url", url() + course + ".zip");
		} else {
			status = 404;
			out.put("code", status);
			out.put("msg", "no course " + course);
		}
		send(exchange, status, new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		File file = new File(courses, name);
		File folder = new File(courses, name.replaceFirst("\\.zip$", ""));
		if (file.isFile()) {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		} else if (name.endsWith(".zip") && folder.isDirectory()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip(zip, folder, "");
			}
			send(exchange, 200, bytes.toByteArray());
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static void zip(ZipOutputStream zip, File folder, String prefix) throws IOException {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				zip(zip, file, prefix + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("game server at " + server.url() + " serving " + new File(args[1]).getAbsolutePath());
	}
}

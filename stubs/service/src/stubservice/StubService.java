/*
 * Stand-in for the app's servers, which can't be had: the wallpaper service, the log service that
 * PostLog posts to and the update service that UpVersion asks. Plain Java, on loopback only; the
 * app reaches it through http.proxyHost=127.0.0.1 and http.proxyPort, so its URLs stay as they are.
 */
package stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Serves, from a folder of groups named "groupId_name" holding pictures "id.jpg":
 * GET /Dwallpaper/?type=all&channel=C - the group information, "Qeek&id_name_id,id,...&...";
 * GET /Dwallpaper/group/width/id.jpg and id_s.jpg - the picture scaled to width, and a thumbnail a
 * third as wide; POST /log?type=T - records the form fields in the log file and answers "0";
 * GET /version - "versionCode versionName" from version.txt beside the groups.
 */
public class StubService {
	private static final Pattern PICTURE = Pattern.compile("/Dwallpaper/(-?\\d+)/(\\d+)/(\\w+?)(_s)?\\.jpg");
	private final HttpServer server;
	private final File data;
	private final File log;
	/** How long each picture takes to answer, as on a slow network; 0 at first. */
	public volatile long pictureDelayMs;
	/** When set, the group information breaks off halfway, as a dropped connection. */
	public volatile boolean cutGroupInfo;
	/** The paths of the pictures served, in order. */
	public final List<String> served = new java.util.concurrent.CopyOnWriteArrayList<String>();
	/** Every post received, its type and form fields, in order. */
	public final List<Map<String, String>> posts = new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>();

	public StubService(int port, File data, File log) throws IOException {
		this.data = data;
		this.log = log;
		log.getParentFile().mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		if (cutGroupInfo && ex.getRequestURI().getPath().equals("/Dwallpaper/")) {
			byte[] info = groupInfo().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(info, 0, info.length / 2);
			ex.getResponseBody().flush();
			throw new IOException("the connection drops");
		}
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Matcher m = PICTURE.matcher(path);
			if (path.equals("/Dwallpaper/")) {
				answer(ex, 200, groupInfo().getBytes(StandardCharsets.UTF_8));
			} else if (m.matches()) {
				File f = picture(m.group(1), m.group(3));
				Thread.sleep(pictureDelayMs);
				served.add(path);
				int width = Integer.parseInt(m.group(2));
				answer(ex, f == null ? 404 : 200, f == null ? new byte[0] : scaled(f, m.group(4) == null ? width : width / 3));
			} else if (path.equals("/log")) {
				record(uri.getRawQuery(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				answer(ex, 200, "0".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/version")) {
				answer(ex, 200, Files.readAllBytes(new File(data, "version.txt").toPath()));
			} else {
				answer(ex, 404, new byte[0]);
			}
		} catch (Exception e) {
			answer(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private File[] groups() {
		File[] dirs = data.listFiles(f -> f.isDirectory() && f.getName().matches("-?\\d+_.+"));
		Arrays.sort(dirs, Comparator.comparingInt(f -> Integer.parseInt(f.getName().split("_")[0])));
		return dirs;
	}

	private static String[] ids(File group) {
		String[] ids = group.list((d, n) -> n.endsWith(".jpg"));
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].substring(0, ids[i].length() - 4);
		}
		Arrays.sort(ids);
		return ids;
	}

	String groupInfo() {
		StringBuilder sb = new StringBuilder("Qeek");
		for (File g : groups()) {
			sb.append('&').append(g.getName()).append('_').append(String.join(",", ids(g)));
		}
		return sb.toString();
	}

	private File picture(String group, String id) {
		for (File g : groups()) {
			if (g.getName().split("_")[0].equals(group)) {
				File f = new File(g, id + ".jpg");
				return f.isFile() ? f : null;
			}
		}
		return null;
	}

	private static byte[] scaled(File f, int width) throws IOException {
		BufferedImage src = ImageIO.read(f);
		int height = Math.max(1, src.getHeight() * width / src.getWidth());
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(src.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytes);
		return bytes.toByteArray();
	}

	private synchronized void record(String query, String body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String part : (query + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				fields.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		posts.add(fields);
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + fields + "\n";
		Files.write(log.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

// Stand-in for the app's content server, which can't be had here. JDK only, kept out of the app:
//   java stubs/server/ContentServer.java <port> <content file>
// The content file holds one item a line, "id<TAB>ZhuiType<TAB>ZhuiID<TAB>text", and is read on
// each request. GET /newcheck?appid=..&lastid=..&login=.. answers, as JSON, how many items have
// an id above lastid and the newest one's id, text, ZhuiType and ZhuiID (id "0" when none is newer).
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ContentServer {
	public static void main(String[] args) throws Exception {
		Path file = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.parseInt(args[0])), 0);
		server.createContext("/newcheck", exchange -> {
			long lastid = 0;
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				if (pair.startsWith("lastid=")) {
					lastid = Long.parseLong(URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8));
				}
			}
			int count = 0;
			String[] newest = {"0", "0", "0", ""};
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				String[] item = line.split("\t", 4);
				if (item.length == 4 && Long.parseLong(item[0]) > lastid) {
					count++;
					if (Long.parseLong(item[0]) > Long.parseLong(newest[0])) {
						newest = item;
					}
				}
			}
			byte[] body = String.format("{\"Status\":true,\"NewCount\":%d,\"NewLastID\":\"%s\","
					+ "\"ZhuiType\":%s,\"ZhuiID\":%s,\"NewContent\":\"%s\"}", count, newest[0],
					newest[1], newest[2], newest[3].replace("\\", "\\\\").replace("\"", "\\\""))
					.getBytes(StandardCharsets.UTF_8);
			System.out.println(exchange.getRequestURI() + " -> " + count + " new");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Content server on http://127.0.0.1:" + args[0] + "/newcheck, items in " + file);
	}
}

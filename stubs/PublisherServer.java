/*
 * Stand-in for the publisher's server (http://publisher.example), which can't be had here.
 * It records each usage-statistics post it receives at /stats (prints its fields, one line a post)
 * and serves the files under stubs/publisher/ at their paths (the feed).
 * Start from the project's root: java stubs/PublisherServer.java PORT   (listens on 127.0.0.1 only)
 * The app reaches it through the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

public class PublisherServer
{
	public static void main(String[] args) throws Exception
	{
		Path root = Path.of("stubs", "publisher").toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Path file = root.resolve(path.substring(1)).normalize();
			int code = 200;
			byte[] body;
			if(exchange.getRequestMethod().equals("POST") && path.equals("/stats"))
			{
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				System.out.println("stats: " + Arrays.stream(form.split("&")).sorted()
					.map(field -> URLDecoder.decode(field, StandardCharsets.UTF_8)).collect(Collectors.joining(" ")));
				body = "OK".getBytes(StandardCharsets.UTF_8);
			}
			else if(exchange.getRequestMethod().equals("GET") && file.startsWith(root) && Files.isRegularFile(file))
			{
				String type = URLConnection.guessContentTypeFromName(file.toString());
				exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				body = Files.readAllBytes(file);
			}
			else
			{
				code = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			}
			System.out.println(exchange.getRequestMethod() + " " + path + " " + code);
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("publisher stand-in on 127.0.0.1:" + args[0] + ", serving " + root);
	}
}

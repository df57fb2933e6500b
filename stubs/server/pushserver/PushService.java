/*
 * Stand-in for the push server (msmqserver/PushService.svc), not part of the app: on a loopback port,
 * MobileRegister?post=<id> records the id and MobilePost?post=<text> records the text, each
 * answered with its acknowledgement.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushService {

  private static final String PATH = "/msmqserver/PushService.svc/";

  public final List<String> registered = new CopyOnWriteArrayList<>();
  public final List<String> posted = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public PushService() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext(PATH + "MobileRegister",
        exchange -> answer(exchange, registered, "Device registered"));
    server.createContext(PATH + "MobilePost",
        exchange -> answer(exchange, posted, "Authentication Received"));
    server.start();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
  }

  public void stop() {
    server.stop(0);
  }

  private static void answer(HttpExchange exchange, List<String> records, String reply)
      throws IOException {
    String query = exchange.getRequestURI().getQuery();
    if (query == null || !query.startsWith("post=")) {
      exchange.sendResponseHeaders(400, -1);
      exchange.close();
      return;
    }
    records.add(query.substring("post=".length()));
    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}

/*
 * Stand-in for the ad server, for the tests and the example: a small HTTP server on 127.0.0.1. It
 * answers impressions with the settings set on it, ad requests with an HTML ad built from the
 * request (or none), and records every request that it gets.
 */
package com.appbrain.stubs;

import com.appbrain.proto.api.AdRequest;
import com.appbrain.proto.api.AdResponse;
import com.appbrain.proto.api.ImpressionResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The ad server stand-in; {@link #url()} is the address to give the library.
 */
public final class AdServer implements AutoCloseable {
  /**
   * A request that the server got.
   */
  public static final class Request {
    public final String path;
    public final String referrer;
    public final byte[] body;

    Request(String path, String referrer, byte[] body) {
      this.path = path;
      this.referrer = referrer;
      this.body = body;
    }

    public String text() {
      return new String(body, StandardCharsets.UTF_8);
    }
  }

  public final List<Request> requests = new CopyOnWriteArrayList<>();
  public final Map<String, String> settings = new ConcurrentHashMap<>();
  public volatile boolean fill = true;
  public volatile boolean failAds;
  private final HttpServer server;

  public AdServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public List<Request> received(String path) {
    return requests.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring(1);
    byte[] body = exchange.getRequestBody().readAllBytes();
    requests.add(new Request(path, exchange.getRequestHeaders().getFirst("X-Install-Referrer"), body));
    int status = 200;
    byte[] answer = new byte[0];
    if (path.equals("ai")) {
      ImpressionResponse response = new ImpressionResponse();
      response.settings.putAll(settings);
      answer = response.toByteArray();
    } else if (path.equals("ad") && failAds) {
      status = 500;
    } else if (path.equals("ad")) {
      AdRequest request = (AdRequest) AdRequest.DEFAULT.parse(body);
      AdResponse ad = new AdResponse();
      if (fill) {
        ad.html = "<html><body onclick=\"adInterface.showOfferWall()\">" + request.adType + " ad for "
            + request.placement + "</body></html>";
        ad.tag = "html-" + request.placement;
      }
      answer = ad.toByteArray();
    }
    exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
    exchange.getResponseBody().write(answer);
    exchange.close();
  }

  @Override
  public void close() {
    server.stop(0);
  }
}

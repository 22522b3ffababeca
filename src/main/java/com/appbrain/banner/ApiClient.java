package com.appbrain.banner;

import com.appbrain.protolite.Message;
import com.appbrain.util.ErrorReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Sends the library's requests to the ad server. Its address is the system property
 * "com.appbrain.server"; there is no built-in host.
 */
public final class ApiClient {
  private static final ApiClient INSTANCE = new ApiClient();

  private ApiClient() {
  }

  public static ApiClient getInstance() {
    return INSTANCE;
  }

  /**
   * Read on every call, so a property set later takes effect; an unset property throws.
   */
  static String serverUrl() {
    String url = System.getProperty("com.appbrain.server");
    if (url == null) {
      throw new IllegalStateException("No ad server set in the system property com.appbrain.server");
    }
    return url;
  }

  /**
   * Sends the message to the path and parses the answer as a message of the prototype's type.
   */
  final Message send(Message message, String path, Message responsePrototype) throws IOException {
    // Throws IOException when the connection fails or the answer is not 200.
    return responsePrototype.parse(post(path, message.toByteArray()));
  }

  /**
   * Sends a report, given as form parameters; a failure is only logged.
   */
  final void report(String path, String params) {
    try {
      post(path, params.getBytes(StandardCharsets.UTF_8));
    } catch (IOException | RuntimeException e) {
      ErrorReporter.reportWarning("Couldn't send " + path + ": " + e);
    }
  }

  private byte[] post(String path, byte[] body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "/" + path).openConnection();
    // Ten seconds each to connect and to read.
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    // Sending a body makes HttpURLConnection use POST.
    connection.setDoOutput(true);
    // Waits at most 200 ms for the install referrer; without it the request goes without the
    // header.
    InstallReferrerFetcher.InstallReferrerDetails referrer = InstallReferrerFetcher
        .getInstance(SdkState.getInstance().getContext()).awaitDetails(200, TimeUnit.MILLISECONDS);
    if (referrer != null) {
      connection.setRequestProperty("X-Install-Referrer", referrer.installReferrer);
    }
    try (OutputStream out = connection.getOutputStream()) {
      out.write(body);
    }
    // Any other status, even another 2xx, counts as a failure.
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException(path + " answered " + connection.getResponseCode());
    }
    try (InputStream in = connection.getInputStream()) {
      return in.readAllBytes();
    }
  }
}

/*
 * A stand-in, for the tests and the README's commands, for the game's config server and the ad
 * API, which are ad services that no machine here can reach. HTTPS on 127.0.0.1:443 with the key
 * that the build makes (the trust store that the test JVM is given); answers each request with the
 * file at the request's path under its folder, or 404, and notes the bodies it was sent. stubs/hosts
 * points the hosts that the code names at it.
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements AutoCloseable {

  /** The bodies of the requests, in the order they came. */
  public final List<String> bodies = new CopyOnWriteArrayList<>();
  private final HttpsServer server;

  /** Serves the folder that -Dstub.root names, stubs/www by default. */
  public StubServer() throws Exception {
    this(Paths.get(System.getProperty("stub.root", "stubs/www")));
  }

  public StubServer(Path folder) throws Exception {
    Path root = folder.toAbsolutePath().normalize();
    char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
    KeyStore keys =
        KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
    KeyManagerFactory keyManagers =
        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, password);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keyManagers.getKeyManagers(), null, null);

    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", exchange -> {
      bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      String path = exchange.getRequestURI().getPath();
      Path file = root.resolve(path.substring(1)).normalize();
      boolean found = file.startsWith(root) && Files.isRegularFile(file);
      byte[] answer = found
          ? Files.readAllBytes(file)
          : ("No file for " + path).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(found ? 200 : 404, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
  }

  @Override
  public void close() {
    server.stop(0);
  }
}

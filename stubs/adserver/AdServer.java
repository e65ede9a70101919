// Stand-in for the advertising-id report server (it cannot be reached here): takes the app's adid posts.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import gameserver.GameServer;

/**
 * An HTTPS server on 127.0.0.1:443 (the app's report URL is fixed; the JVM's hosts file points its
 * host here). It serves the key pair of a PKCS12 key store, answers 200 to a POST on
 * /advt/newadid and 404 to anything else, and records the decoded form params of each post.
 */
public class AdServer {

    public static final String PATH = "/advt/newadid";

    private final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
    private HttpsServer server;

    public AdServer start(String keyStore, char[] password) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The params of the posts received so far, oldest first. */
    public List<Map<String, String>> posts() {
        return posts;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals(PATH)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        posts.add(GameServer.decode(body));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}

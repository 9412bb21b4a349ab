/*
 * Stand-in for the game's servers (data server, push and sign-in services, ad and offer services):
 * plain JDK HTTP and HTTPS on 127.0.0.1, ports chosen by the system. Each service registers its
 * handlers on both; tests and the start command point the program's settings at httpBase() or
 * httpsHost(). The code's HTTPS clients trust its certificate (stubs/server/standin.p12) through the
 * test JVM's trust store settings (pom.xml).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer
{
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpServer http;
    private final HttpsServer https;

    private StandInServer(HttpServer http, HttpsServer https)
    {
        this.http = http;
        this.https = https;
    }

    public static StandInServer start() throws Exception
    {
        return start(0);
    }

    /** As start(), with the HTTP side on the given port (0: one the system chooses). */
    public static StandInServer start(int httpPort) throws Exception
    {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
        return new StandInServer(http, https);
    }

    public void handle(String path, HttpHandler handler)
    {
        http.createContext(path, handler);
        https.createContext(path, handler);
    }

    public String httpBase()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** host:port of the HTTPS side, for settings that the code prefixes with "https://". */
    public String httpsHost()
    {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
        https.stop(0);
    }

    public static byte[] body(HttpExchange exchange) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    /** The query's and a form body's parameters, decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException
    {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(body(exchange), "UTF-8");
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

/*
 * Stand-in for the push and sign-in services that C2DMAndroidUtils talks to:
 *   GET  /locate?service=auth|message           the host:port (HTTPS) of the named service
 *   GET  /authorize?client_id&username&password&credential_type
 *                                                a token made from those credentials
 *   POST /transports/c2dm/endpoints/<reg id>     access_token, locale, replace_label: ties the
 *                                                token's user to the device's registration id
 *   POST /messages/c2dm/<user>                   access_token, body, delay, X_...: a message to
 *                                                the user; answers {"id": "<message id>"}
 *   POST /messages/c2dm/me/<message id>          access_token: deletes a message not yet sent
 * A request with an unknown token gets 401, an unknown service or message 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServices
{
    private final StandInServer server;
    /** token -> the user it was made for */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** registration id -> the users tied to it */
    public final Map<String, Set<String>> endpoints = new ConcurrentHashMap<String, Set<String>>();
    /** message id -> the message's parameters, with its sender and recipient */
    public final Map<String, Map<String, String>> messages = new ConcurrentHashMap<String, Map<String, String>>();
    private final AtomicInteger messageCount = new AtomicInteger();

    public PushServices(StandInServer server)
    {
        this.server = server;
        server.handle("/locate", this::locate);
        server.handle("/authorize", this::authorize);
        server.handle("/transports/c2dm/endpoints/", this::endpoint);
        server.handle("/messages/c2dm/", this::message);
    }

    private static byte[] text(String s) throws IOException
    {
        return s.getBytes("UTF-8");
    }

    private static String rest(HttpExchange exchange)
    {
        String path = exchange.getRequestURI().getPath();
        return path.substring(exchange.getHttpContext().getPath().length());
    }

    private void locate(HttpExchange exchange) throws IOException
    {
        String service = StandInServer.params(exchange).get("service");
        if ("auth".equals(service) || "message".equals(service))
            StandInServer.reply(exchange, 200, text(server.httpsHost()));
        else
            StandInServer.reply(exchange, 404, new byte[0]);
    }

    private void authorize(HttpExchange exchange) throws IOException
    {
        Map<String, String> p = StandInServer.params(exchange);
        String user = p.get("username"), password = p.get("password");
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            StandInServer.reply(exchange, 400, new byte[0]);
            return;
        }
        String token;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    text(p.get("client_id") + "\n" + p.get("credential_type") + "\n" + user + "\n" + password));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 16; i++)
                hex.append(String.format("%02x", digest[i]));
            token = hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
        tokens.put(token, user);
        StandInServer.reply(exchange, 200, text(token));
    }

    private void endpoint(HttpExchange exchange) throws IOException
    {
        String user = tokens.get(String.valueOf(StandInServer.params(exchange).get("access_token")));
        if (user == null) {
            StandInServer.reply(exchange, 401, new byte[0]);
            return;
        }
        endpoints.computeIfAbsent(rest(exchange), k -> ConcurrentHashMap.newKeySet()).add(user);
        StandInServer.reply(exchange, 200, new byte[0]);
    }

    private void message(HttpExchange exchange) throws IOException
    {
        Map<String, String> p = StandInServer.params(exchange);
        String user = tokens.get(String.valueOf(p.get("access_token")));
        String target = rest(exchange);
        if (user == null) {
            StandInServer.reply(exchange, 401, new byte[0]);
        } else if (target.startsWith("me/")) {
            boolean deleted = messages.remove(target.substring(3)) != null;
            StandInServer.reply(exchange, deleted ? 200 : 404, new byte[0]);
        } else {
            String id = "m" + messageCount.incrementAndGet();
            p.put("from", user);
            p.put("to", target);
            messages.put(id, p);
            StandInServer.reply(exchange, 200, text("{\"id\": \"" + id + "\"}"));
        }
    }
}

/*
 * Stand-in for the GLive portal's services on the stand-in server: its settings, the login check and
 * the trophy unlock (the paths GLLiveActivity's settingsUrl, checkLoginUrl and unlockUrl name).
 * Answers are computed from what the caller registers: the users and their passwords, whether the
 * popups are on, and the trophies each device has unlocked.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PortalServer
{
    public final Map<String, String> users = new HashMap<String, String>();
    public final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();
    public volatile boolean popups = true;

    public PortalServer(StandInServer server)
    {
        server.handle("/scripts/settings.php", exchange -> reply(exchange, "enabled=" + (popups ? 1 : 0)));
        server.handle("/scripts/ckecklogin.php", exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            reply(exchange, signedIn(params) ? "OK\nWelcome, " + params.get("username") + "!"
                    : "ERROR\nWrong user name or password");
        });
        server.handle("/scripts/unlock.php", exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            String trophy = params.get("trophy");
            if (!params.getOrDefault("username", "").isEmpty() && !signedIn(params)) {
                reply(exchange, "ERROR\nWrong user name or password");
                return;
            }
            boolean added;
            synchronized (unlocked) {
                added = unlocked.computeIfAbsent(params.get("identifier"), id -> new HashSet<String>()).add(trophy);
            }
            reply(exchange, added ? "OK\nTrophy " + trophy + " unlocked" : "ERROR\nTrophy " + trophy + " already unlocked");
        });
    }

    private boolean signedIn(Map<String, String> params)
    {
        String password = users.get(params.get("username"));
        return password != null && password.equals(params.get("password"));
    }

    private static void reply(HttpExchange exchange, String text) throws IOException
    {
        StandInServer.reply(exchange, 200, text.getBytes("UTF-8"));
    }
}

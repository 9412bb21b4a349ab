/*
 * Stand-in for the ad services on the stand-in server: the ad list and the free cash offer, each
 * answered by the request's language from what the test puts in adLists and offers, the ad
 * networks' banner pages (/ads/banner/<name>) from banners, and the game's own banner page
 * (/ads/banner?game=<code>) from banners by its game code. A missing entry gets 404. Each
 * request's parameters are kept in requests.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServices
{
    public final Map<String, String> adLists = new ConcurrentHashMap<String, String>();
    public final Map<String, String> offers = new ConcurrentHashMap<String, String>();
    public final Map<String, String> banners = new ConcurrentHashMap<String, String>();
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();

    public AdServices(StandInServer server)
    {
        server.handle("/ads/list", exchange -> answer(exchange, adLists, "lg"));
        server.handle("/ads/freecash", exchange -> answer(exchange, offers, "lg"));
        server.handle("/ads/banner/", exchange -> answer(exchange, banners, null));
        server.handle("/ads/banner", exchange -> answer(exchange, banners, "game"));
    }

    private void answer(HttpExchange exchange, Map<String, String> data, String key) throws IOException
    {
        Map<String, String> params = StandInServer.params(exchange);
        params.put("path", exchange.getRequestURI().getPath());
        requests.add(params);
        String name = key != null ? params.get(key) : params.get("path").substring("/ads/banner/".length());
        String body = name == null ? null : data.get(name);
        if (body == null)
            StandInServer.reply(exchange, 404, new byte[0]);
        else
            StandInServer.reply(exchange, 200, body.getBytes("UTF-8"));
    }
}

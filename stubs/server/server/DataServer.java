/*
 * Stand-in for the game's data server (the installer's DATA_LINK) and for the wifi-mode service that
 * XPlayer asks. The pack is built, on each request, from the folder of files the caller gives:
 * a 4-byte big-endian size, pack.info (the format PackLoader reads), then one zip a file, in the
 * folder's order. Every answer of the pack carries x-gl-version and x-gl-generic; the head request
 * (head=1, or HEAD) carries nothing else, a Range request gets that part of the pack. The wifi-mode
 * service lets the operators the caller names use mobile data (WIFI_3G) and no others (WIFI_ONLY).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataServer
{
    public static final String PACK = "/pack";
    public static final String WIFI_MODE = "/wifimode";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File folder;
    private final List<String> mobileDataOperators;
    /** The pack's version, as x-gl-version gives it ("1.0.8"), and whether it is the generic build. */
    public volatile String version;
    public volatile boolean generic = false;
    /** Each request to the pack: method, path and query, and its Range if any. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public DataServer(StandInServer server, File folder, String version, String... mobileDataOperators)
    {
        this.folder = folder;
        this.version = version;
        this.mobileDataOperators = Arrays.asList(mobileDataOperators);
        server.handle(PACK, this::answerPack);
        server.handle(WIFI_MODE, this::answerWifiMode);
    }

    public byte[] pack() throws IOException
    {
        List<File> files = new ArrayList<File>();
        list(folder, files);
        StringBuilder info = new StringBuilder();
        ByteArrayOutputStream archives = new ByteArrayOutputStream();
        for (File file : files) {
            byte[] data = Files.readAllBytes(file.toPath());
            CRC32 crc = new CRC32();
            crc.update(data);
            String dir = folder.toPath().relativize(file.getParentFile().toPath()).toString();
            byte[] zip = zip(file.getName(), data, file.lastModified());
            info.append(file.getName()).append('\t').append(dir.isEmpty() ? "." : dir).append('\t')
                .append(data.length).append('\t').append(crc.getValue()).append('\t')
                .append(file.getName()).append(".zip\t").append(archives.size()).append('\t')
                .append(zip.length).append('\n');
            archives.write(zip);
        }
        byte[] header = info.toString().getBytes("UTF-8");
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(pack);
        out.writeInt(header.length);
        out.write(header);
        archives.writeTo(out);
        return pack.toByteArray();
    }

    private static void list(File dir, List<File> files)
    {
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory())
                list(child, files);
            else
                files.add(child);
        }
    }

    private static byte[] zip(String name, byte[] data, long time) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(time);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.close();
        return bytes.toByteArray();
    }

    private void answerPack(HttpExchange exchange) throws IOException
    {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range == null ? "" : " " + range));
        exchange.getResponseHeaders().set("x-gl-version", version);
        exchange.getResponseHeaders().set("x-gl-generic", generic ? "1" : "0");
        if (exchange.getRequestMethod().equals("HEAD") || "1".equals(StandInServer.params(exchange).get("head"))) {
            StandInServer.reply(exchange, 200, new byte[0]);
            return;
        }
        byte[] pack = pack();
        if (range == null) {
            StandInServer.reply(exchange, 200, pack);
            return;
        }
        Matcher m = RANGE.matcher(range);
        if (!m.matches() || Long.parseLong(m.group(1)) >= pack.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + pack.length);
            StandInServer.reply(exchange, 416, new byte[0]);
            return;
        }
        int first = Integer.parseInt(m.group(1));
        int last = m.group(2).isEmpty() ? pack.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), pack.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + pack.length);
        StandInServer.reply(exchange, 206, Arrays.copyOfRange(pack, first, last + 1));
    }

    private void answerWifiMode(HttpExchange exchange) throws IOException
    {
        String operator = StandInServer.params(exchange).get("operator");
        String mode = mobileDataOperators.contains(operator) ? "WIFI_3G" : "WIFI_ONLY";
        StandInServer.reply(exchange, 200, mode.getBytes("UTF-8"));
    }
}

// Stand-in for the catalogue service (catalog-service.example, which can't be had here): a small
// HTTP server on 127.0.0.1 that answers what the app asks under API_BASE and WEB_BASE from the
// data file catalog-service.json. Dates in the file are days from now, so answers stay current;
// images are plain generated placeholders.
package catalogservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class CatalogService {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private final JsonObject data;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "catalog-service");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket server;
    private String base;
    /** The paths asked under API_BASE, in order. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** When set, every API answer is a server error, as when the service is down. */
    public volatile boolean failing;

    public CatalogService() {
        data = new Gson().fromJson(new InputStreamReader(
                CatalogService.class.getResourceAsStream("/catalog-service.json"), StandardCharsets.UTF_8),
                JsonObject.class);
    }

    /** Starts on a free port of 127.0.0.1 and returns the WEB_BASE address ("http://127.0.0.1:port/"). */
    public String start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        workers.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        base = "http://127.0.0.1:" + server.getLocalPort() + "/";
        return base;
    }

    /**
     * One request a connection. The request line is read as UTF-8, as clients send city names
     * either raw or percent-encoded.
     */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String target = readLine(in).split(" ")[1];
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            int q = target.indexOf('?');
            handle(new Exchange(c.getOutputStream()), q < 0 ? target : target.substring(0, q),
                    q < 0 ? null : target.substring(q + 1), headers);
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static class Exchange {
        final OutputStream out;

        Exchange(OutputStream out) {
            this.out = out;
        }
    }

    private void handle(Exchange ex, String path, String query, Map<String, String> headers) throws IOException {
        try {
            if (path.startsWith("/api/v2/")) {
                requests.add(path.substring("/api/v2/".length()));
                if (failing) {
                    send(ex, 500, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonElement answer = api(path.substring("/api/v2/".length()), param(query, "city"));
                if (answer == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Matcher m;
            if ((m = Pattern.compile("/catalogs/(\\d+)/(small/)?(\\d+)\\.jpg").matcher(path)).matches()
                    && pages(Integer.parseInt(m.group(1))) != null) {
                boolean small = m.group(2) != null;
                send(ex, 200, "image/jpeg", image(small ? 60 : 300, small ? 84 : 420, Integer.parseInt(m.group(3))));
            } else if ((m = Pattern.compile("/catalogs/(\\d+)/small\\.zip").matcher(path)).matches()
                    && pages(Integer.parseInt(m.group(1))) != null) {
                send(ex, 200, "application/zip", smallZip(pages(Integer.parseInt(m.group(1)))));
            } else if ((m = Pattern.compile("/img/logos/(\\d+)\\.jpg").matcher(path)).matches()
                    && company(Integer.parseInt(m.group(1))) != null) {
                send(ex, 200, "image/jpeg", image(120, 80, Integer.parseInt(m.group(1))));
            } else if (path.equals("/mobile-search")) {
                send(ex, 200, "text/html; charset=utf-8", mobileSearch(param(query, "query"),
                        headers.get("selected-city")).getBytes(StandardCharsets.UTF_8));
            } else if ((m = Pattern.compile("/search/(\\d+)").matcher(path)).matches()
                    && catalog(Integer.parseInt(m.group(1))) != null) {
                send(ex, 200, "text/html; charset=utf-8",
                        search(catalog(Integer.parseInt(m.group(1))), param(query, "query")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement api(String path, String city) {
        Matcher m;
        if (path.equals("catalogs/all/")) {
            return catalogList(null);
        } else if ((m = Pattern.compile("catalogs/created_after/(.+)").matcher(path)).matches()) {
            try {
                return catalogList(new SimpleDateFormat("yyyy-MM-dd/HH.mm").parse(m.group(1)));
            } catch (ParseException e) {
                return null;
            }
        } else if ((m = Pattern.compile("catalogs/id/(\\d+)").matcher(path)).matches()) {
            JsonObject catalog = catalog(Integer.parseInt(m.group(1)));
            return catalog == null ? null : catalogDetails(catalog);
        } else if ((m = Pattern.compile("companies/(\\d+)").matcher(path)).matches()) {
            JsonObject company = company(Integer.parseInt(m.group(1)));
            if (company == null) return null;
            JsonObject details = companyJson(company);
            details.add("stores", stores(company.get("id").getAsInt(), null));
            details.add("contacts", company.get("contacts"));
            details.add("social_media", company.get("social_media"));
            return details;
        } else if (path.equals("stores/")) {
            return stores(null, city);
        }
        return null;
    }

    /** Catalogues not yet expired; with since, only those published after it. */
    private JsonArray catalogList(Date since) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("catalogs")) {
            JsonObject c = e.getAsJsonObject();
            if (day(c, "expires_days").before(new Date())) continue;
            if (since != null && !day(c, "published_days").after(since)) continue;
            list.add(catalogJson(c, c.get("id").getAsInt(), c.get("pages").getAsInt()));
        }
        return list;
    }

    private JsonObject catalogJson(JsonObject c, int id, int pages) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", c.get("title").getAsString());
        json.addProperty("cities", c.get("cities").getAsString());
        json.addProperty("pages", pages);
        json.addProperty("has_multi_versions", c.has("versions"));
        json.addProperty("created_at", sdf.format(day(c, "created_days")));
        json.addProperty("expiration_date", sdf.format(day(c, "expires_days")));
        json.add("company", companyJson(company(c.get("company").getAsInt())));
        return json;
    }

    private JsonObject catalogDetails(JsonObject c) {
        JsonObject json = catalogJson(c, c.get("id").getAsInt(), c.get("pages").getAsInt());
        json.add("images", images(c.get("id").getAsInt(), c.get("pages").getAsInt()));
        json.add("stores", stores(c.get("company").getAsInt(), null));
        if (c.has("versions")) {
            JsonArray versions = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("versions")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject version = catalogJson(c, v.get("id").getAsInt(), v.get("pages").getAsInt());
                version.addProperty("has_multi_versions", false);
                version.add("images", images(v.get("id").getAsInt(), v.get("pages").getAsInt()));
                JsonArray stores = new JsonArray();
                for (JsonElement s : v.getAsJsonArray("stores")) stores.add(storeJson(store(s.getAsInt())));
                version.add("stores", stores);
                versions.add(version);
            }
            json.add("versions", versions);
        }
        return json;
    }

    private JsonArray images(int id, int pages) {
        JsonArray images = new JsonArray();
        for (int i = 1; i <= pages; i++) {
            JsonObject page = new JsonObject();
            page.addProperty("img_url", base + "catalogs/" + id + "/" + i + ".jpg");
            images.add(page);
        }
        return images;
    }

    private JsonObject companyJson(JsonObject c) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "name", "bgName", "cat", "site", "description"}) json.add(key, c.get(key));
        json.addProperty("logoUrl", base + "img/logos/" + c.get("id").getAsInt() + ".jpg");
        json.addProperty("updated_at", new SimpleDateFormat(DATE).format(day(c, "updated_days")));
        return json;
    }

    private JsonArray stores(Integer companyId, String city) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (companyId != null && s.get("company").getAsInt() != companyId) continue;
            if (city != null && !s.get("city").getAsString().equals(city)) continue;
            list.add(storeJson(s));
        }
        return list;
    }

    private JsonObject storeJson(JsonObject s) {
        JsonObject json = s.deepCopy();
        json.remove("id");
        json.add("company", companyJson(company(s.get("company").getAsInt())));
        return json;
    }

    private String mobileSearch(String query, String city) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Търсене</title></head><body>"
                + "<form action=\"" + base + "mobile-search\"><input id=\"default-search\" name=\"query\" value=\""
                + (query == null ? "" : query) + "\"><button>Търси</button></form><ul>");
        for (JsonElement e : catalogList(null)) {
            JsonObject c = e.getAsJsonObject();
            String cities = c.get("cities").getAsString();
            if (city != null && !cities.contains(city) && !cities.contains("all")) continue;
            int id = c.get("id").getAsInt();
            if (query == null || query.isEmpty()) {
                html.append("<li><a href=\"").append(base).append("search/").append(id).append("?query=&action=open\">")
                        .append(c.get("title").getAsString()).append("</a></li>");
            } else if (!matchingPages(catalog(id), query).isEmpty()) {
                html.append("<li><a href=\"").append(base).append("search/").append(id).append("?query=").append(query)
                        .append("\">").append(c.get("title").getAsString()).append("</a></li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    private String search(JsonObject catalog, String query) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(catalog.get("title").getAsString()).append("</title></head><body><ul>");
        for (int page : matchingPages(catalog, query == null ? "" : query)) {
            html.append("<li><a href=\"").append(base).append("catalogs/").append(catalog.get("id").getAsInt())
                    .append("#page=").append(page).append("\">Стр. ").append(page).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private java.util.List<Integer> matchingPages(JsonObject catalog, String query) {
        java.util.List<Integer> pages = new java.util.ArrayList<>();
        JsonObject words = catalog.getAsJsonObject("page_words");
        for (int i = 1; i <= catalog.get("pages").getAsInt(); i++) {
            JsonElement text = words == null ? null : words.get(String.valueOf(i));
            if (text != null && text.getAsString().toLowerCase().contains(query.toLowerCase())) pages.add(i);
        }
        return pages;
    }

    private byte[] smallZip(int pages) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= pages; i++) {
                zip.putNextEntry(new ZipEntry(i + ".jpg"));
                zip.write(image(60, 84, i));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A plain placeholder: one solid colour chosen by n, with a lighter band. */
    private static byte[] image(int width, int height, int n) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((n * 0.17f) % 1f, 0.6f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(0, height / 3, width, height / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private JsonObject catalog(int id) {
        return find("catalogs", id);
    }

    /** The page count of a catalogue or of one of its versions; null when no such id is served. */
    private Integer pages(int id) {
        for (JsonElement e : data.getAsJsonArray("catalogs")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsInt() == id) return c.get("pages").getAsInt();
            if (!c.has("versions")) continue;
            for (JsonElement v : c.getAsJsonArray("versions")) {
                if (v.getAsJsonObject().get("id").getAsInt() == id) return v.getAsJsonObject().get("pages").getAsInt();
            }
        }
        return null;
    }

    private JsonObject company(int id) {
        return find("companies", id);
    }

    private JsonObject store(int id) {
        return find("stores", id);
    }

    private JsonObject find(String table, int id) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static Date day(JsonObject o, String key) {
        return new Date(System.currentTimeMillis() + (long) (o.get(key).getAsDouble() * TimeUnit.DAYS.toMillis(1)));
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void send(Exchange ex, int status, String type, byte[] body) throws IOException {
        ex.out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        ex.out.write(body);
        ex.out.flush();
    }
}

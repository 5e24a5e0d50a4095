/*
 * Stand-in for the pet app's server-data server (server.example/game/...): not the project's real server. It serves
 * the extra species, props and evolution routes the pet app fetches, and the packs it downloads for them, from the
 * seed it ships (the class-path resource standin/serverdata.json):
 *   /game/common                 funid=11: {"result": {"status": 1}, "sharpList", "propList", "routeList"}, each
 *                                species with its pet-dex pack (sharp_icon) and pet pack (source_url), each prop with
 *                                its item pack (prop_icon), addressed to this server; any other funid: status 0
 *   /game/files/<kind>/<code>.zip the pack of a species or prop the seed names: kind "item" (prop images), "petdex"
 *                                (species images) or "pet" (expand_pet.xml and the pet's frames); every image one
 *                                filled circle in the colour the seed gives the species or prop
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ServerDataEndpoints {
    static final String SEED = "/standin/serverdata.json";

    private JSONObject mSeed;

    static void register(StandinServer server) {
        final ServerDataEndpoints endpoints = new ServerDataEndpoints();
        server.handle("/game/common", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandinServer.body(exchange);
                String answer;
                try {
                    answer = endpoints.common(exchange).toString();
                } catch (JSONException | IOException e) {
                    StandinServer.reply(exchange, 500, "server data unavailable: " + e);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                StandinServer.reply(exchange, 200, answer);
            }
        });
        server.handle("/game/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] zip;
                try {
                    zip = endpoints.pack(exchange.getRequestURI().getPath().substring("/game/files/".length()));
                } catch (JSONException e) {
                    zip = null;
                }
                if (zip == null) {
                    StandinServer.reply(exchange, 404, "no such pack");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, zip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
                }
            }
        });
    }

    private synchronized JSONObject seed() throws IOException, JSONException {
        if (mSeed == null) {
            try (InputStream in = ServerDataEndpoints.class.getResourceAsStream(SEED)) {
                if (in == null) {
                    throw new IOException(SEED + " is not on the class path");
                }
                mSeed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return mSeed;
    }

    private JSONObject common(HttpExchange exchange) throws IOException, JSONException {
        String query = exchange.getRequestURI().getRawQuery();
        boolean serverData = false;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            serverData |= "funid=11".equals(URLDecoder.decode(pair, StandardCharsets.UTF_8));
        }
        if (!serverData) {
            return new JSONObject().put("result", new JSONObject().put("status", 0).put("msg", "unknown funid"));
        }
        JSONObject seed = seed();
        String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/game/files/";
        JSONArray species = new JSONArray();
        JSONArray sharpList = seed.getJSONArray("sharpList");
        for (int i = 0; i < sharpList.length(); i++) {
            JSONObject one = withoutColor(sharpList.getJSONObject(i));
            String code = one.getString("sharp_code");
            species.put(one.put("sharp_icon", files + "petdex/" + code + ".zip").put("source_url", files + "pet/" + code + ".zip"));
        }
        JSONArray props = new JSONArray();
        JSONArray propList = seed.getJSONArray("propList");
        for (int i = 0; i < propList.length(); i++) {
            JSONObject one = withoutColor(propList.getJSONObject(i));
            props.put(one.put("prop_icon", files + "item/" + one.getString("prop_code") + ".zip"));
        }
        return new JSONObject().put("result", new JSONObject().put("status", 1)).put("sharpList", species)
                .put("propList", props).put("routeList", seed.getJSONArray("routeList"));
    }

    private static JSONObject withoutColor(JSONObject entry) throws JSONException {
        JSONObject copy = new JSONObject(entry.toString());
        copy.remove("color");
        return copy;
    }

    /** The zip of "<kind>/<code>.zip", or null when the seed has no such species or prop. */
    private byte[] pack(String name) throws IOException, JSONException {
        int slash = name.indexOf('/');
        if (slash < 0 || !name.endsWith(".zip")) {
            return null;
        }
        String kind = name.substring(0, slash);
        String code = name.substring(slash + 1, name.length() - ".zip".length());
        JSONObject seed = seed();
        JSONObject packs = seed.getJSONObject("packs");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (kind.equals("item")) {
                String color = colorOf(seed.getJSONArray("propList"), "prop_code", code);
                if (color == null) {
                    return null;
                }
                putImages(zip, packs.getJSONArray("item"), color);
            } else if (kind.equals("petdex") || kind.equals("pet")) {
                String color = colorOf(seed.getJSONArray("sharpList"), "sharp_code", code);
                if (color == null) {
                    return null;
                }
                if (kind.equals("petdex")) {
                    putImages(zip, packs.getJSONArray("petdex"), color);
                } else {
                    JSONObject pet = packs.getJSONObject("pet");
                    putImages(zip, pet.getJSONArray("images"), color);
                    zip.putNextEntry(new ZipEntry(pet.getString("config")));
                    zip.write(petConfig(pet).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            } else {
                return null;
            }
        }
        return bytes.toByteArray();
    }

    private static String colorOf(JSONArray list, String codeKey, String code) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(codeKey).equals(code)) {
                return list.getJSONObject(i).getString("color");
            }
        }
        return null;
    }

    private static void putImages(ZipOutputStream zip, JSONArray images, String color) throws IOException, JSONException {
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            zip.putNextEntry(new ZipEntry(image.getString("name")));
            zip.write(circle(image.getInt("size"), Color.decode(color)));
            zip.closeEntry();
        }
    }

    /** A PNG of the size with one filled circle of the colour on a clear ground. */
    private static byte[] circle(int size, Color color) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillOval(0, 0, size - 1, size - 1);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** expand_pet.xml: the pet's place (fractions of the screen) and the frames of each animation. */
    private static String petConfig(JSONObject pet) throws JSONException {
        JSONArray location = pet.getJSONArray("location");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<ExpandPet Version=\"1.0\" VersionCode=\"1\">\n")
                .append("    <PetLocation x=\"").append(location.getDouble(0)).append("\" y=\"")
                .append(location.getDouble(1)).append("\"/>\n");
        JSONObject animations = pet.getJSONObject("animations");
        for (Iterator<String> names = animations.keys(); names.hasNext(); ) {
            String animation = names.next();
            xml.append("    <").append(animation).append(">\n");
            JSONArray frames = animations.getJSONArray(animation);
            for (int i = 0; i < frames.length(); i++) {
                xml.append("        <Item imageName=\"").append(frames.getString(i)).append("\"/>\n");
            }
            xml.append("    </").append(animation).append(">\n");
        }
        return xml.append("</ExpandPet>\n").toString();
    }
}

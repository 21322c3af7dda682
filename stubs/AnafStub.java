/*
 * Stand-in for ANAF's PlatitorTvaRest v3 "tva" endpoint, which these machines cannot reach; not the
 * real service. It answers from a ';'-separated data file: cui;denumire;split-TVA start;cancellation.
 * Usage: java -cp target/splitTva.jar stubs/AnafStub.java <port> stubs/firme.csv
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AnafStub {

    private static final String PATH = "/PlatitorTvaRest/api/v3/ws/tva";

    public static void main(String[] args) throws IOException {
        Map<Integer, String[]> firme = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] fields = line.split(";", -1);
            if (fields.length == 4) {
                firme.put(Integer.parseInt(fields[0].trim()), fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "{\"cod\":404,\"message\":\"Not Found\"}");
                return;
            }
            JsonArray found = new JsonArray();
            JsonArray notFound = new JsonArray();
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
                    int cui = element.getAsJsonObject().get("cui").getAsInt();
                    String data = element.getAsJsonObject().get("data").getAsString();
                    String[] firma = firme.get(cui);
                    if (firma == null) {
                        notFound.add(cui);
                        continue;
                    }
                    JsonObject result = new JsonObject();
                    result.addProperty("cui", cui);
                    result.addProperty("data", data);
                    result.addProperty("denumire", firma[1]);
                    result.addProperty("statusSplitTVA", !firma[2].isEmpty() && data.compareTo(firma[2]) >= 0
                            && (firma[3].isEmpty() || data.compareTo(firma[3]) < 0));
                    result.addProperty("dataInceputSplitTVA", firma[2]);
                    result.addProperty("dataAnulareSplitTVA", firma[3]);
                    found.add(result);
                }
            } catch (RuntimeException e) {
                send(exchange, 400, "{\"cod\":400,\"message\":\"Bad Request\"}");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("cod", 200);
            answer.addProperty("message", "SUCCESS");
            answer.add("found", found);
            answer.add("notfound", notFound);
            send(exchange, 200, answer.toString());
        });
        server.start();
        System.out.println("ANAF stub listening on http://localhost:" + server.getAddress().getPort() + PATH);
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

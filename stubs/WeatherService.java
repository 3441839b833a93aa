/*
 * Stand-in for the weather service of Weather+, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that answers the MIDlet's requests (read with readUTF, answered with writeUTF) from
 * the data file beside it, weather-data.txt. It is not part of the MIDlet.
 *
 * Run: java stubs/WeatherService.java [port [data file]]
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WeatherService implements HttpHandler {

    /** Index = the icon frame in the MIDlet's strips color.png and black.png. */
    private static final String[] CONDITIONS = {"Sunny", "Mostly sunny", "Partly cloudy",
            "Mostly cloudy", "Showers", "Rain", "Thunderstorms", "Snow"};
    private static final String[] WINDS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /** A forecast stays fresh for three hours. */
    private static final long UPDATE_MS = 3 * 60 * 60 * 1000L;

    /** continent -> country name -> country code. */
    private final Map<String, Map<String, String>> countries = new LinkedHashMap<>();
    /** country code -> city -> mean daily high in F. */
    private final Map<String, Map<String, Integer>> cities = new HashMap<>();
    /** Every request seen, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public WeatherService(String dataFile) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
        try {
            for (String line; (line = in.readLine()) != null;) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] f = line.split(";");
                if (!countries.containsKey(f[0])) {
                    countries.put(f[0], new LinkedHashMap<String, String>());
                }
                countries.get(f[0]).put(f[1], f[2]);
                if (!cities.containsKey(f[2])) {
                    cities.put(f[2], new LinkedHashMap<String, Integer>());
                }
                cities.get(f[2]).put(f[3], Integer.valueOf(f[4]));
            }
        } finally {
            in.close();
        }
    }

    /** Serves on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather/weather", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String request = new DataInputStream(exchange.getRequestBody()).readUTF();
        requests.add(request);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new DataOutputStream(body).writeUTF(answer(request));
        exchange.sendResponseHeaders(200, body.size());
        exchange.getResponseBody().write(body.toByteArray());
        exchange.close();
    }

    /** GetCountries:Continent=C, GetCities:...,Country=K, GetForecast:...,City=T; each ,Locale=L. */
    protected String answer(String request) {
        int colon = request.indexOf(':');
        String command = colon < 0 ? request : request.substring(0, colon);
        Map<String, String> params = new HashMap<>();
        for (String pair : request.substring(colon + 1).split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Map<String, String> countryCodes = countries.get(params.get("Continent"));
        if (countryCodes == null) {
            return "Error: unknown continent " + params.get("Continent");
        }
        if (command.equals("GetCountries")) {
            return "Countries:" + list(countryCodes);
        }
        String code = params.get("Country");
        if (!countryCodes.containsValue(code)) {
            return "Error: unknown country " + code;
        }
        Map<String, Integer> highs = cities.get(code);
        if (command.equals("GetCities")) {
            Map<String, String> names = new LinkedHashMap<>();
            for (String city : highs.keySet()) {
                names.put(city, city);
            }
            return "Cities:" + list(names);
        }
        String city = params.get("City");
        if (!highs.containsKey(city)) {
            return "Error: unknown city " + city;
        }
        if (command.equals("GetForecast")) {
            return forecast(city, highs.get(city), new Locale(String.valueOf(params.get("Locale"))));
        }
        return "Error: unknown request " + command;
    }

    private static String list(Map<String, String> entries) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append(';');
        }
        return s.toString();
    }

    /** Five days from today; each day's weather follows from the city, its mean high and the date. */
    private static String forecast(String city, int meanHigh, Locale locale) {
        StringBuilder s = new StringBuilder("Forecast:Update=" + UPDATE_MS + "#Forecast=");
        LocalDate day = LocalDate.now();
        for (int i = 0; i < 5; i++, day = day.plusDays(1)) {
            int seed = (int) ((city.hashCode() * 31L + day.toEpochDay()) * 2654435761L >>> 8 & 0xffffff);
            int high = meanHigh - 6 + seed % 13;
            int low = high - 8 - seed % 9;
            int icon = seed / 13 % CONDITIONS.length;
            if (icon == 7 && low > 34) {
                icon = 5; // too warm for snow
            }
            int wind = 3 + seed / 7 % 15;
            s.append(day.getDayOfWeek().getDisplayName(TextStyle.FULL, locale)).append('#').append(icon).append('#')
                    .append(String.format(Locale.ROOT, "%s. High %dF. Low %dF. Morning %s, %dF. Afternoon %s, %dF."
                            + " Evening %s, %dF. Feels like %dF in the afternoon. Wind %s at %d mph, gusts up to"
                            + " %d mph. Chance of precipitation %d percent."
                            + " Humidity %d percent. Dew point %dF. Pressure %.2f inches. Visibility %d miles."
                            + " UV index %d of 11. Cloud cover %d percent. Precipitation %.2f inches."
                            + " Tonight %s, lowest %dF. Wind %s at %d mph tonight.$",
                            CONDITIONS[icon], high, low, sky(icon), low + (high - low) / 3,
                            sky(Math.max(0, icon - seed % 3)), high, sky(Math.max(0, icon - seed % 2)),
                            (high + low) / 2, high - wind / 4, WINDS[seed % 8], wind, wind + 5 + seed % 6,
                            icon >= 4 ? 40 + seed % 50 : seed % 30, 35 + seed % 55, low - 4 - seed % 10,
                            29.5 + seed % 120 / 100.0, icon >= 4 ? 2 + seed % 4 : 6 + seed % 5,
                            icon <= 2 ? 4 + seed % 7 : 1 + seed % 3, icon * 12 + seed % 12,
                            icon >= 4 ? seed % 80 / 100.0 : 0.0,
                            sky((icon + seed) % 4), low, WINDS[(seed + 1) % 8], wind / 2));
        }
        return s.toString();
    }

    private static String sky(int icon) {
        return CONDITIONS[icon].toLowerCase();
    }

    public static void main(String[] args) throws IOException {
        WeatherService service = new WeatherService(args.length > 1 ? args[1] : "stubs/weather-data.txt");
        int port = service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Weather service stand-in on http://127.0.0.1:" + port + "/weather/weather");
    }
}

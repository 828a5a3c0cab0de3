// Stands in for the SDK vendor's servers (authentication and config, debug data, railway tiles, posted speed limits), AWS SQS SendMessage and the app's fleet backend.
package backend;

import com.gallevo.sdk.thrift.SdkConfig;
import com.gallevo.sdk.thrift.SdkKeyFields;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TSerializer;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TType;

/**
 * One HTTPS server on port 443 for every host the SDK and the app name (the JVM maps them to this machine with
 * -Djdk.net.hosts.file and trusts target/backend/server.p12's certificate). It answers from
 * stubs/backend/backend.json and keeps what it was sent; tests read that back through the static
 * accessors. Paths are relative to the project root (surefire's basedir).
 */
public final class Backend {
  static final String PASSWORD = "backend-stand-in";
  static final double EARTH_RADIUS_M = 6371008.8;
  /** A query point gets the limit of the nearest road segment at most this far away. */
  static final double ROAD_MATCH_M = 30;
  static final String SQS_HOSTS = "(sqs\\.us-west-2\\.amazonaws\\.com|us-west-2\\.queue\\.amazonaws\\.com)";
  static final String FLEET = "fleet.drvr.example/api";
  static final int FEED_PAGE = 5;

  /** One customer of the SDK vendor, as in backend.json. */
  public static final class Account {
    /** The key the app is configured with (apikey / sdkkey in the URLs). */
    public String sdkKey;
    public String applicationId;
    public String accountId;
    public String accessKey;
    public String secretKey;
    /** "awsAccountId/queueName", the path of its SQS queue. */
    public String queue;
    /** SdkConfig by thrift field names, enums by constant name; sdk_key is made here. */
    public JsonObject config;
  }

  /** A railway or a road: points as [latitude, longitude]; roads carry their posted limit. */
  public static final class Line {
    public String name;
    public double speedLimitMps;
    public List<double[]> points;
  }

  /** backend.json. */
  public static final class DataFile {
    public List<Account> accounts;
    public List<Line> railways;
    public List<Line> roads;
    /** The app's fleet: company_info, drivers ({token, user_info}), duty and trips (feed items by user_id). */
    public JsonObject fleet;
  }

  private static HttpsServer server;
  private static DataFile data;
  private static final Map<String, List<JsonObject>> debugData = new ConcurrentHashMap<>();
  private static final Map<String, List<String>> sqsMessages = new ConcurrentHashMap<>();
  private static final List<JsonObject> accidentReports = new CopyOnWriteArrayList<>();

  private Backend() {
  }

  /** Starts the server once per JVM; later calls do nothing. */
  public static synchronized void start() throws Exception {
    if (server != null) {
      return;
    }
    String base = System.getProperty("basedir", ".");
    try (Reader in = new FileReader(new File(base, "stubs/backend/backend.json"), StandardCharsets.UTF_8)) {
      data = new Gson().fromJson(in, DataFile.class);
    }
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(new File(base, "target/backend/server.p12"))) {
      keyStore.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, PASSWORD.toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), null, null);
    HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(tls));
    https.createContext("/", Backend::handle);
    https.start();
    server = https;
  }

  /** What backend.json holds (accounts, railways, roads). */
  public static DataFile data() {
    return data;
  }

  /** Debug data entries ({type, key, value}) posted with this SDK key, in arrival order. */
  public static List<JsonObject> debugData(String sdkKey) {
    return Collections.unmodifiableList(debugData.getOrDefault(sdkKey, Collections.emptyList()));
  }

  /** Message bodies (Base64 thrift Data) sent to this queue ("awsAccountId/queueName"). */
  public static List<String> sqsMessages(String queue) {
    return Collections.unmodifiableList(sqsMessages.getOrDefault(queue, Collections.emptyList()));
  }

  /** Accident reports the fleet app posted ({id, latitude, longitude, timestamp} + its user_id), in arrival order. */
  public static List<JsonObject> accidentReports() {
    return Collections.unmodifiableList(accidentReports);
  }

  /** Forgets everything that was sent. */
  public static void clear() {
    debugData.clear();
    sqsMessages.clear();
    accidentReports.clear();
  }

  static Account account(String sdkKey) {
    for (Account account : data.accounts) {
      if (account.sdkKey.equals(sdkKey)) {
        return account;
      }
    }
    return null;
  }

  static void handle(HttpExchange exchange) throws IOException {
    try {
      String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
      String request = exchange.getRequestMethod() + " " + host + exchange.getRequestURI().getPath();
      Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
      byte[] body = exchange.getRequestBody().readAllBytes();
      switch (request) {
        case "GET api.telematics.example/sdk/v6/authenticate_sdk":
          authenticate(exchange, query);
          break;
        case "POST api-gateway.telematics.example/v1/debug_data":
          debugData(exchange, query, body);
          break;
        case "GET api.vendor.example/sdk/v2/transit_detection":
          railwayTile(exchange, query);
          break;
        case "POST api-gateway.telemetry.example/v2/posted_speed_limit":
          speedLimits(exchange, query, body);
          break;
        case "POST " + FLEET + "/authenticate":
          fleetAuthenticate(exchange, body);
          break;
        case "GET " + FLEET + "/feed":
          feed(exchange, query);
          break;
        case "POST " + FLEET + "/accidents":
          accident(exchange, query, body);
          break;
        default:
          if (request.matches("POST " + SQS_HOSTS + "/[^/]+/[^/]+")) {
            sqs(exchange, exchange.getRequestURI().getPath().substring(1), body);
          } else if (request.matches("GET " + FLEET + "/trips/\\d+")) {
            trip(exchange, query, Long.parseLong(request.substring(request.lastIndexOf('/') + 1)));
          } else {
            reply(exchange, 404, null, null);
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
      reply(exchange, 500, null, null);
    }
  }

  static void authenticate(HttpExchange exchange, Map<String, String> query) throws Exception {
    Account account = account(query.get("apikey"));
    if (account == null) {
      reply(exchange, 401, null, null);
      return;
    }
    SdkKeyFields key = new SdkKeyFields();
    key.applicationId = account.applicationId;
    key.accountId = account.accountId;
    key.accessKey = account.accessKey;
    key.secretKey = account.secretKey;
    key.queueUrl = account.queue;
    TSerializer binary = new TSerializer(new TBinaryProtocol.Factory());
    SdkConfig config = new SdkConfig();
    fill(config, account.config);
    config.sdkKey = Base64.getEncoder().encodeToString(binary.serialize(key));
    reply(exchange, 200, "application/x-thrift", binary.serialize(config));
  }

  static void debugData(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
    Account account = account(query.get("sdkkey"));
    if (account == null) {
      reply(exchange, 401, null, null);
      return;
    }
    JsonElement entries = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    if (!entries.isJsonArray()) {
      reply(exchange, 400, null, null);
      return;
    }
    List<JsonObject> stored = debugData.computeIfAbsent(account.sdkKey, k -> new CopyOnWriteArrayList<>());
    for (JsonElement entry : entries.getAsJsonArray()) {
      stored.add(entry.getAsJsonObject());
    }
    reply(exchange, 200, null, null);
  }

  /** The railways crossing the bbox cell, in the tile format atop src/main/c/transit.c. */
  static void railwayTile(HttpExchange exchange, Map<String, String> query) throws IOException {
    String[] box = query.getOrDefault("bbox", "").split(",");
    if (account(query.get("apikey")) == null) {
      reply(exchange, 401, null, null);
      return;
    }
    if (!"railway".equals(query.get("node_type")) || !"cartesian".equals(query.get("response_type"))
        || box.length != 4) {
      reply(exchange, 400, null, null);
      return;
    }
    double minLon = Double.parseDouble(box[0]);
    double minLat = Double.parseDouble(box[1]);
    double maxLon = Double.parseDouble(box[2]);
    double maxLat = Double.parseDouble(box[3]);
    double cos = Math.cos(Math.toRadians((minLat + maxLat) / 2));
    StringBuilder tile = new StringBuilder("RAILWAY 1\nBBOX " + String.join(" ", box));
    for (Line rail : data.railways) {
      double south = 90, north = -90, west = 180, east = -180;
      for (double[] point : rail.points) {
        south = Math.min(south, point[0]);
        north = Math.max(north, point[0]);
        west = Math.min(west, point[1]);
        east = Math.max(east, point[1]);
      }
      if (south <= maxLat && north >= minLat && west <= maxLon && east >= minLon) {
        tile.append("\nL");
        for (double[] point : rail.points) {
          tile.append(String.format(Locale.US, " %.1f %.1f",
              EARTH_RADIUS_M * Math.toRadians(point[1] - minLon) * cos,
              EARTH_RADIUS_M * Math.toRadians(point[0] - minLat)));
        }
      }
    }
    reply(exchange, 200, "text/plain", tile.toString().getBytes(StandardCharsets.US_ASCII));
  }

  /** Posted limits for the query points from the roads (204 when none is known); format atop src/main/c/events.c. */
  static void speedLimits(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
    Account account = account(query.get("sdkkey"));
    if (account == null) {
      reply(exchange, 401, null, null);
      return;
    }
    JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    JsonArray limits = new JsonArray();
    for (JsonElement element : request.getAsJsonArray("speed_limit_query_points")) {
      JsonObject point = element.getAsJsonObject();
      double limit = speedLimit(point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble());
      if (limit > 0) {
        JsonObject answer = new JsonObject();
        answer.addProperty("speed_limit_begin_timestamp", point.get("speed_limit_begin_timestamp").getAsLong());
        answer.addProperty("speed_limit_mps", limit);
        limits.add(answer);
      }
    }
    if (limits.size() == 0) {
      reply(exchange, 204, null, null);
      return;
    }
    JsonObject reply = new JsonObject();
    reply.add("speed_limits", limits);
    reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** The limit of the nearest road segment within ROAD_MATCH_M of the point, or 0. */
  static double speedLimit(double lat, double lon) {
    double cos = Math.cos(Math.toRadians(lat));
    double nearest = ROAD_MATCH_M;
    double limit = 0;
    for (Line road : data.roads) {
      for (int i = 1; i < road.points.size(); i++) {
        double[] a = road.points.get(i - 1);
        double[] b = road.points.get(i);
        // metres east and north of the point
        double ax = EARTH_RADIUS_M * Math.toRadians(a[1] - lon) * cos;
        double ay = EARTH_RADIUS_M * Math.toRadians(a[0] - lat);
        double dx = EARTH_RADIUS_M * Math.toRadians(b[1] - lon) * cos - ax;
        double dy = EARTH_RADIUS_M * Math.toRadians(b[0] - lat) - ay;
        double along = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
        double distance = Math.hypot(ax + along * dx, ay + along * dy);
        if (distance <= nearest) {
          nearest = distance;
          limit = road.speedLimitMps;
        }
      }
    }
    return limit;
  }

  /** The driver with this on-boarding token (authToken in the JSON body), with the fleet's company_info. */
  static void fleetAuthenticate(HttpExchange exchange, byte[] body) throws IOException {
    JsonElement token = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("authToken");
    for (JsonElement driver : data.fleet.getAsJsonArray("drivers")) {
      if (driver.getAsJsonObject().get("token").equals(token)) {
        JsonObject reply = new JsonObject();
        reply.add("company_info", data.fleet.get("company_info"));
        reply.add("user_info", driver.getAsJsonObject().get("user_info"));
        reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        return;
      }
    }
    reply(exchange, 401, null, null);
  }

  /** The user_id of the driver with this api_key, or null. */
  static String driver(Map<String, String> query) {
    for (JsonElement driver : data.fleet.getAsJsonArray("drivers")) {
      JsonObject user = driver.getAsJsonObject().getAsJsonObject("user_info");
      if (user.get("api_key").getAsString().equals(query.get("api_key"))) {
        return user.get("user_id").getAsString();
      }
    }
    return null;
  }

  /** The driver's duty entries and trips (without details), newest first, FEED_PAGE from next_offset on. */
  static void feed(HttpExchange exchange, Map<String, String> query) throws IOException {
    String driver = driver(query);
    if (driver == null) {
      reply(exchange, 401, null, null);
      return;
    }
    List<JsonObject> items = new ArrayList<>();
    for (String list : new String[] {"duty", "trips"}) {
      for (JsonElement entry : data.fleet.getAsJsonArray(list)) {
        if (entry.getAsJsonObject().get("user_id").getAsString().equals(driver)) {
          JsonObject item = entry.getAsJsonObject().deepCopy();
          item.remove("user_id");
          item.remove("details");
          items.add(item);
        }
      }
    }
    items.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
    int offset = Integer.parseInt(query.getOrDefault("next_offset", "0"));
    JsonArray page = new JsonArray();
    items.subList(Math.min(offset, items.size()), Math.min(offset + FEED_PAGE, items.size())).forEach(page::add);
    JsonObject reply = new JsonObject();
    reply.add("feed", page);
    if (offset + FEED_PAGE < items.size()) {
      reply.addProperty("next_offset", offset + FEED_PAGE);
    }
    reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** One of the driver's trips: the details' fields named in fields (all when absent). */
  static void trip(HttpExchange exchange, Map<String, String> query, long tripId) throws IOException {
    String driver = driver(query);
    if (driver == null) {
      reply(exchange, 401, null, null);
      return;
    }
    for (JsonElement entry : data.fleet.getAsJsonArray("trips")) {
      JsonObject trip = entry.getAsJsonObject();
      if (trip.get("trip_id").getAsLong() == tripId && trip.get("user_id").getAsString().equals(driver)) {
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, JsonElement> field : trip.getAsJsonObject("details").entrySet()) {
          if (!query.containsKey("fields") || List.of(query.get("fields").split(",")).contains(field.getKey())) {
            reply.add(field.getKey(), field.getValue());
          }
        }
        reply(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        return;
      }
    }
    reply(exchange, 404, null, null);
  }

  static void accident(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
    String driver = driver(query);
    if (driver == null) {
      reply(exchange, 401, null, null);
      return;
    }
    JsonObject report = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    report.addProperty("user_id", driver);
    accidentReports.add(report);
    reply(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
  }

  /** SendMessage as the AWS client posts it: form body, queue in the path, SigV4 credential. */
  static void sqs(HttpExchange exchange, String queue, byte[] body) throws Exception {
    Map<String, String> form = params(new String(body, StandardCharsets.UTF_8));
    Account owner = null;
    for (Account account : data.accounts) {
      if (queue.equals(account.queue)) {
        owner = account;
      }
    }
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    String message = form.get("MessageBody");
    if (owner == null) {
      sqsError(exchange, 400, "AWS.SimpleQueueService.NonExistentQueue",
          "The specified queue does not exist for this wsdl version.");
    } else if (authorization == null || !authorization.contains("Credential=" + owner.accessKey + "/")) {
      sqsError(exchange, 403, "InvalidClientTokenId", "The security token included in the request is invalid.");
    } else if (!"SendMessage".equals(form.get("Action")) || message == null) {
      sqsError(exchange, 400, "InvalidAction", "Only SendMessage with a MessageBody is served here.");
    } else {
      // Form fields other than Action and MessageBody, such as DelaySeconds or message attributes,
      // are ignored in this stub, whereas SQS applies them.
      sqsMessages.computeIfAbsent(queue, k -> new CopyOnWriteArrayList<>()).add(message);
      StringBuilder md5 = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(message.getBytes(StandardCharsets.UTF_8))) {
        md5.append(String.format("%02x", b));
      }
      reply(exchange, 200, "text/xml", ("<SendMessageResponse xmlns=\"http://queue.amazonaws.com/doc/2012-11-05/\">"
          + "<SendMessageResult><MessageId>" + UUID.randomUUID() + "</MessageId>"
          + "<MD5OfMessageBody>" + md5 + "</MD5OfMessageBody></SendMessageResult>"
          + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>"
          + "</SendMessageResponse>").getBytes(StandardCharsets.UTF_8));
    }
  }

  static void sqsError(HttpExchange exchange, int status, String code, String message) throws IOException {
    reply(exchange, status, "text/xml", ("<ErrorResponse xmlns=\"http://queue.amazonaws.com/doc/2012-11-05/\">"
        + "<Error><Type>Sender</Type><Code>" + code + "</Code><Message>" + message + "</Message><Detail/></Error>"
        + "<RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>").getBytes(StandardCharsets.UTF_8));
  }

  /** Sets the struct's fields from a JSON object keyed by thrift field name. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  static void fill(TBase struct, JsonObject json) throws Exception {
    int used = 0;
    for (Map.Entry<? extends TFieldIdEnum, FieldMetaData> field
        : FieldMetaData.getStructMetaDataMap(struct.getClass()).entrySet()) {
      JsonElement value = json.get(field.getValue().fieldName);
      if (value != null) {
        struct.setFieldValue(field.getKey(), value(field.getValue().valueMetaData, value));
        used++;
      }
    }
    if (used != json.size()) {
      throw new IllegalArgumentException("unknown field in " + json + " for " + struct.getClass());
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  static Object value(FieldValueMetaData meta, JsonElement json) throws Exception {
    switch (meta.type) {
      case TType.BOOL:
        return json.getAsBoolean();
      case TType.I16:
        return json.getAsShort();
      case TType.I32:
        return json.getAsInt();
      case TType.I64:
        return json.getAsLong();
      case TType.DOUBLE:
        return json.getAsDouble();
      case TType.STRING:
        return json.getAsString();
      case TType.ENUM:
        return Enum.valueOf((Class) ((EnumMetaData) meta).enumClass, json.getAsString());
      case TType.STRUCT:
        TBase struct = ((StructMetaData) meta).structClass.getDeclaredConstructor().newInstance();
        fill(struct, json.getAsJsonObject());
        return struct;
      case TType.LIST:
        List list = new ArrayList();
        for (JsonElement element : json.getAsJsonArray()) {
          list.add(value(((ListMetaData) meta).elemMetaData, element));
        }
        return list;
      case TType.MAP:
        Map map = new HashMap();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
          map.put(value(((MapMetaData) meta).keyMetaData, new JsonPrimitive(entry.getKey())),
              value(((MapMetaData) meta).valueMetaData, entry.getValue()));
        }
        return map;
      default:
        throw new IllegalArgumentException("thrift type " + meta.type);
    }
  }

  static Map<String, String> params(String encoded) {
    Map<String, String> params = new LinkedHashMap<>();
    if (encoded != null && !encoded.isEmpty()) {
      for (String pair : encoded.split("&")) {
        int eq = pair.indexOf('=');
        params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    if (type != null) {
      exchange.getResponseHeaders().set("Content-Type", type);
    }
    exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
    if (body != null) {
      exchange.getResponseBody().write(body);
    }
    exchange.close();
  }
}

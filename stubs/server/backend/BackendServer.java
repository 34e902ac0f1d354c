// Stands in for the app's backend: a small in-memory HTTP server (com.sun.net.httpserver) on 127.0.0.1 that
// answers the calls the app makes. Paths under the base URL:
//   POST api/<method>, shanyan/<method>, download/<method>  JSON body  -> route "api/<method>" ...
//   POST rpc        form, methodIdentifier selects                      -> route "rpc/<methodIdentifier>"
//   POST upload     multipart, file field "file"; data {id, guid}
//   GET  filestorage/<guid>  an uploaded file
//   any other path an area registers (route key = the path; GET query and POST form/JSON become params)
// Replies are the envelope the app parses: {success, msg, code, data}. The session token comes in the
// SHARETOKEN header. Each area registers its routes in its own class (AuthApi, LocationApi, ...).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer {

    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    /** Whole numbers go out as integers, so an id never reads as "12.0" on the app's side. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (src, type, ctx) ->
                    new JsonPrimitive(src == Math.rint(src) && Math.abs(src) < 1e15 ? (Number) src.longValue() : src))
            .create();

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    public final AuthApi auth;
    public final LocationApi locations;
    public final VehicleApi vehicles = new VehicleApi(this);
    public final MiscApi misc = new MiscApi(this);
    public final WalletApi wallet = new WalletApi(this);
    public final HomeApi home = new HomeApi(this);
    public final OrderApi orders = new OrderApi(this);
    public final TransportApi transport = new TransportApi(this);
    public final RegisterApi register = new RegisterApi(this);
    private HttpServer http;

    public BackendServer() {
        File data = new File("stubs/server/shippers.json");
        if (data.exists()) {
            store.load(data);
        }
        auth = new AuthApi(this);
        locations = new LocationApi(this);
    }

    /** key: "api/login", "shanyan/getShanyanPhone", "download/getProtocol", "rpc/vhcLocService.addVhcLoc", "banner" ... */
    public void route(String key, Handler handler) {
        routes.put(key, handler);
    }

    /** Starts on 127.0.0.1 (port 0 = a free one) and returns the base URL, ending with "/". */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Manual run: java backend.BackendServer [port] [mobile,password,plate ...] */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] u = args[i].split(",");
            server.auth.addUser(u[0], u[1], u[2]);
        }
        System.out.println(url);
    }

    // ---------------------------------------------------------------- request and reply

    public static class Request {
        public final Map<String, Object> params;
        public final String token;
        /** uploaded file fields: field name -> bytes (params holds the file name under the same field) */
        public final Map<String, byte[]> files;
        private final Store store;

        Request(Map<String, Object> params, String token, Map<String, byte[]> files, Store store) {
            this.params = params;
            this.token = token;
            this.files = files;
            this.store = store;
        }

        /** The user whose login token came with the request, or null. */
        public Map<String, Object> user() {
            return store.userByToken(token);
        }

        public String str(String key) {
            Object v = params.get(key);
            return v == null ? null : String.valueOf(v);
        }

        /** 0 when absent or not a number */
        public int intVal(String key) {
            Object v = params.get(key);
            if (v instanceof Number) {
                return ((Number) v).intValue();
            }
            try {
                return v == null ? 0 : (int) Double.parseDouble(v.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** null when absent or not a number */
        public Double dbl(String key) {
            Object v = params.get(key);
            if (v instanceof Number) {
                return ((Number) v).doubleValue();
            }
            try {
                return v == null ? null : Double.valueOf(v.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static class Reply {
        final Map<String, Object> body;
        final Map<String, String> headers = new LinkedHashMap<>();
        int status = 200;
        String contentType = "application/json;charset=UTF-8";
        byte[] bytes;

        private Reply(Map<String, Object> body) {
            this.body = body;
        }

        public static Reply ok(Object data) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("success", true);
            body.put("code", 200);
            body.put("msg", "成功");
            body.put("data", data);
            return new Reply(body);
        }

        public static Reply ok() {
            return ok(null);
        }

        public static Reply fail(int code, String msg) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("success", false);
            body.put("code", code);
            body.put("msg", msg);
            return new Reply(body);
        }

        public static Reply fail(String msg) {
            return fail(500, msg);
        }

        /** A call that needs a login came without a valid SHARETOKEN. */
        public static Reply needLogin() {
            return fail(401, "登录已失效，请重新登录");
        }

        /** A body in another format than the envelope (third-party style replies). */
        public static Reply json(Map<String, Object> body) {
            return new Reply(body);
        }

        public static Reply file(String contentType, byte[] bytes) {
            Reply r = new Reply(null);
            r.contentType = contentType;
            r.bytes = bytes;
            return r;
        }

        /** An extra top-level key beside the envelope (login's user and vhc). */
        public Reply put(String key, Object value) {
            body.put(key, value);
            return this;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail("服务器错误: " + e);
            reply.status = 500;
        }
        byte[] out = reply.bytes != null ? reply.bytes : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(1);
        String token = ex.getRequestHeaders().getFirst("SHARETOKEN");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        Map<String, Object> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, params, files);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (body.length > 0) {
            params.putAll(Store.parseObject(new String(body, StandardCharsets.UTF_8)));
        }

        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("filestorage/")) {
            String guid = path.substring("filestorage/".length());
            Map<String, Object> file = store.find("files", "guid", guid);
            if (file == null) {
                Reply r = Reply.fail(404, "文件不存在");
                r.status = 404;
                return r;
            }
            return Reply.file((String) file.get("contentType"), store.fileBytes(guid));
        }
        Request req = new Request(params, token, files, store);
        if ("upload".equals(path)) {
            return upload(req);
        }
        String key = "rpc".equals(path) ? "rpc/" + req.str("methodIdentifier") : path;
        Handler handler = routes.get(key);
        if (handler == null) {
            System.err.println("backend: no route for " + ex.getRequestMethod() + " " + key);
            Reply r = Reply.fail(404, "接口不存在: " + key);
            r.status = 404;
            return r;
        }
        return handler.handle(req);
    }

    /** Multipart upload of "file" (the other form fields are kept with it); data {id, guid}. */
    private Reply upload(Request req) {
        Map<String, Object> user = req.user();
        if (user == null) {
            return Reply.needLogin();
        }
        byte[] bytes = req.files.get("file");
        if (bytes == null) {
            return Reply.fail("没有上传文件");
        }
        String name = req.str("file");
        Map<String, Object> row = new LinkedHashMap<>(req.params);
        row.remove("file");
        row.put("name", name);
        String contentType = URLConnection.guessContentTypeFromName(name);
        row.put("contentType", contentType == null ? "application/octet-stream" : contentType);
        row.put("userId", user.get("id"));
        row = store.saveFile(row, bytes);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", row.get("id"));
        data.put("guid", row.get("guid"));
        return Reply.ok(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, Object> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text fields go into params; a file field puts its file name into params and its bytes into files. */
    private static void parseMultipart(byte[] body, String type, Map<String, Object> params, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerParam(head, "name");
            if (name == null) {
                continue;
            }
            String fileName = headerParam(head, "filename");
            if (fileName != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                content = fileName;
            }
            params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}

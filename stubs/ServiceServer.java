/*
 * Stand-in for the app's own server (service.example), which cannot be had here.
 * It does that server's two jobs for the app:
 *   POST /api/1.0/password.php              password recovery for a login listed in accounts.txt
 *   GET  /soft/android/pushinstall/tmp/<id>.apk  the APK that a push names, from a folder
 * The app reaches it through the JVM's proxy settings (http.proxyHost / http.proxyPort),
 * so its URLs stay as written. Run: java stubs/ServiceServer.java [port] [apk folder] [accounts file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;

public class ServiceServer {

    private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyzACDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path apkDir = Paths.get(args.length > 1 ? args[1] : "stubs/apk");
        Path accounts = Paths.get(args.length > 2 ? args[2] : "stubs/accounts.txt");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/1.0/password.php", exchange -> recoverPassword(exchange, accounts));
        server.createContext("/soft/android/pushinstall/tmp/", exchange -> serveApk(exchange, apkDir));
        server.start();
        System.out.println("Serving on 127.0.0.1:" + port + ", APKs from " + apkDir.toAbsolutePath());
    }

    private static void recoverPassword(HttpExchange exchange, Path accounts) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String login = formField(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8), "login").trim();
        String answer;
        if (login.isEmpty()) {
            answer = error(1, "Login is empty", true);
        } else if (!login.matches("[A-Za-z0-9._@-]+")) {
            answer = error(2, "Login has characters that are not allowed", true);
        } else if (!Files.readAllLines(accounts, StandardCharsets.UTF_8).contains(login)) {
            answer = error(3, "No such login", true);
        } else {
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                password.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
            }
            // Stands for the e-mail that carries the new password
            System.out.println(login + ": " + password);
            answer = error(0, "Password sent", false);
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void serveApk(HttpExchange exchange, Path apkDir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path file = apkDir.resolve(name);
        if (!"GET".equals(exchange.getRequestMethod()) || !name.endsWith(".apk")
                || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String error(int code, String message, boolean loginField) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\""
                + (loginField ? ",\"field\":\"login\"" : "") + "}";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

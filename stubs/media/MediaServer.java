// Stand-in for the game's media server, http://media.demo-site.example:8080, which is not to be had here:
// POST /upload (form parts rid and file) stores the file and answers its path; GET /<path> serves it back.
package media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class MediaServer {
    private static final Pattern UPLOAD =
            Pattern.compile("name=\"rid\".*?\r\n\r\n(.*?)\r\n.*?filename=\"(.*?)\".*?\r\n\r\n(.*)\r\n--", Pattern.DOTALL);
    public final File root = Files.createTempDirectory("media").toFile();
    public final HttpServer http;
    private int uploads;

    public MediaServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        if (path.equals("/upload")) {
            Matcher form = UPLOAD.matcher(new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
            form.find();
            path = form.group(1) + "/" + ++uploads + "-" + form.group(2);
            new File(root, form.group(1)).mkdir();
            Files.write(new File(root, path).toPath(), form.group(3).getBytes(ISO_8859_1));
            out = path.getBytes(ISO_8859_1);
        } else {
            out = Files.readAllBytes(new File(root, path).toPath());
        }
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}

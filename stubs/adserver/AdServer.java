// Stand-in for the ad server: a small program that serves the files of a folder over HTTP on
// 127.0.0.1 and prints the path of each request, tracking requests included.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    private static final Map<String, String> TYPES = new HashMap<String, String>();
    static {
        TYPES.put("html", "text/html");
        TYPES.put("xml", "application/xml");
        TYPES.put("js", "application/javascript");
        TYPES.put("mp4", "video/mp4");
    }

    private final HttpServer _server;
    private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());

    /** Serves the folder on 127.0.0.1 at the port, or at a free one for 0. */
    public AdServer(final File folder, int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String request = exchange.getRequestURI().toString();
                System.out.println("adserver: " + exchange.getRequestMethod() + " " + request);
                _requests.add(request);
                String path = exchange.getRequestURI().getPath();
                File file = new File(folder, path);
                String type = TYPES.get(path.substring(path.lastIndexOf('.') + 1));
                if (type == null || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", type);
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                }
                exchange.close();
            }
        });
        _server.start();
    }

    /** The address of a file served here, e.g. "http://127.0.0.1:8089/vast.xml". */
    public String url(String path) {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/" + path;
    }

    /** Each request's path and query, in order of arrival. */
    public List<String> getRequests() {
        synchronized (_requests) {
            return new ArrayList<String>(_requests);
        }
    }

    public void stop() {
        _server.stop(0);
    }

    /** Usage: AdServer folder [port] */
    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("adserver: serving " + args[0] + " at " + server.url(""));
    }
}

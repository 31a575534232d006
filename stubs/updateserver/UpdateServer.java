// Stand-in for the vendor's update web server, which serves the auto update's configuration
// (the JSON that UpdateModule reads from the manifest meta-data update_configuration_url) and the
// apk it names. It is a plain HTTP file server on this machine's loopback interface, serving the
// files of one folder; tests start it, or run it by hand: java updateserver.UpdateServer PORT DIR
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UpdateServer {

    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    /** Serves the files under root at http://<loopback>:port/<relative path>. */
    public UpdateServer(int port, final File root) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                mRequests.add(path);
                File file = new File(root, path);
                if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type",
                        path.endsWith(".json") ? "application/json" : "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                InputStream in = new FileInputStream(file);
                OutputStream out = exchange.getResponseBody();
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    /** The paths asked for so far, oldest first. */
    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
    }
}

/*
 * Stand-in for the game's CDN: serves the files of one folder over HTTP on this machine; a path
 * that names no file in it is answered 404. See README, "Stand-ins".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CdnServer extends StandInServer {
    private final File root;

    public CdnServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
    }

    @Override
    protected void serve(HttpExchange exchange, String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
            respond(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            respond(exchange, 404, "not found: " + path);
        }
    }
}

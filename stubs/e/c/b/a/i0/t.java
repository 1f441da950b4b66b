// Stand-in for the video engine (obfuscated e.c.b.a.i0.t): its utilities; i(...) POSTs data over HTTP and returns the
// response body.
package e.c.b.a.i0;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class t {
    private t() {
    }

    /** executePost: IOException when the request fails or the server answers with an error status. */
    public static byte[] i(String url, byte[] data, Map<String, String> requestProperties) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(data != null);
            if (requestProperties != null) {
                for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if (data != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}

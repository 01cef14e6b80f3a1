// Stand-in for the checker backend, for tests and local runs; this is not the real server.
package checkerbackend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a multipart/form-data body into its parts, each by its form name. A part's own
 * Content-Type is not looked into, so a file part sent as multipart/form-data is read as bytes.
 */
final class Multipart {
    final Map<String, byte[]> parts = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();

    Multipart(byte[] body, String contentType) {
        String boundary = param(contentType, "boundary");
        if (boundary == null) {
            return;
        }
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 >= data.length || (data[pos] == '-' && data[pos + 1] == '-')) {
                return;
            }
            int headersStart = indexOf(data, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) {
                return;
            }
            String disposition = null;
            for (String header : new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    disposition = header;
                }
            }
            String name = param(disposition, "name");
            if (name != null) {
                parts.put(name, Arrays.copyOfRange(data, headersEnd + 4, next));
                String fileName = param(disposition, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
            pos = next;
        }
    }

    /** A text part, or null when the body has no part of that name. */
    String text(String name) {
        byte[] part = parts.get(name);
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    /** The value of key=value or key="value" in a header line; "name" does not match "filename". */
    private static String param(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith(key + "=")) {
                String value = p.substring(key.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

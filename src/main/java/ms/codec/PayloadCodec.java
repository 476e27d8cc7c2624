/*
 * Gzips upload payloads and restores them; encode wraps an IOException as IllegalStateException,
 * while decode passes it on, so corrupt or non-gzip input fails only on decode.
 */
package ms.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The upload payload encoding: gzip. decode(encode(b)) gives b back.
 */
public class PayloadCodec {

    public static byte[] encode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Read only after the try block has closed the gzip stream, since closing writes the gzip
        // trailer; bytes taken earlier would be incomplete.
        return out.toByteArray();
    }

    public static byte[] decode(byte[] data) throws IOException {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

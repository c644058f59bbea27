// Example: calls MPREC against an OCR server (or the stand-in in stubs/ocrserver).
// mvn -B package && java -cp target/classes examples/OcrExample.java IP PORT IMAGE
import com.mp.ocr.MPREC;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class OcrExample {

    public static void main(String[] args) throws Exception {
        // Expects address, port and image path as the three arguments; with fewer, this line
        // throws ArrayIndexOutOfBoundsException.
        String ip = args[0], port = args[1], image = args[2];
        MPREC rec = new MPREC();

        System.out.println("testConnection: " + rec.testConnection(ip, port));
        System.out.println("imgClassRec:\n" + rec.imgClassRec(ip, port, image, "run-1", "SYS", "T1,T2"));

        // The returned connection is read and decoded here, and it is disconnected in the finally
        // block even if reading fails.
        HttpURLConnection conn = rec.imgPiece(ip, port, image, "P01", "run-2", "3", "SYS", "10,20,300,400");
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at end of stream, so a reply of any
            // length is collected.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The byte count is the raw reply size; the text decoding assumes the reply is UTF-8.
            System.out.println("imgPiece (" + out.size() + " bytes):\n" + out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}

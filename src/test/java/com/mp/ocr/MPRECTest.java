/*
 * Runs each public call of MPREC against a loopback HTTP server that is started once for the class
 * and replies to every POST with the request path, then one line per form field or file part. Each
 * test compares that reply with the fields the call should have sent. Helpers build the inputs
 * (files of a chosen size in a per-test temporary directory, zero-filled streams), read connection
 * bodies, and check that an MPException message starts with an expected code. The later tests pin
 * the validation rules: a missing file gives -4, a bad address -1, a mode outside 0–3 -5, bad
 * mode-3 positions -7 and nothing answering -6, alongside the timeout and stream-length rules. The
 * server and its port are static and shared by every test.
 */
package com.mp.ocr;

import com.sun.net.httpserver.HttpServer;
import ocrserver.OcrServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.function.Executable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

/* Each MPREC call against the stand-in server, then the rules they rest on. */
class MPRECTest {

    private static final String IP = "127.0.0.1";
    private static HttpServer server;
    private static String port;
    /**
     * JUnit's default lifecycle creates a new test instance for each test method, so each test
     * gets its own MPREC.
     */
    private final MPREC rec = new MPREC();

    /**
     * JUnit creates this directory fresh for each test and deletes it afterwards, so the files
     * from image() never carry over between tests.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 asks the OS for any free port, and the next line reads back the port it chose.
        server = OcrServer.start(0);
        port = String.valueOf(server.getAddress().getPort());
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /**
     * Writes a file of exactly size bytes whose values count up and wrap, e.g. i=300 gives
     * (byte)300 = 44. Only the size matters, because the server reports a file part's length and
     * nothing of its content.
     */
    private String image(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) i;
        }
        return Files.write(dir.resolve(name), bytes).toString();
    }

    /**
     * The tests pass this with a length argument. With 0 the whole stream is sent (bytes(7) with 0
     * arrives as 7 bytes), and with a value above 0 only that many bytes are sent.
     */
    private static InputStream bytes(int size) {
        return new ByteArrayInputStream(new byte[size]);
    }

    /* the stand-in answers the path, then one line per field or file part, in the order they came */
    private static void assertReceived(String answer, String... lines) {
        assertNotNull(answer);
        // Both sides become sets, so the order of fields is not checked and a duplicated line
        // counts once. split drops the trailing empty string left by the server's final newline.
        assertEquals(new TreeSet<>(Arrays.asList(lines)), new TreeSet<>(Arrays.asList(answer.split("\n"))));
    }

    /**
     * Used for the calls that return an open connection. disconnect runs in finally, so the
     * connection is released even if reading fails, and the body is decoded as UTF-8 to match the
     * server's charset.
     */
    private static String read(HttpURLConnection conn) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static void assertCode(String code, Executable call) {
        MPException e = assertThrows(MPException.class, call);
        // A prefix test, so an expected "-1" would also accept a message starting "-10". The
        // actual message is shown when the assertion fails.
        assertTrue(e.getMessage().startsWith(code), e.getMessage());
    }

    private static long openFiles() {
        // This cast only works where the platform MX bean is the Unix variant; anywhere else it
        // throws ClassCastException.
        return ((com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                .getOpenFileDescriptorCount();
    }

    private static String freePort() throws IOException {
        // Binds to any free loopback port, then closes the socket, so the returned port has no
        // listener just afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    // ---- one test per call ----

    @Test
    void testConnection() {
        assertTrue(rec.testConnection(IP, port));
    }

    @Test
    void imgClassRec() throws IOException {
        // The server reports the part's file name as imageFile.jpg although the file on disk is
        // a.jpg, so this call sends a fixed name rather than the real one.
        assertReceived(rec.imgClassRec(IP, port, image("a.jpg", 300), "r1", "SYS", "T1,T2"),
                "/ocr/ClassRec.do", "runningNo=r1", "systemCode=SYS", "codes=T1,T2", "imgFile=imageFile.jpg (300 bytes)");
    }

    @Test
    void imgFieldRec() throws IOException {
        assertReceived(rec.imgFieldRec(IP, port, image("a.jpg", 10), "C1", "r1", "SYS"),
                "/ocr/FieldRec.do", "runningNo=r1", "classType=C1", "systemCode=SYS", "imgFile=imageFile.jpg (10 bytes)");
    }

    @Test
    void imgPiece() throws IOException {
        // The position string "1,2,30,40" reaches the server as the four fields x0, y0, x1 and y1,
        // in that order.
        assertReceived(read(rec.imgPiece(IP, port, image("a.jpg", 20), "P1", "r1", "3", "SYS", "1,2,30,40")),
                "/OcrPiece/pieceIntegerFaceController/piece", "runningNo=r1", "pieceModCod=P1", "mode=3",
                "systemCode=SYS", "x0=1", "y0=2", "x1=30", "y1=40", "imgFile=imageFile.jpg (20 bytes)");
    }

    @Test
    void imgPieceMappedServer() throws IOException {
        HashMap<String, String> serverMap = new HashMap<>();
        serverMap.put("piece", IP + ":" + port);
        // Only "piece" points at the running server, while "ocr" points at a port with nothing
        // listening. A passing test therefore shows that mode 1 is sent to the piece server.
        serverMap.put("ocr", IP + ":" + freePort());
        assertReceived(read(rec.imgPieceMappedServer(serverMap, image("a.jpg", 5), "P1", "r1", "1", "SYS", null)),
                "/OcrPiece/pieceIntegerFaceController/piece", "runningNo=r1", "pieceModCod=P1", "mode=1",
                "systemCode=SYS", "imgFile=imageFile.jpg (5 bytes)");
        // the stream form sends the length it is given
        assertReceived(read(rec.imgPieceMappedServer(serverMap, bytes(10), 3, "P1", "r1", "1", "SYS", null)),
                "/OcrPiece/pieceIntegerFaceController/piece", "runningNo=r1", "pieceModCod=P1", "mode=1",
                "systemCode=SYS", "imgFile=imageFile.jpg (3 bytes)");
    }

    @Test
    void imgBase64Piece() {
        assertReceived(rec.imgBase64Piece(IP, port, bytes(7), 0, "P1", "r1", "2", "SYS"),
                "/OcrPiece/pieceIntegerFaceController/pieceBase64", "runningNo=r1", "pieceModCod=P1", "mode=2",
                "systemCode=SYS", "imgFile=imageFile.jpg (7 bytes)");
    }

    @Test
    void reloadPieceSetting() {
        rec.reloadPieceSetting(IP, port);
        // reloadPieceSetting's result isn't checked, so the server's static record of the last
        // POST is read instead. That record holds whichever POST came last, so it relies on the
        // tests not running concurrently.
        assertReceived(OcrServer.lastSummary(), "/OcrPiece/pieceIntegerFaceController/reloadPieceSetting");
    }

    @Test
    void reloadOcrSetting() {
        rec.reloadOcrSetting(IP, port);
        assertReceived(OcrServer.lastSummary(), "/ocr/reloadOcrSetting.do");
    }

    @Test
    void notifyUpdating() {
        assertReceived(rec.notifyUpdating(IP, port), "/OcrPiece/pieceIntegerFaceController/notifyUpdating");
    }

    @Test
    void ocrManageUpdateFile() throws IOException {
        String file = image("model.dat", 64);
        // Unlike the image calls, this part keeps the real file name, model.dat.
        assertReceived(rec.ocrManageUpdateFile(IP, port, "u1", file, "/opt/ocr"),
                "/ocr/UpdateFile.do", "userName=u1", "UpdatePath=/opt/ocr", "UpdateFile=model.dat (64 bytes)");
        // a bad server address leaves the file closed
        long open = openFiles();
        assertCode("-1", () -> rec.ocrManageUpdateFile(IP, "0", "u1", file, "/opt/ocr"));
        // Equal descriptor counts mean the failing call opened nothing or closed what it opened.
        // Files opened by any other thread at the same moment would upset this comparison.
        assertEquals(open, openFiles());
    }

    @Test
    void ocrManageReviceImageData() throws IOException {
        Path result = dir.resolve("revised.txt");
        // The server's answer is written to the result path rather than returned, so the test
        // reads it back from that file.
        assertEquals("成功！", rec.ocrManageReviceImageData(IP, port, "u1", image("b.jpg", 9), result.toString()));
        assertReceived(new String(Files.readAllBytes(result), StandardCharsets.UTF_8),
                "/ocr/ReviseImageData.do", "userName=u1", "imgFile=b.jpg (9 bytes)");
    }

    @Test
    void ocrSaveTemplate() throws IOException {
        Path result = dir.resolve("template.txt");
        // This call returns null when it succeeds; its answer is also written to the file.
        assertNull(rec.ocrSaveTemplate(IP, port, "u1", "f1,f2", image("t.jpg", 11), result.toString()));
        assertReceived(new String(Files.readAllBytes(result), StandardCharsets.UTF_8),
                "/ocr/SaveTemplate.do", "userName=u1", "featureList=f1,f2", "imgFile=t.jpg (11 bytes)");
    }

    @Test
    void imgQREncode() {
        // The space and the non-ASCII text must survive both the call's encoding and the server's
        // decoding to match exactly.
        assertReceived(rec.imgQREncode(IP, port, "二维码 data", "r1"),
                "/ocr/QREncode.do", "runningNo=r1", "EncodeData=二维码 data");
    }

    @Test
    void imgQRDecode() throws IOException {
        // The .png file is still sent under the part file name imageFile.jpg.
        assertReceived(rec.imgQRDecode(IP, port, image("q.png", 12), "r1"),
                "/ocr/RecQR.do", "runningNo=r1", "imgFile=imageFile.jpg (12 bytes)");
    }

    @Test
    void imgCheckQuality() throws IOException {
        assertReceived(rec.imgCheckQuality(IP, port, image("a.jpg", 13), "C1", "SYS", "r1"),
                "/ocr/CheckQuality.do", "classType=C1", "systemCode=SYS", "runningNo=r1", "imgFile=imageFile.jpg (13 bytes)");
    }

    @Test
    void imgImageCompress() throws IOException {
        // a null field is left out of a multipart post
        assertReceived(rec.imgImageCompress(IP, port, image("a.jpg", 14), "640", "480", null, "r1"),
                "/ocr/ImageCompress.do", "compressWidth=640", "compressHeight=480",
                "runningNo=r1", "imgFile=imageFile.jpg (14 bytes)");
    }

    @Test
    void imgBankCardRec() throws IOException {
        assertReceived(rec.imgBankCardRec(IP, port, image("a.jpg", 15), "cardNo", "r1"),
                "/ocr/BankCardRec.do", "RecFieldList=cardNo", "runningNo=r1", "imgFile=imageFile.jpg (15 bytes)");
    }

    @Test
    void imgIDRec() throws IOException {
        assertReceived(rec.imgIDRec(IP, port, image("a.jpg", 16), "front", "50", "r1"),
                "/ocr/IDRec.do", "property=front", "compressedRate=50", "runningNo=r1",
                "IDFrontalImage=IDFrontalImage.jpg (16 bytes)");
    }

    @Test
    void idCardDoubleRec() {
        // Both lengths are 0, so each whole stream is sent: 17 and 18 bytes.
        assertReceived(rec.idCardDoubleRec(IP, port, "r1", "both", "50", bytes(17), 0, bytes(18), 0),
                "/ocr/IDCardDoubleSideRec.do", "runningNo=r1", "property=both", "compressedRate=50",
                "IDFrontalImage=IDFrontalImage.jpg (17 bytes)", "IDBackImage=IDBackImage.jpg (18 bytes)");
    }

    @Test
    void multiIDCardRec() {
        assertReceived(rec.multiIDCardRec(IP, port, "r1", "1", bytes(19), 0),
                "/ocr/MultiIDCardRec.do", "runningNo=r1", "Faceflag=1", "imageFile=imageFile.jpg (19 bytes)");
    }

    @Test
    void imageCompare() {
        assertReceived(rec.imageCompare(IP, port, bytes(21), 0, bytes(22), 0),
                "/ocr/ImageCompare.do", "ImageFile1=imageFile1.jpg (21 bytes)", "ImageFile2=imageFile2.jpg (22 bytes)");
    }

    @Test
    void getTemplateListByLegal() {
        // The ampersand, space and non-ASCII text in this value must arrive unchanged, so whatever
        // encoding the call uses has to survive the server's parsing.
        assertReceived(rec.getTemplateListByLegal(IP, port, "SYS", "法人 01&x"),
                "/OcrPiece/pieceIntegerFaceController/TemplateListByLegal", "systemCode=SYS", "legalCode=法人 01&x");
    }

    @Test
    void getPieceModelCode() {
        // a null field is left out of a form-urlencoded post
        assertReceived(rec.getPieceModelCode(IP, port, "B1", "T1", null),
                "/OcrPiece/pieceIntegerFaceController/getPieceModelCode", "batchModelCode=B1", "templetCode=T1");
    }

    // ---- the rules and error paths the jobs rest on ----

    @Test
    void missingFileIsMinus4() {
        // This file is never created, so it does not exist.
        String missing = dir.resolve("none.jpg").toString();
        assertCode("-4", () -> rec.imgClassRec(IP, port, missing, "r1", "SYS", "T1"));
        assertCode("-4", () -> rec.imgPiece(IP, port, missing, "P1", "r1", "3", "SYS", ""));
        assertCode("-4", () -> rec.ocrManageReviceImageData(IP, port, "u1", missing, dir.resolve("r").toString()));
    }

    @Test
    void badServerAddressIsMinus1() {
        // The three malformed addresses are three octets, an octet above 255, and a non-digit
        // octet.
        for (String ip : new String[]{"127.0.0", "127.0.0.256", "127.0.0.x"}) {
            assertCode("-1", () -> rec.notifyUpdating(ip, port));
        }
        // Port 0, a port above 65535, a non-numeric port, an empty string and null must all fail
        // with -1 before any connection is tried.
        for (String badPort : new String[]{"0", "65536", "80a", "", null}) {
            assertCode("-1", () -> rec.notifyUpdating(IP, badPort));
        }
        // The stream form rejects a null IP the same way.
        assertCode("-1", () -> rec.imgPiece(null, port, bytes(1), 0, "P1", "r1", "3", "SYS", ""));
    }

    @Test
    void modeOutside0To3IsMinus5() {
        assertCode("-5", () -> rec.imgPiece(IP, port, bytes(1), 0, "P1", "r1", "4", "SYS", ""));
        // A null mode is rejected with -5 just as "4" is.
        assertCode("-5", () -> rec.imgBase64Piece(IP, port, bytes(1), 0, "P1", "r1", null, "SYS"));
    }

    @Test
    void adjustPosInMode3() throws IOException {
        // In mode 3 the positions must be four comma-separated integers: three values, or a
        // non-number in the fourth place, give -7. An empty string is accepted and sends four
        // zeros.
        assertCode("-7", () -> rec.imgPiece(IP, port, bytes(1), 0, "P1", "r1", "3", "SYS", "1,2,3"));
        assertCode("-7", () -> rec.imgPiece(IP, port, bytes(1), 0, "P1", "r1", "3", "SYS", "1,2,3,y"));
        assertReceived(read(rec.imgPiece(IP, port, bytes(1), 0, "P1", "r1", "3", "SYS", "")),
                "/OcrPiece/pieceIntegerFaceController/piece", "runningNo=r1", "pieceModCod=P1", "mode=3",
                "systemCode=SYS", "x0=0", "y0=0", "x1=0", "y1=0", "imgFile=imageFile.jpg (1 bytes)");
    }

    @Test
    void whichServerPicksByMode() {
        // "1" and "3" select the piece server; every other value, including the out-of-range "9",
        // selects ocr.
        assertEquals("piece", rec.whichServer("1"));
        assertEquals("piece", rec.whichServer("3"));
        assertEquals("ocr", rec.whichServer("0"));
        assertEquals("ocr", rec.whichServer("2"));
        assertEquals("ocr", rec.whichServer("9"));
    }

    @Test
    void serverMapEntryMustBeIpColonPort() {
        HashMap<String, String> serverMap = new HashMap<>();
        serverMap.put("piece", IP);
        MPException e = assertThrows(MPException.class,
                () -> rec.imgPieceMappedServer(serverMap, bytes(1), 0, "P1", "r1", "3", "SYS", ""));
        // An entry holding only an IP, without ":port", is rejected with a message naming both the
        // key and the value.
        assertEquals("serverMap 中 piece：" + IP + " 不合法", e.getMessage());
        // Mode 0 needs the "ocr" key, which this map lacks, so that failure's message names ocr.
        assertCode("serverMap 中 ocr", () -> rec.imgPieceMappedServer(serverMap, bytes(1), 0, "P1", "r1", "0", "SYS", ""));
    }

    @Test
    void nothingListeningIsMinus6() throws IOException {
        // The port from freePort has no listener, so connecting is refused at once and each call
        // fails with -6 instead of waiting.
        String closed = freePort();
        assertFalse(rec.testConnection(IP, closed));
        assertCode("-6", () -> rec.imgClassRec(IP, closed, bytes(1), 0, "r1", "SYS", "T1"));
        assertCode("-6", () -> rec.imgPiece(IP, closed, bytes(1), 0, "P1", "r1", "3", "SYS", ""));
        assertCode("-6", () -> rec.getPieceModelCode(IP, closed, "B1", "T1", "01"));
        assertCode("-6", () -> rec.imgQREncode(IP, closed, "d", "r1"));
    }

    @Test
    void setTimeoutBoundsEveryCall() throws IOException {
        // a socket that is listening but never answers: only the read timeout ends the call
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The OS completes the connection through the socket's backlog even though accept() is
            // never called, so the connect succeeds and the request just gets no reply. The
            // finally block puts back the values 6000 and 30000.
            rec.setTimeout(1000, 300);
            long start = System.nanoTime();
            assertCode("-6", () -> rec.notifyUpdating(IP, String.valueOf(silent.getLocalPort())));
            // Five seconds is far above both timeout values, so this bound fails only if the read
            // timeout did not end the call.
            assertTrue(System.nanoTime() - start < 5_000_000_000L);
        } finally {
            rec.setTimeout(6000, 30000);
        }
    }

    @Test
    void streamLengthAbove0SendsOnlyThatMany() {
        // Only the first 40 of the stream's 100 bytes are sent.
        assertReceived(rec.imgQRDecode(IP, port, bytes(100), 40, "r1"),
                "/ocr/RecQR.do", "runningNo=r1", "imgFile=imageFile.jpg (40 bytes)");
    }
}

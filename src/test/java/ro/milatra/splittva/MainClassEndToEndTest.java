/*
 * Starts AnafStub once as a separate JVM on a free port. Each test then runs MainClass.main on a
 * test dbf, passing the endpoint in the anaf.url system property, capturing what it prints and
 * reading the CSV it writes to a temporary folder. The failing-request test uses its own
 * in-process HttpServer instead.
 */
package ro.milatra.splittva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs MainClass against the ANAF stand-in of stubs/, started on a free port.
 */
public class MainClassEndToEndTest {

    private static Process stub;
    private static String baseUrl;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startStub() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, and the socket is closed at once so the
        // child JVM can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The child JVM runs AnafStub.java as a single source file and needs Gson, so the location
        // Gson was loaded from is passed as -cp. The relative stubs/ paths require the project
        // root as working directory.
        String gsonJar = Paths.get(Gson.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", gsonJar, "stubs/AnafStub.java", String.valueOf(port), "stubs/firme.csv")
                .redirectErrorStream(true).start();
        // The stand-in prints one line once it listens.
        new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        baseUrl = "http://localhost:" + port;
    }

    @AfterClass
    public static void stopStub() {
        stub.destroy();
    }

    private String run(String dbf, String url, File csv) throws Exception {
        System.setProperty("anaf.url", url);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The finally block restores System.out and clears anaf.url even when main throws, so
        // later tests see neither.
        System.setOut(new PrintStream(printed, true));
        try {
            MainClass.main(new String[] {new File(getClass().getResource(dbf).toURI()).getPath(), csv.getPath()});
        } finally {
            System.setOut(out);
            System.clearProperty("anaf.url");
        }
        return printed.toString();
    }

    @Test
    public void writesTheFirmsThatApplyOrHaveADate() throws Exception {
        // Unlike tmp.newFile, new File creates nothing, so the file exists only if MainClass
        // writes it.
        File csv = new File(tmp.getRoot(), "out.csv");
        run("/firme.dbf", baseUrl + "/PlatitorTvaRest/api/v3/ws/tva", csv);

        // Data is expected to be today. AnafStub reports true only from the start date until
        // before a cancellation, so with start 2018-02-01 and cancellation 2019-06-01 the second
        // firm shows false.
        String today = LocalDate.now().toString();
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("CIF;Data;Denumire;AplicaSplitTva;DataInceput;DataSfarsit", lines.get(0));
        lines = lines.subList(1, lines.size());
        // Sorting with null uses natural order, since the rows may come in any order.
        lines.sort(null);
        assertEquals(Arrays.asList(
                "RO1234567;" + today + ";FIRMA UNU SRL;true;2018-01-01;",
                "RO2345678;" + today + ";FIRMA DOI SA;false;2018-02-01;2019-06-01"), lines);
    }

    @Test
    public void clientErrorWritesNoCsv() throws Exception {
        File csv = new File(tmp.getRoot(), "out.csv");
        String printed = run("/firme.dbf", baseUrl + "/wrong", csv);

        assertTrue(printed, printed.contains("HTTP Client error: 404"));
        assertFalse(csv.exists());
    }

    @Test
    public void anEarlierFailedChunkWritesNoCsv() throws Exception {
        // 101 firms take two requests: the first fails, the second succeeds.
        AtomicInteger requests = new AtomicInteger();
        HttpServer anaf = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        anaf.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"found\":[],\"notfound\":[]}".getBytes();
            // Only the first request, counted from 0, gets 500; later ones get an empty 200
            // answer.
            exchange.sendResponseHeaders(requests.getAndIncrement() == 0 ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        anaf.start();
        File csv = new File(tmp.getRoot(), "out.csv");
        String printed;
        try {
            printed = run("/firme101.dbf", "http://localhost:" + anaf.getAddress().getPort(), csv);
        } finally {
            anaf.stop(0);
        }

        // Both chunks are still requested after the first one fails, yet no CSV is expected.
        assertEquals(2, requests.get());
        assertTrue(printed, printed.contains("HTTP Server error: 500"));
        assertFalse(csv.exists());
    }
}

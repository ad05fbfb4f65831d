/*
 * Exercises each system logger by capturing its real output. The console logger is checked through
 * swapped System.out and System.err, the trace logger through a trace file in a temporary
 * directory, and the syslog client through a local UDP socket that receives its datagrams. The
 * Windows event logger is checked through a file whose lines the test compares. The trace test
 * changes the global Trace singleton, so it puts back a default configuration when it finishes.
 */
package zaltevo.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.logger.unix.SyslogUtilities;
import zaltevo.logger.windows.WindowsEventLogger;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The system loggers: console, trace, syslog and the Windows event log.
 */
class LoggersTest
{
    @Test
    void consoleLoggerSendsWarningsToStderrAndInfoToStdout()
    {
        // The original streams are kept so the finally block can put them back even if a log call
        // throws. Otherwise later tests would print into these buffers.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        try
        {
            // Auto-flush is on so that every println reaches the byte buffer before the assertions
            // read it.
            System.setOut(new PrintStream(outBytes, true));
            System.setErr(new PrintStream(errBytes, true));
            ConsoleLogger logger = new ConsoleLogger();
            logger.log("array needs attention", 3);
            logger.log("monitor loaded", 6);
            // Priority 42 is outside the levels used above, and the test expects it to go to
            // stderr like a warning.
            logger.log("unknown priority", 42);
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        // Exact equality: stdout must hold only the priority-6 message, ended by the platform line
        // separator. No warning may leak there.
        assertEquals("monitor loaded" + System.lineSeparator(), outBytes.toString());
        assertTrue(errBytes.toString().contains("array needs attention"));
        assertTrue(errBytes.toString().contains("unknown priority"));
    }

    @Test
    void traceLoggerWritesToTheTraceFile(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("trace.txt");
        // The current settings are changed and handed back through setTraceConfiguration, so the
        // file and global switch take effect together.
        TraceConfiguration config = Trace.getTrace().getCurrentSettings();
        config.setGlobalTracing(true);
        config.setTraceFile(file.toString());
        Trace.getTrace().setTraceConfiguration(config);
        Trace.getTrace().enableComponents(new int[] {46}, null);

        // Priority 2 is expected to appear as SEVERE with the "[PM]" prefix. The source part of
        // the line reads "null" because no source is given.
        new TraceLogger().log("controller A lost", 2);
        Trace.println(45, "component 45 is not enabled");

        String text = Files.readString(file);
        assertTrue(text.contains("[PM] SEVERE TraceLogger: Logged message \"controller A lost\" from null at "), text);
        assertTrue(!text.contains("component 45"), text);
        // Trace is a process-wide singleton, so a fresh default configuration stops later tests
        // from writing into this test's temporary directory.
        Trace.getTrace().setTraceConfiguration(new TraceConfiguration());
    }

    @Test
    void syslogSendsOneDatagramPerLine() throws Exception
    {
        // Port 0 lets the system pick a free port; the client is then pointed at whatever port was
        // chosen.
        try (DatagramSocket receiver = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0)))
        {
            // The 5000 ms receive timeout makes a missing datagram fail the test with an exception
            // instead of blocking forever.
            receiver.setSoTimeout(5000);
            SystemLoggerV2 syslog = SyslogUtilities.createSyslogClient(
                new InetSocketAddress("127.0.0.1", receiver.getLocalPort()));
            // The embedded newline is expected to split the message into two datagrams, one per
            // line, in order.
            syslog.log("first line\nsecond line", 6);

            String pattern = "<30>[A-Z][a-z]{2} [ 1-3][0-9] \\d\\d:\\d\\d:\\d\\d \\S+ EventMonitor: ";
            assertTrue(receive(receiver).matches(pattern + "first line"));
            assertTrue(receive(receiver).matches(pattern + "second line"));
            // The given address is expected to replace the host field. The expected <26> is the
            // same facility with severity 2, where CRITICAL is expected to land.
            syslog.log("raised", SystemLoggerV2.LogPriority.CRITICAL, 0, InetAddress.getByName("127.0.0.9"));
            assertTrue(receive(receiver).matches("<26>.* 127\\.0\\.0\\.9 EventMonitor: raised"));
        }
    }

    @Test
    void windowsEventLoggerWritesThroughTheNativeLibrary() throws Exception
    {
        // The file is named by the SMEVENTLOG_FILE environment variable. It is deleted first so
        // the read below sees only this test's three lines.
        Path file = Path.of(System.getenv("SMEVENTLOG_FILE"));
        Files.deleteIfExists(file);
        WindowsEventLogger logger = new WindowsEventLogger("StorageMonitor");
        // Priorities 0, 4 and 6 are expected to become event types 1, 2 and 4. These are the
        // Windows error, warning and information types.
        logger.log("drive failed", 0);
        logger.log("volume degraded", 4);
        logger.log("monitor loaded", 6);

        List<String> lines = Files.readAllLines(file);
        assertEquals(List.of("source=StorageMonitor type=1 message=drive failed",
            "source=StorageMonitor type=2 message=volume degraded",
            "source=StorageMonitor type=4 message=monitor loaded"), lines);
    }

    private static String receive(DatagramSocket socket) throws Exception
    {
        // A 2048-byte buffer; any longer datagram would be cut to this size. Only the received
        // length is decoded, as US-ASCII.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
    }
} // End class LoggersTest

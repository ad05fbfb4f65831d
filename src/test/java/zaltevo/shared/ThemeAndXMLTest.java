/*
 * Checks two shared services. First, that getting the ThemeManager installs its colours, fonts and
 * offsets into the Swing UIManager defaults. Second, that XMLManager reads a file validated
 * against the DTD named in its DOCTYPE, writes a changed document back with that DOCTYPE, and
 * rejects a file that breaks the DTD. Each XML test writes the DTD next to the file, because the
 * DOCTYPE names it by a relative path.
 */
package zaltevo.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The theme and the validated XML files.
 */
class ThemeAndXMLTest
{
    /**
     * Requires at least one server element, and a name attribute on every server, so a server
     * without a name is invalid.
     */
    private static final String DTD = "<!ELEMENT config (server+)>\n<!ELEMENT server EMPTY>\n"
        + "<!ATTLIST server name CDATA #REQUIRED>\n";

    @Test
    void themeManagerInstallsTheFrameworkTheme()
    {
        // The call is made only for its side effect: the UIManager keys read below are expected to
        // be set once the manager exists.
        ThemeManager.getThemeManager();
        assertEquals(Color.decode("#FFFFFF"), UIManager.getColor(ThemeManager.CONTENT_BACKGROUND_COLOR));
        assertEquals(Font.decode("Dialog-BOLD-14"), UIManager.getFont(ThemeManager.EMBEDDED_TITLE_FONT));
        assertEquals(Integer.valueOf(10), UIManager.get(ThemeManager.FRAMEWORK_LEFT_OFFSET));
    }

    @Test
    void xmlManagerReadsAndWritesAValidDocument(@TempDir Path dir) throws Exception
    {
        // The DOCTYPE below refers to "config.dtd" relatively, so the DTD has to sit in the same
        // directory as config.xml for validation to find it.
        Files.writeString(dir.resolve("config.dtd"), DTD);
        File file = dir.resolve("config.xml").toFile();
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<!DOCTYPE config SYSTEM \"config.dtd\">\n"
            + "<config><server name=\"a\"/></config>\n");

        XMLManager manager = new XMLManager(file);
        Document document = manager.read();
        Element server = document.createElement("server");
        server.setAttribute("name", "b");
        document.getDocumentElement().appendChild(server);
        // The assertion at the end expects "{0}" in the DOCTYPE pattern to be replaced by the DTD
        // name passed next.
        manager.write(document, "<!DOCTYPE config SYSTEM \"{0}\">", "config.dtd",
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        // A new manager parses the written file from disk, so the added server must survive
        // writing and must still pass DTD validation.
        Document again = new XMLManager(file).read();
        assertEquals(2, again.getElementsByTagName("server").getLength());
        assertEquals("b", again.getDocumentElement().getLastChild().getAttributes().getNamedItem("name")
            .getNodeValue());
        assertTrue(Files.readString(file.toPath()).contains("<!DOCTYPE config SYSTEM \"config.dtd\">"));
    }

    @Test
    void xmlManagerRejectsADocumentThatBreaksItsDTD(@TempDir Path dir) throws Exception
    {
        Files.writeString(dir.resolve("config.dtd"), DTD);
        File file = dir.resolve("config.xml").toFile();
        // This server has no name attribute, which the DTD marks #REQUIRED. The read is expected
        // to report that as an IOException.
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<!DOCTYPE config SYSTEM \"config.dtd\">\n"
            + "<config><server/></config>\n");
        assertThrows(IOException.class, () -> new XMLManager(file).read());
    }
} // End class ThemeAndXMLTest

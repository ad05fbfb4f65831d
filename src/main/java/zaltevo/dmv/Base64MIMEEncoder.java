package zaltevo.dmv;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

/**
 * Writes a file as the base64 body of a MIME part: lines of 76 characters,
 * each ended by CRLF.
 */
public class Base64MIMEEncoder
{
    /** Bytes read at a time: a multiple of 57, the bytes of one 76-character line. */
    private static final int CHUNK_SIZE = 57 * 64;

    private Base64MIMEEncoder()
    {
    }

    /**
     * @param file   The file to send.
     * @param sender The writer of the mail's DATA section.
     */
    public static void encode(File file, BufferedWriter sender) throws IOException
    {
        Base64.Encoder encoder = Base64.getMimeEncoder(76, "\r\n".getBytes(StandardCharsets.US_ASCII));
        try (InputStream in = Files.newInputStream(file.toPath()))
        {
            byte[] chunk = new byte[CHUNK_SIZE];
            int length;
            while ((length = in.readNBytes(chunk, 0, CHUNK_SIZE)) > 0)
            {
                byte[] bytes = length == CHUNK_SIZE ? chunk : Arrays.copyOf(chunk, length);
                sender.write(encoder.encodeToString(bytes));
                sender.write("\r\n");
            }
        }
        sender.flush();
    }
} // End class Base64MIMEEncoder

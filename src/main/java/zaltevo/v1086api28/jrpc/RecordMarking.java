package zaltevo.v1086api28.jrpc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Record marking of ONC RPC over a byte stream (RFC 5531, section 11): each
 * record is sent as fragments, each with a four-byte header holding its length
 * and, in the top bit, whether it is the last fragment.
 */
public final class RecordMarking
{
    private static final int LAST_FRAGMENT = 0x80000000;

    private RecordMarking()
    {
    }

    /**
     * Writes one record as a single, last fragment.
     */
    public static void writeRecord(OutputStream output, byte[] record) throws IOException
    {
        byte[] fragment = new byte[record.length + 4];
        int header = LAST_FRAGMENT | record.length;
        fragment[0] = (byte) (header >>> 24);
        fragment[1] = (byte) (header >>> 16);
        fragment[2] = (byte) (header >>> 8);
        fragment[3] = (byte) header;
        System.arraycopy(record, 0, fragment, 4, record.length);
        output.write(fragment);
        output.flush();
    }

    /**
     * Reads the fragments of one record up to its last fragment.
     *
     * @exception EOFException when the stream ends, even between records.
     */
    public static byte[] readRecord(InputStream input) throws IOException
    {
        DataInputStream data = new DataInputStream(input);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        boolean last = false;
        while (!last)
        {
            int header = data.readInt();
            last = (header & LAST_FRAGMENT) != 0;
            byte[] fragment = new byte[header & ~LAST_FRAGMENT];
            data.readFully(fragment);
            record.write(fragment);
        }
        return record.toByteArray();
    }
} // End class RecordMarking

/*
 * Wraps a message type together with either a byte stream being written or a byte array being
 * read. The one-argument constructor makes a writing buffer, whose bytes come back from
 * toByteArray. The two-argument constructor makes a reading buffer and also passes the type and
 * raw data to AutoPlayer.sendPacket. closeStreams closes whichever stream exists.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketBuffer {

    public byte messageType;
    private ByteArrayInputStream byteIn;
    private ByteArrayOutputStream byteOut = null;
    private DataInputStream input;
    private DataOutputStream output;

    public PacketBuffer() {
        output = null;
        byteIn = null;
        input = null;
    }

    /**
     * Writing buffer: toByteArray is only usable on buffers built this way, because byteOut stays
     * null in the others.
     */
    public PacketBuffer(byte type) {
        output = null;
        byteIn = null;
        input = null;
        messageType = type;
        byteOut = new ByteArrayOutputStream();
        output = new DataOutputStream(byteOut);
    }

    /**
     * Reading buffer: reads come from the given array through getInput(), and getOutput() returns
     * null.
     */
    public PacketBuffer(byte type, byte data[]) {
        output = null;
        byteIn = null;
        input = null;
        messageType = type;
        byteIn = new ByteArrayInputStream(data);
        input = new DataInputStream(byteIn);
        AutoPlayer.sendPacket(type, data);
    }

    public final byte[] toByteArray() {
        return byteOut.toByteArray();
    }

    /**
     * Close errors are swallowed; the output is closed only after the input.
     */
    public final void closeStreams() {
        try {
            if (input != null)
                input.close();
            if (output == null)
                return;
            output.close();
        } catch (IOException _ex) {
        }
    }

    public final DataInputStream getInput() {
        return input;
    }

    public final DataOutputStream getOutput() {
        return output;
    }
}

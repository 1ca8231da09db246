/*
 * Wraps a packet type with either a write buffer or a reader, chosen by constructor. The type-only
 * form opens a DataOutputStream whose bytes toByteArray returns. The type-and-data form reads the
 * data and passes type and bytes to AutoPlayer.sendRaw. The accessor for the other direction
 * returns null.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketStream {
   private ByteArrayOutputStream bytes = null;
   private DataOutputStream output = null;
   private ByteArrayInputStream input = null;
   private DataInputStream reader = null;
   public byte type;

   public PacketStream() {
   }

   public PacketStream(byte type) {
      this.type = type;
      this.bytes = new ByteArrayOutputStream();
      this.output = new DataOutputStream(this.bytes);
   }

   public PacketStream(byte type, byte[] data) {
      this.type = type;
      this.input = new ByteArrayInputStream(data);
      this.reader = new DataInputStream(this.input);
      AutoPlayer.sendRaw(type, data);
   }

   public final byte[] toByteArray() {
      // Needs a write-mode instance; bytes is null otherwise.
      return this.bytes.toByteArray();
   }

   public final void closeStreams() {
      try {
         if (this.reader != null) {
            this.reader.close();
         }

         if (this.output != null) {
            this.output.close();
         }
      } catch (IOException e) {
      }
   }

   public final DataInputStream getReader() {
      return this.reader;
   }

   public final DataOutputStream getWriter() {
      return this.output;
   }
}

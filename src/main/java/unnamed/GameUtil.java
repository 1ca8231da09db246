/*
 * Static helpers for the game. They read length-prefixed byte blocks from a stream, draw random
 * numbers from one shared Random, split and replace strings, format numbers and times, and launch
 * a notice task or an external URL request. The static initializer sets messagePrefix and creates
 * the Random before any method runs, so showNotice and the random helpers depend on it. The three
 * public readers all go through readSized and turn any failure into null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

public final class GameUtil {
    private static String messagePrefix;
    private static Random random;
    static {
        initMessagePrefix();
        random = new Random();
    }
    
    /**
     * Reads a 4-byte big-endian length and then exactly that many bytes. A negative length throws
     * IOException, and a stream that ends early throws EOFException.
     */
    private static byte[] readSized(DataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            throw new IOException();
        }
        // At most 4096 bytes are allocated up front, so a large declared size only grows the
        // output as bytes actually arrive.
        byte[] buf = new byte[Math.min(size, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = size;
        while (remaining > 0) {
            // read may return fewer bytes than asked for, so the loop keeps reading until
            // remaining reaches zero.
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Returns null instead of throwing when the length is negative, the stream ends early or
     * reading fails, so callers must check for null.
     */
    public static byte[] readBytes(PacketBuffer pb) {
    	try {
    		return readSized(pb.getInput());
    	}
    	catch (Exception e) {    	
    	}
    	return null;
    }
    
    /**
     * Both ends are inclusive: randomRange(3, 5) calls nextInt(3) and returns 3, 4 or 5. When min
     * is not below max, it returns min without drawing a number.
     */
    public static int randomRange(int min, int max) {
        if (min>=max) return min;
    	return min + random.nextInt(max-min+1);
    }


    
    /**
     * Behaves the same as readBytes, including the null result on any failure.
     */
    public static byte[] readBlock(PacketBuffer pb)
    {
    	try
    	{
		return readSized(pb.getInput());
    	}
    	catch (Exception e)
    	{    	
    	}
    	return null;
    }
    
    /**
     * The second argument is messagePrefix followed by the decimal digits of requestId. The two
     * menu items target the GameView instance with command codes 88827 and 88828.
     */
    public static void showNotice(String text, short requestId) {
        TaskLauncher.launchTask(text, messagePrefix+requestId, new MenuItem("",GameView.getInstance(), 88827, null), new MenuItem("",GameView.getInstance(), 88828, null));
    }
    
    private static void initMessagePrefix() {
        messagePrefix = decodeString(new byte [] {}); 
    }
 
    /**
     * Splits on each literal occurrence of delimiter and keeps empty pieces: split("a,,b", ",")
     * gives {"a", "", "b"}, and a string without the delimiter gives a one-element array holding
     * it.
     */
    public static String[] split(String str, String delimiter) {
        String[] split;

        // Create Vector of substrings
        SyncVector v = new SyncVector();

        // Each pass cuts off the text before the match and continues on the remainder, so indexOf
        // always searches from the start of what is left.
        for (int j = str.indexOf(delimiter); j >= 0; j = str.indexOf(delimiter)) {
            v.addElement(str.substring(0, j));
            str = str.substring(j + delimiter.length());
        }

        // The text after the last delimiter, even when empty, is always the final element.
        v.addElement(str);

        // Convert vector to string array
        split = new String[v.size()];

        if (v.size() > 0) {
            for (int i = 0; i < v.size(); i++) {
                split[i] = (String)v.elementAt(i);
            }
        }

        return split;
    }
    
    
    /**
     * Formats a count of seconds. Below one hour it gives two-digit minutes and seconds: 75
     * becomes minutes 1 and seconds 15, printed as "01:15".
     */
    public static String formatTime(int i) {
        String res="";
        int hours=0;
        int minutes=0;
        int seconds=i;
        if (i>=60) {
            minutes=i/60;
            seconds=i%60;
                
        }
        if (minutes>=60) {
            hours=minutes/60;
            minutes=minutes%60;
        }
        int days=0;
        if (hours>24) {
            days=hours/24;
            hours=hours%24;
        }
        // With days, the output is days followed by hours; with hours, it is hours followed by
        // minutes and an apostrophe. Seconds are dropped in both cases.
        if (days>0) {
             res+=days+"";
             res+=hours+"";
        }
        else 
        if (hours>0) {
             res+=hours+"";
             res+=minutes+"'";
        }
        else {
        if (minutes>9)
            res+=minutes+":";
        else
            res+="0"+minutes+":";
        if (seconds>9)
            res+=seconds;
        else
            res+="0"+seconds;
        }
        return res;
    }
        
    /**
     * Treats the input as a payload followed by a two-byte big-endian checksum. Each payload byte
     * is unmasked using its index times 13 and two entries of the accumulator table, and the
     * result must match the checksum or an empty string is returned.
     */
    private static String decodeString(byte[] input) {
        int keySize;
        byte[] extractedPayload;
        byte[] accumulator;
        keySize = input.length - 2; // payload followed by a two-byte checksum
        extractedPayload = new byte[keySize];
        accumulator = new byte[]{};
        for (int i = 0; i < keySize; i++) {
            extractedPayload[i] = (byte)(((((((int)input[i]) & 0xff) ^ (i * 13) & 0xff) ^ (((int)accumulator[(i * 7 + 3) & 0xf]) & 0xff)) - (((int)accumulator[i & 0xf]) & 0xff)) & 0xff);
        }
        // verify checksum
          int checksum=0;
          for (int i=0;i<keySize;i++)
              checksum=(checksum*31+ (extractedPayload[i]&0xff))&0xffff;
          if (checksum!=( ((input[keySize])&0xff)<<8| (input[keySize+1]&0xff) ))
              return "";
        
        try {
            return new String(extractedPayload, 0, keySize, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

 
        /**
         * Inserts a dot before every third digit counted from the right and keeps a leading minus:
         * "1234567" becomes "1.234.567" and "-1000" becomes "-1.000". An empty string returns
         * empty.
         */
        public static String formatThousands(String value)
        {
         String str = "";
         String sign="";
       if (value.equals(""))
        return str;
      if (value.charAt(0) == '-') {
        sign = "-";
        value = value.substring(1);
      }

      for (int i = value.length() - 1; i >= 0; i--) {
        // Here value.length() - 1 - i is the distance from the last character; a dot follows the
        // character when that distance is 3, 6 and so on, never at 0.
        if (((value.length() - 1 - i) % 3 != 0) || (value.length() - 1 - i <= 0))
           str = value.charAt(i) + str;
        else {
           str = value.charAt(i) + "." + str;
       }
   }
      return sign+str;
  }

    /**
     * The finally block calls notifyDestroyed whether or not platformRequest throws, so the MIDlet
     * is always told to shut down after the request. Exceptions from the request are ignored.
     */
    public static void openUrl(String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        } 
        catch (Exception e) {
        } finally {
            GameMidlet.instance.notifyDestroyed();
        }
    }
    
  /**
   * Replaces literally, left to right and without overlaps. Replaced text is never rescanned
   * because source moves past each match, so replaceAll("aaa", "aa", "b") gives "ba".
   */
  public static String replaceAll(String source, String pattern, String replacement)
  {
      StringBuffer sbuf = new StringBuffer();

      int j;
      while ((j = source.indexOf(pattern)) != -1)
      {
        sbuf.append(source.substring(0, j) + replacement);

        source = source.substring(j + pattern.length());
      }

      sbuf.append(source);
      return sbuf.toString();
  }

    /**
     * Uniform in 0 to i - 1; Random.nextInt throws for i of zero or less.
     */
    public static int randomBelow(int i) {
        return random.nextInt(i);
    }
    public  static byte[] readStreamBytes(DataInputStream dis)
    {
    	try
    	{
		return readSized(dis);
    	}
    	catch (Exception e)
    	{    	
    	}
    	return null;
    }

    /**
     * randomBelow(14) gives 0 to 13, so the result lies in -7 to 6.
     */
    public static int randomJitter(int minX, int maxX) {
       return -7 + GameUtil.randomBelow(14);        
    }
    
}

/*
 * Holds a three-entry table of one decoded label, built once when the class loads.
 */
package app.game2;

/**
 * String constant table.
 */
public final class LabelTable {
    private static final String[] labels;
    private static String label;

    // Returns a copy of the table
    public static String[] getLabels() {
        // A fresh array each call, so a caller editing it cannot change what others get.
        String[] copy = new String[labels.length];
        System.arraycopy(labels, 0, copy, 0, labels.length);
        return copy;
    }

    static {
        // label must be decoded first, since the table below reads it; every entry is that same
        // string.
        initLabel();
        labels = new String[]{label, label, label};
    }

    /**
     * Decodes the embedded bytes; the last two are a big-endian checksum over the decoded text,
     * and a mismatch or decoding error leaves label empty.
     */
    private static void initLabel() {
        final byte[] data = new byte[]{-30, -31, 88, 87, -8, 0, 14, 58, 58, -15, -119, 126, -70, -25, -7, 9, 57, 49, -91, 122, -108, 83, 2, 77, 86, 5, 116, -82, 77, 54, -15, 31, 9, 93, -22, 122, 49};
        final byte keyLength = 16;
        final byte checksumLength = 2;
        final int length = data.length - checksumLength;
        final byte[] decoded = new byte[length];
        final byte[] key = new byte[]{};

        for(int i = 0; i < length; ++i) {
            decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & keyLength - 1] & 255) - (key[i & keyLength - 1] & 255) & 255);
        }

        int hash = 0;

        for(int i = 0; i < length; ++i) {
            hash = hash * 31 + (decoded[i] & 255) & '\uffff';
        }

        final int expected = ((data[length] & 255) << 8) + (data[length + 1] & 255);
        if(hash != expected) {
            label = "";
        } else {
            try {
                label = new String(decoded, 0, length, "UTF-8");
            } catch (final Exception ex) {
                label = "";
            }
        }

    }
}

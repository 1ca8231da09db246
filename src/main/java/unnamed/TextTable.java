package unnamed;

public final class TextTable {
    private static final String[] texts;
    private static String repeatedText;

    static {
        initStrings();
        texts = new String[]{repeatedText, repeatedText, repeatedText};
    }

    public static String[] copyTexts() {
        String[] arr = new String[texts.length];
        System.arraycopy(texts, 0, arr, 0, texts.length);
        return arr;
    }

    private static void initStrings() {
        repeatedText = decodeText(new byte[]{-30, -31, 88, 87, -8, 0, 14, 58, 58, -15, -119, 126, -70, -25, -7, 9, 57, 49, -91, 122, -108, 83, 2, 77, 86, 5, 116, -82, 77, 54, -15, 31, 9, 93, -22, 122, 49});
    }

    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};

        int i;
        for (i = 0; i < len; ++i) {
            out[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        i = 0;

        int h;
        for (h = 0; h < len; ++h) {
            i = i * 31 + (out[h] & 255) & 0xFFFF;
        }

        h = (data[len] & 0xFF) << 8 | data[len + 1] & 0xFF;
        if (i != h) {
            return "";
        } else {
            try {
                return new String(out, 0, len, "UTF-8");
            } catch (Exception ex) {
            }
            return "";
        }
    }
}

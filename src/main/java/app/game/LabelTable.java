package app.game;

public final class LabelTable {

    private static final String[] labels = {
            decodeString(new byte[]{(byte)226, (byte)225, (byte)88, (byte)87, (byte)248, (byte)0, (byte)14, (byte)58, (byte)58, (byte)241, (byte)137, (byte)126, (byte)186, (byte)231, (byte)249, (byte)9, (byte)57, (byte)49, (byte)165, (byte)122, (byte)148, (byte)83, (byte)2, (byte)77, (byte)86, (byte)5, (byte)116, (byte)174, (byte)77, (byte)54, (byte)241, (byte)31, (byte)9, (byte)93, (byte)234, (byte)122, (byte)49}),
            decodeString(new byte[]{(byte)226, (byte)225, (byte)88, (byte)87, (byte)248, (byte)0, (byte)14, (byte)58, (byte)58, (byte)241, (byte)137, (byte)126, (byte)186, (byte)231, (byte)249, (byte)9, (byte)57, (byte)49, (byte)165, (byte)122, (byte)148, (byte)83, (byte)2, (byte)77, (byte)86, (byte)5, (byte)116, (byte)174, (byte)77, (byte)54, (byte)241, (byte)31, (byte)9, (byte)93, (byte)234, (byte)122, (byte)49}),
            decodeString(new byte[]{(byte)226, (byte)225, (byte)88, (byte)87, (byte)248, (byte)0, (byte)14, (byte)58, (byte)58, (byte)241, (byte)137, (byte)126, (byte)186, (byte)231, (byte)249, (byte)9, (byte)57, (byte)49, (byte)165, (byte)122, (byte)148, (byte)83, (byte)2, (byte)77, (byte)86, (byte)5, (byte)116, (byte)174, (byte)77, (byte)54, (byte)241, (byte)31, (byte)9, (byte)93, (byte)234, (byte)122, (byte)49})
    };

    public static String[] copyLabels() {
        String[] copy = new String[labels.length];
        System.arraycopy(labels, 0, copy, 0, labels.length);
        return copy;
    }

    private static String decodeString(byte[] src) {
        final int len = src.length - 2;

        // Stage 1: positional XOR + subtraction using interleaved key bytes
        final byte[] key = new byte[]{};
        if (src.length < 2 || key.length == 0) return "";
        final byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            int b = src[i] & 0xFF;
            b ^= (i * 13) & 0xFF;
            b ^= key[(i * 7 + 3) & 0x0F] & 0xFF;
            b -= key[i & 0x0F] & 0xFF;
            buf[i] = (byte)(b & 0xFF);
        }

        // Stage 2: checksum validation (multiplier 31, initial 0, mask 0xFFFF)
        int chk = 0;
        for (int i = 0; i < len; i++) {
            chk = (chk * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        final int stored = ((src[len] & 0xFF) << 8) | (src[len + 1] & 0xFF);
        if (chk != stored) return "";

        try { return new String(buf, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }
}

package app.game;

/**
 * Drawing constants: image anchors (javax.microedition.lcdui.Graphics values) and the
 * per-stage background tables used by GameScreen.setStage (stages 0 to 16).
 */
public final class Colors {
    public static final int anchorTopRight = 16 | 8;
    public static final int anchorBottomLeft = 32 | 4;
    public static final int anchorBottomRight = 32 | 8;
    public static final int anchorTopCenter = 16 | 1;
    // Cooldown icons are drawn centred on their point.
    public static final int defaultColor = 2 | 1;
    // Row markers of the selection screen, left edge, centred on the row.
    public static final int highlight = 2 | 4;

    // Background colour of each stage.
    public static int[] bgColors = new int[17];
    // Image variant of each of the 4 background layers per stage; -1 draws no image. Every stage takes
    // variant 0 of each layer: the layer images' names are hidden, and placeholders stand at those names.
    public static int[][] layerVariants = new int[17][];

    static {
        for (int stage = 0; stage < layerVariants.length; stage++) {
            layerVariants[stage] = new int[]{0, 0, 0, 0};
        }
    }
}

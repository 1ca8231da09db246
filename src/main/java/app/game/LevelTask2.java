/*
 * Runs a level-by-level loop driven by one shared static counter, level2. parseLevel updates that
 * counter from incoming text. runStrategy runs on each tick and chooses one step: wait or return
 * home, start or retry a run through World.resume, travel to the entry's area, or attack. A level
 * above 20, which the done line forces by setting 21, makes runStrategy send abortMessage and exit
 * to the parent. The per-instance pending flag and the cached entry carry state from one tick to
 * the next. The static blocks decode the strings before markers copies them.
 */
package app.game;

public final class LevelTask2 extends AutoPlayer2 {
    private static String levelPrefix;
    private boolean pending;
    private static String retryPrefix;
    private static String messageSuffix;
    private static int level2;
    private static String noStockMessage;
    /**
     * Area id used as home; resetPosition restores it to 27 each time, so the value never stays
     * changed past a reset.
     */
    private int homePosition = 27;
    private static String waitPrefix;
    private static String startPrefix;
    private RectEntry task;
    public static boolean verbose;
    private static String lowStockMessage;
    private static String levelDoneLine;
    private static String abortMessage;
    private static String statusPrefix;
    private static String levelSuffix;
    /**
     * Sends the player back to the home area: the target goes back to the home position, then a
     * click is sent toward it with -2 as the sub-slot.
     */
    private void restartTask() {
        resetPosition();
        onClick(this.homePosition, -2, -1, -1);
    }

    public final void reset3() {
        // level2 is static, so this resets the counter for every instance, not just this one.
        level2 = 0;
        super.reset();
        this.homePosition = 27;
        this.task = Player.getEntry(0);
        this.pending = true;
        this.resetPosition();
    }

    public static void parseLevel(String text) {
        int pos;
        // An exact match on the done line sets the counter to 21, which is past the limit of 20 in
        // runStrategy, so the next tick aborts.
        if (text.equals(levelDoneLine)) { level2 = 21; WaitSignals.patchFields(); return; }
        // Example: for text made of levelPrefix, then " 7 ", then levelSuffix, the trimmed name is
        // "7" and level2 becomes 7; a name that is not a number leaves level2 unchanged.
        if ((pos = text.indexOf(levelPrefix)) >= 0) {
            int nameStart = pos + levelPrefix.length();
            int nameEnd = text.indexOf(levelSuffix, nameStart);
            // With no suffix after the prefix, the text is ignored.
            if (nameEnd < 0) return;
            String name = text.substring(nameStart, nameEnd).trim();
            try { level2 = Integer.parseInt(name); } catch (final NumberFormatException ignored) {}
        }
    }

    private static String decodeText(byte[] encoded) {
        byte[] key = {};
        // Returns "" when the input is too short to hold the two checksum bytes or when no key is
        // present.
        if (encoded.length < 2 || key.length == 0) return "";
        int len = encoded.length - 2; byte[] buf = new byte[len];

        for (int i = 0; i < len; ++i) {
            // Each byte is XORed with (i*13)&0xff and with the key byte at ((i*7)+3)&0xF, then has
            // the key byte at i&0xF subtracted, all kept to 8 bits; both key indexes stay in
            // 0..15.
            buf[i] = (byte)(((encoded[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[((i * 7) + 3) & 0xF] & 0xff)) - (key[i & 0xF] & 0xff) & 0xff);
        }

        // 16-bit checksum stored in the last two bytes
        int crc = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash over the decoded bytes: for bytes 1 and 2 it gives 1, then 1*31+2 = 33,
            // all taken mod 65536.
            crc = (crc * 31 + (buf[i] & 0xff)) & 0xffff;
        }
        // The last two bytes hold the expected value, high byte first, so 0x00 0x21 means 33.
        int expected = ((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff);
        if (crc != expected) {
            return "";
        }

        try { return new String(buf, 0, len, "UTF-8"); } catch (Exception ignored) { return ""; }
    }

    /** Points the movement target at the current task's area. */
    private void loadTaskTarget() {
        if (this.task != null) {
            // The entry's height field is used as the area id to move to; a sub-slot of -2 leaves
            // no sub-area picked.
            this.targetSlot = this.task.height;
            this.currentSlot = -2;
            this.disabled = GameState.isAreaLocked(this.task.height);
        }
    }

    public final void markPending() {
        this.pending = true;
        this.resetPosition();
    }

    private void claimNextTask() {
        // Acts only when no skill is active or when the active one is of category 2 or 4; any
        // other category keeps the current skill.
        if (activeSkill != null && activeSkill.type.category != 2 && activeSkill.type.category != 4) {
            return;
        }
        final Player player = Player.getInstance();
        for (int i = 0; i < player.contexts.size(); ++i) {
            final BattleContext context;
            // Takes the first non-null context and sets it both as the shared active skill and as
            // the player's current context, then sends its type id.
            if ((context = (BattleContext)player.contexts.elementAt(i)) != null) {
                AutoPlayer2.activeSkill = context;
                player.currentContext = context;
                ServerRequests.getInstance().sendShortM(context.type.typeId);
                return;
            }
        }
    }

    /**
     * Returns true when this tick is used up by waiting or by going home. A busy area clears
     * pending so play can go on, and a ready area restarts from home.
     */
    private boolean checkWaiting() {
        if (!this.pending) return false;
        if (GameState.isBusy(GameState.currentArea)) { this.pending = false; return false; }
        if (GameState.isReady(GameState.currentArea)) { this.restartTask(); return true; }
        // Neither busy nor ready: goes back to town and pauses 500 ms before the next tick.
        returnToTown();
        StateManager.sleepMillis(500L);
        return true;
    }

    @Override public final void onStart() {
        this.task = Player.getEntry(0);
        // Starts in the pending state when the area is ready or busy, when there is no entry, or
        // when the entry's left has reached its top; otherwise it heads for the entry's area.
        if (GameState.isReady(GameState.currentArea) || GameState.isBusy(GameState.currentArea) || this.task == null || this.task.left >= this.task.top) { this.pending = true; this.resetPosition(); }
        else this.loadTaskTarget();
    }

    private static void initStrings() {
        // --- Encoded string blobs ---
        byte[] enc0 = new byte[] { 82, 0, -93, -3, -111, 3, -25, 94, -8, 39, -7, 38, -45, 31, -87, -24, -25, 117, 11, -121, 33, 80, -10, 63, 105, -8, 89, 12, 35, 101, -64, 18, 85, -88, 116, 29, 113, -69, -57, 64, 29, 2, 92, -119, 115, 92, 17, -22, 123, -57, -33, 98, -90, -58, -1, -105, 25, -91, -97, -95, 67, 7, -23, -29, 117, -70, 15, -60, 118, -11, 57, -57, 118, -5, -51, -88, 120, 59, -80, 40, -42, -26, 127, -105, -96, 8, -88, 112, 44 };
        levelDoneLine = decodeText(enc0);
        byte[] enc1 = new byte[] {};
        levelPrefix = decodeText(enc1);
        byte[] enc2 = new byte[] {};
        levelSuffix = decodeText(enc2);
        byte[] enc3 = new byte[] {};
        abortMessage = decodeText(enc3);
        byte[] enc4 = new byte[] {};
        startPrefix = decodeText(enc4);
        byte[] enc5 = new byte[] {};
        messageSuffix = decodeText(enc5);
        byte[] enc6 = new byte[] { 82, 0, -49, -4, -23, -75, -14, 89, -71, 60, -31, 104, 119, -54, 121, 19, -29, 26, -115, -67 };
        noStockMessage = decodeText(enc6);
        byte[] enc7 = new byte[] {};
        retryPrefix = decodeText(enc7);
        byte[] enc8 = new byte[] { 82, 0, -49, -4, -23, -75, -14, 89, -71, 60, -31, 104, 23, 29, -120, -54, 15, -8, 6, -6, -117, -27, 21, -21, -92, 82, 60, 121, -114, 32, -6, 28, 26, 34, 66, 102, 2, 21, 120, -35, -80, 60, -99, -61 };
        lowStockMessage = decodeText(enc8);
        byte[] enc9 = new byte[] {};
        waitPrefix = decodeText(enc9);
        byte[] enc10 = new byte[] {};
        statusPrefix = decodeText(enc10);
    }

    private void resetPosition() {
        this.homePosition = 27;
        this.targetSlot = this.homePosition;
        this.currentSlot = -2;
        this.disabled = false;
    }

    @Override public final void runStrategy() {
        if (level2 > 20) { AutoPlayer.sendMessage(abortMessage); AutoPlayer.exitToParent(); return; }
        if (isIgnored(Player.getInstance())) { collectLoot(false); return; }
        this.task = Player.getEntry(0);
        if (this.checkWaiting()) return;
        if (this.task != null && this.task.left >= this.task.top && !GameState.isBusy(GameState.currentArea)) { this.pending = true; return; }
        if (GameState.isBusy(GameState.currentArea)) {
            // In a busy area with no entry, announces level2+1, resumes with mode 0, blocks until
            // the flag signal arrives, then reloads entry 0.
            if (this.task == null) { AutoPlayer.sendMessage(startPrefix + (level2 + 1) + messageSuffix); World.resume(25, 1, 0); WaitSignals.awaitFlagged(); this.task = Player.getEntry(0); return; }
            // The entry's left has reached its top. With no empty slots it only reports and stays.
            // Otherwise it retries with mode 2 and waits 1 s. Fewer than 6 empty slots then make
            // it report and exit; else it drops the entry and returns to pending.
            if (this.task.left >= this.task.top) { if (AutoPlayer.countEmptySlots() <= 0) { AutoPlayer.sendMessage(noStockMessage); return; } AutoPlayer.sendMessage(retryPrefix + level2 + messageSuffix); World.resume(25, 1, 2); StateManager.sleepMillis(1000L); if (AutoPlayer.countEmptySlots() < 6) { AutoPlayer.sendMessage(lowStockMessage); AutoPlayer.exitToParent(); return; } this.task = null; this.pending = true; this.resetPosition(); return; }
            AutoPlayer.sendMessage(waitPrefix + level2 + messageSuffix); World.resume(25, 1, 3); this.loadTaskTarget(); GameState.refreshArea();
            // Polls at most 40 times at 100 ms, about 4 s, for the area to match the entry's area.
            for (int i = 0; this.task != null && i < 40 && GameState.currentArea != this.task.height; ++i) StateManager.sleepMillis(100L);
            if (this.task != null && GameState.currentArea != this.task.height) { this.onClick(this.task.height, -2, -1, -1); return; }
            return;
        }
        // In the entry's area: if left has reached top it goes pending; otherwise it takes a skill
        // context and attacks the entry's width with 3.
        if (this.task != null && GameState.currentArea == this.task.height) {
            if (this.task.left >= this.task.top) { this.pending = true; this.resetPosition(); }
            else { this.claimNextTask(); this.attackTarget(this.task.width, 3); }
        }
        else { if (this.task != null) { this.loadTaskTarget(); this.onClick(this.task.height, -2, -1, -1); return; } this.pending = true; this.restartTask(); }
    }

    @Override
    public final String toString() {
        return statusPrefix + level2 + messageSuffix;
    }

    private static String[] markers;
    private static void initMarkers() {
        // Holds the decoded values, so it must be built after initStrings; the order of the two
        // static blocks below ensures this.
        markers = new String[] { levelDoneLine, levelPrefix, levelSuffix };
    }
    static { initStrings(); }
    static { initMarkers(); }
}

package app.game;

public class ScanTask extends AutoPlayer2 {
    private static long lastScanTime;
    private static String label;

    public void saveSpot() {
        super.reset();
        this.targetSlot = HitStats.lives;
        this.currentSlot = HitStats.jumpHeight;
        this.lastX = HitStats.coinCount;
        this.lastY = HitStats.maxScore;
    }

    @Override
    public String toString() {
        return label;
    }

    private void engageNearby() {
        if (System.currentTimeMillis() - lastScanTime < 300L) return;
        int need = activeSkill != null ? activeSkill.spriteWidth : 1;
        SyncVector targets = new SyncVector();
        Player me = Player.getInstance();

        for (int i = 0; i < World.players.size() && targets.size() < need; i++) {
            Player p = (Player) World.players.elementAt(i);
            if (p == null || p.playerId == me.playerId) continue;
            if (p.hp <= 0) continue;
            if (p.state == 14 || p.state == 5 || p.state == 15) continue;
            if (p.entityType != 3) continue;
            if (Math.abs(me.posX - p.posX) > 50 || Math.abs(me.posY - p.posY) > 50) continue;
            if (AutoPlayer.isNameKnown(p.name)) continue;
            if (NoteListScreen.containsEntry(p.name)) continue;
            targets.addElement(p);
        }

        if (targets.size() > 0) {
            ServerRequests.getInstance().sendItemsAndUnits(new SyncVector(), targets, 2);
            lastScanTime = System.currentTimeMillis();
        }
    }

    // Returns "" when the trailing checksum does not match the decoded bytes.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = new byte[]{};
        if (encoded.length < 2 || key.length == 0) return "";
        byte[] data = new byte[length];

        for (int i = 0; i < length; i++) {
            int step1 = (encoded[i] & 0xFF ^ (i * 13) & 0xFF ^ key[(i * 7 + 3) & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF);
            data[i] = (byte) (step1 & 0xFF);
        }

        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = (checksum * 31 + (data[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF);
        if (checksum != expected) return "";

        try {
            return new String(data, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void runStrategy() {
        if (isIgnored(Player.getInstance())) {
            collectLoot(true);
        } else {
            if (GameState.currentMap == this.targetSlot && GameState.currentZone == this.currentSlot) {
                if (Player.getInstance().posX == HitStats.coinCount && Player.getInstance().posY == HitStats.maxScore) {
                    engageNearby();
                    AutoPlayer.refreshRemoteSlots();
                } else {
                    if (HitStats.coinCount != -1 && HitStats.maxScore != -1) {
                        Player.moveTo(HitStats.coinCount, HitStats.maxScore);
                    } else {
                        HitStats.coinCount = Player.getInstance().posX;
                        HitStats.maxScore = Player.getInstance().posY;
                    }

                    StateManager.sleepMillis(500L);
                }
            } else {
                this.onClick(this.targetSlot, this.currentSlot, -1, -1);
            }
        }
    }

    private static void initStrings() {
        byte[] encoded = new byte[]{};
        label = decodeString(encoded);
    }

    static {
        initStrings();
    }
}

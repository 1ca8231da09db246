/*
 * A bot behaviour bound to a stage index and a map/zone pair set by configure. Each tick handles
 * death first. When SettingsForm5.flagB is on, it then runs routines triggered at calendar fields
 * matching SettingsForm5 values. After that, on the configured map and zone, it goes back to a
 * safe spot when the bag is nearly full, or loots, attacks the first enemy, or follows the party
 * and attacks the stage target. Elsewhere it moves there with onCommand. toString builds its label
 * from decoded strings and a template name.
 */
package unnamed;

public class TargetedMoveAction extends BotBase {
    public int stageIndex;

    private static String prefix;
    private static String labelSuffix;
    private static String emptyLabel;

    static {
        initStrings();
    }

    @Override
    protected void tick() {
        // If the player is dead and autoRevive is off, this tick does nothing, because everything
        // else is inside the alive branch.
        if (BotBase.isDead(Player.getInstance())) {
            if (Player.autoRevive) {
                this.processWaitState(true);
                return;
            }
        } else {
            if (SettingsForm5.flagB) {
                // When fields 11 and 12 equal valueA and valueB, the tick always ends inside this
                // block. An open menu is handled first, and the early return leaves the event
                // start to a later tick.
                if (AutoTask.getCalendarField(11) == SettingsForm5.valueA && AutoTask.getCalendarField(12) == SettingsForm5.valueB) {
                    if (AutoTask.findBossTarget() == 157) {
                        if (AutoPlayer.isMenuOpen()) {
                            AutoPlayer.runTurn(true);
                            return;
                        }

                        // flagE chooses runExtended over runStandard. Both paths mark the event
                        // pending but not done, then push mainMenu.
                        if (SettingsForm5.flagE) {
                            AutoTask.eventPending = true;
                            AutoTask.eventDone = false;
                            AutoPlayer.mainMenu.runExtended();
                            AutoPlayer.pushState(AutoPlayer.mainMenu);
                            return;
                        }

                        AutoTask.eventPending = true;
                        AutoTask.eventDone = false;
                        AutoPlayer.mainMenu.runStandard();
                        AutoPlayer.pushState(AutoPlayer.mainMenu);
                        return;
                    }

                    AutoPlayer.runTurn(true);
                    return;
                }

                // Applies only without flagE, when field 11 is one past valueA and field 12 equals
                // valueB. It marks the event done and runs the standard routine once more.
                if (!SettingsForm5.flagE && AutoTask.getCalendarField(11) == SettingsForm5.valueA + 1 && AutoTask.getCalendarField(12) == SettingsForm5.valueB && AutoTask.findBossTarget() == 157) {
                    AutoTask.eventPending = false;
                    AutoTask.eventDone = true;
                    AutoPlayer.mainMenu.runStandard();
                    AutoPlayer.pushState(AutoPlayer.mainMenu);
                    return;
                }

                if (SettingsForm5.flagC) {
                    // While a reset is pending, no other scheduled action runs. Each tick either
                    // closes the menu, starts the extended routine, or calls runTurn.
                    if (AutoTask.pendingReset) {
                        if (AutoPlayer.isMenuOpen()) {
                            AutoPlayer.runTurn(true);
                            return;
                        }

                        if (AutoTask.findBossTarget() == 157 && SettingsForm5.flagE) {
                            AutoPlayer.mainMenu.runExtended();
                            AutoPlayer.pushState(AutoPlayer.mainMenu);
                            return;
                        }

                        AutoPlayer.runTurn(true);
                        return;
                    }

                    // This send does not return, so the tick goes on to the map logic after the
                    // 200 ms pause.
                    if (AutoTask.getCalendarField(11) == SettingsForm5.valueC && AutoTask.getCalendarField(12) == SettingsForm5.valueD && AutoPlayer.isPlayerAt(280) && !AutoTask.pendingReset) {
                        ServerRequests.getInstance().sendByteL(AutoPlayer.findBubbleByType(280).slotF);
                        SessionManager.sleepMillis(200L);
                    }
                }
            }

            // A targetIndex of -2 accepts any zone. The first tick on the configured map takes the
            // current zone, and later ticks compare against it.
            if (this.skillIndex == GameState2.currentMap && this.targetIndex == -2) {
                this.targetIndex = GameState2.currentZone;
            }

            if (this.skillIndex == GameState2.currentMap && this.targetIndex == GameState2.currentZone) {
                // The return trip requires all of these at once: returnWhenFull set, ItemVector
                // false, hasFourInARow true, five or fewer empty slots, and a map that is not
                // safe.
                if (Player.returnWhenFull && !AutoPlayer.ItemVector && AutoPlayer.hasFourInARow() && AutoPlayer.countEmptySlots() <= 5 && !GameState2.isSafeMap(GameState2.currentMap)) {
                    BotBase.moveToSafeSpot();
                    return;
                }

                // Looting does not return, so the same tick still goes on to the enemy and attack
                // checks.
                if (hasUrgentTarget()) {
                    collectLoot(-1);
                }

                if (AutoPlayer.autoEnabled && this.findFirstEnemy() != null) {
                    Player.getInstance().currentTarget = this.findFirstEnemy();
                    this.attackStep(-1);
                    return;
                }

                this.followParty();
                chooseAttack(this.stageIndex, this.isThreatened(Player.threatRange, Player.threatLevel, Player.threatMode));
                return;
            }

            this.onCommand(skillIndex, targetIndex, lastX, lastY);
        }
    }

    @Override
    public String toString() {
        // The template name is used only when stageIndex is between 1 and templates.length - 1.
        // For example, a stageIndex of 0 gives emptyLabel plus the suffix. The suffix is added
        // only while autoHunt is set.
        String suffix = AutoPlayer.autoHunt ? labelSuffix : "";
        return this.stageIndex > 0 && this.stageIndex < Army.templates.length ? (new StringBuilder(prefix)).append(Army.templates[this.stageIndex].name).append(suffix).toString() : emptyLabel.concat(String.valueOf(suffix));
    }

    private static void initStrings() {
        labelSuffix = decodeText(new byte[]{});
        prefix = decodeText(new byte[]{});
        emptyLabel = decodeText(new byte[]{});
    }

    /**
     * disabled is derived from the map through isMapDisabled. Passing -2 as targetIndex lets tick
     * adopt whichever zone the player is in.
     */
    public void configure(int stageIndex, int skillIndex, int targetIndex) {
        super.resetState();
        this.skillIndex = skillIndex;
        this.targetIndex = targetIndex;
        this.stageIndex = stageIndex;
        this.disabled = GameState2.isMapDisabled(skillIndex);
    }

    /**
     * Uses the same transform and 16-bit checksum check as the other classes. An empty string
     * comes back on a checksum mismatch or when UTF-8 decoding fails.
     */
    private static String decodeText(byte[] encoded) {
        int n = encoded.length - 2;
        byte[] keystream = new byte[n];
        byte[] k = {};
        for (int i = 0; i < n; i++) {
            int idx = (i * 13) & 0xFF;
            int x = encoded[i] & 0xFF;
            keystream[i] = (byte) (((x ^ idx ^ (k[(i * 7 + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF)) & 0xFF);
        }
        int s = 0;
        for (int j = 0; j < n; j++) {
            s = (s * 31 + (keystream[j] & 0xFF)) & 0xFFFF;
        }
        // last two bytes carry a checksum of the decoded text
        int tag = ((encoded[n] & 0xFF) << 8) | (encoded[n + 1] & 0xFF);
        if (tag != s) {
            return "";
        }
        try {
            return new String(keystream, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}

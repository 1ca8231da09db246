/*
 * Runs a support routine for the player named in SettingsForm2.playerName as a three-phase state
 * machine, with the phase held in the static warping and holdBuff flags shared by all instances.
 * Phase one steers to the frameLimit/pollSpan screen, warps onto player 0 and sends request 2 with
 * the configured name, or returns to town from states 111, 129 or 149. Entering state 110 starts
 * phase two, which warps onto player 0 and repeats request 3. Entering state 111 starts phase
 * three, which after a 59000 ms wait keeps casting AutoPlayer2.activeSkill on the named player.
 * Leaving state 111 drops back to phase one.
 */
package app.game;

public final class GuardTask extends AutoPlayer2 {

    private static String name;

    private static boolean warping;

    private static boolean holdBuff;

    /**
     * Throttle stamp for request 3 in phase two: at least 3000 ms between sends, and a warp
     * restamps it.
     */
    private long lastAttackTime2 = 0L;

    /**
     * Set when phase two starts; phase two returns to phase one once 30000 ms pass while the state
     * is neither 110 nor 111.
     */
    private long reEquipTime;

    /**
     * Set when phase three starts and when it ends; phase three acts only 59000 ms after it and
     * gives up after 300000 ms without finding the named player.
     */
    private long warpTimer;

    /**
     * Request 2 is sent at most once per 5000 ms.
     */
    private long lastPartyTime;

    /**
     * Repositioning toward the target is throttled to once per 1500 ms.
     */
    private long lastMoveTime;

    static {
        initStrings();
        warping = false;
        holdBuff = false;
    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        int n = data.length - 2;
        byte[] key = {};
        if (data.length < 2 || key.length == 0) return "";
        byte[] result = new byte[n];
        int i = 0;
        while (i < n) {
            result[i] = (byte) ((data[i] & 0xFF ^ (i * 13) & 0xFF ^ key[((i * 7) + 3) & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF));
            i++;
        }
        int checksum = 0;
        i = 0;
        while (i < n) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
            i++;
        }
        if (checksum != ((data[n] & 0xFF) << 8 | data[n + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(result, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        name = decodeString(new byte[]{});
    }

    @Override
    protected final void runStrategy() {
        if (this.canAct()) {
            if (GameState.state != 111) {
                this.collectLoot(true);
                return;
            }
        } else if (!warping && !holdBuff) {
            if (GameState.state == 110) {
                warping = true;
                holdBuff = false;
                this.reEquipTime = System.currentTimeMillis();
                return;
            }

            if (GameState.state == SettingsForm2.frameLimit && GameState.subState == SettingsForm2.pollSpan) {
                Player currentPlayer = Player.getInstance();
                Player targetPlayer = World.getPlayer(0);

                if (targetPlayer != null && currentPlayer.posX == targetPlayer.posX && currentPlayer.posY == targetPlayer.posY) {
                    // Request 2 goes out only while a player with the configured name is present
                    // in World.players; the loop stops after the first send.
                    for (int i = 0; i < World.players.size(); ++i) {
                        Player p;

                        if (SettingsForm2.playerName.equals((p = (Player) World.players.elementAt(i)).name) && System.currentTimeMillis() - this.lastPartyTime >= 5000) {
                            ServerRequests.getInstance().sendShortStringB((short) 2, SettingsForm2.playerName);
                            GameScreen.clearKeyHeld();
                            this.lastPartyTime = System.currentTimeMillis();
                            break;
                        }
                    }
                } else {
                    if (targetPlayer != null) {
                        Player.warpTo(targetPlayer.posX, targetPlayer.posY);
                    }

                    StateManager.sleepMillis(1000);
                }
            } else if (GameState.state != 111 && GameState.state != 129 && GameState.state != 149) {
                this.onClick(SettingsForm2.frameLimit, SettingsForm2.pollSpan, -1, -1);
            } else {
                StateManager.sleepMillis(1000);
                this.returnToTown();
            }

        } else if (warping && !holdBuff) {
            if (GameState.state == 111) {
                warping = true;
                holdBuff = true;
                this.warpTimer = System.currentTimeMillis();
            } else if (GameState.state == 110) {
                Player currentPlayer = Player.getInstance();
                Player targetPlayer = World.getPlayer(0);

                if (targetPlayer != null && currentPlayer.posX == targetPlayer.posX && currentPlayer.posY == targetPlayer.posY) {
                    if (System.currentTimeMillis() - this.lastAttackTime2 >= 3000) {
                        ServerRequests.getInstance().sendShortStringB((short) 3, String.valueOf(SettingsForm2.intervalMs));
                        GameScreen.clearKeyHeld();
                        StateManager.sleepMillis(3000);
                        this.lastAttackTime2 = System.currentTimeMillis();
                    }
                } else {
                    if (targetPlayer != null) {
                        Player.warpTo(targetPlayer.posX, targetPlayer.posY);
                    }

                    StateManager.sleepMillis(1000);
                    this.lastAttackTime2 = System.currentTimeMillis();
                }

            } else if (System.currentTimeMillis() - this.reEquipTime > 30000) {
                warping = false;
                holdBuff = false;
            }
        } else if (warping && holdBuff) {
            if (GameState.state != 111) {
                warping = false;
                holdBuff = false;
                this.warpTimer = System.currentTimeMillis();
                StateManager.sleepMillis(2000);
            } else {
                // Phase three idles for 59000 ms after entering state 111, so nothing is cast
                // early.
                if (System.currentTimeMillis() - this.warpTimer < 59000) {
                    return;
                }

                Player targetPlayer = null;

                for (int i = 0; i < World.players.size(); ++i) {
                    Player p;
                    if ((p = (Player) World.players.elementAt(i)).name.equals(SettingsForm2.playerName)) {
                        targetPlayer = p;
                        break;
                    }
                }

                // Without the named player nothing is cast; 300000 ms after warpTimer the routine
                // resets to phase one and restamps the timer.
                if (targetPlayer == null) {
                    if (System.currentTimeMillis() - this.warpTimer > 300000) {
                        warping = false;
                        holdBuff = false;
                        this.warpTimer = System.currentTimeMillis();
                        StateManager.sleepMillis(2000);
                    }
                    return;
                }


                BattleContext skill;

                if (AutoPlayer2.activeSkill != null && targetPlayer.hp > 0) {
                    skill = AutoPlayer2.activeSkill;
                    Player currentPlayer = Player.getInstance();
                    // Category 2 skills are sent with no target list; every other category is sent
                    // with the named player as the only affected unit.
                    if (skill.type.category == 2) {
                        ServerRequests.getInstance().sendShortM(skill.type.typeId);
                        ServerRequests.getInstance().sendRequestW();
                    } else {


                        // Horizontal distance is compared with defaultY and vertical distance with
                        // defaultX, each plus 30. With defaultY 100, a gap of 140 on X exceeds 130
                        // and triggers setTargetFor.
                        if ((skill.type.category == 1 || skill.type.category == 3) && (TrigMath.abs(currentPlayer.posX - targetPlayer.posX) > skill.defaultY + 30 || TrigMath.abs(currentPlayer.posY - targetPlayer.posY) > skill.defaultX + 30)
                                && System.currentTimeMillis() - this.lastMoveTime > 1500) {
                            this.setTargetFor(targetPlayer, 50);
                            this.lastMoveTime = System.currentTimeMillis();
                        }

                        targetsBuffer.removeAllElements();
                        affectedList.removeAllElements();
                        affectedList.addElement(targetPlayer);
                        ServerRequests.getInstance().sendShortM(skill.type.typeId);
                        ServerRequests.getInstance().sendItemsAndUnits(targetsBuffer, affectedList, 2);
                    }

                    // The skill request goes out on every pass, while only the hit stamp, blinking
                    // and item use wait for cooldownMillis plus 50 ms. With a 1000 ms cooldown,
                    // item use repeats no sooner than 1050 ms apart.
                    if (System.currentTimeMillis() - skill.lastHitTime >= skill.cooldownMillis + 50) {
                        skill.lastHitTime = System.currentTimeMillis();
                        skill.blinking = true;
                        if (!AutoPlayer.flagBC) {
                            currentPlayer.useItem(World.slotItems[skill.type.typeId], 0);
                        }
                    }

                    lastAttackTime = System.currentTimeMillis();
                }
            }

        }
    }

    @Override
    public final void reset() {
        super.reset();
        // Clears only the shared phase flags; the timers keep their values.
        warping = false;
        holdBuff = false;
    }

    @Override
    public final String toString() {
        return name;
    }
}

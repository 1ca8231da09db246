package unnamed;

public final class HuntState extends BotBase {

    private static String label;

    private static boolean inWait;
    private long lastAttackTime3 = 0;
    private long lastMoveTime3;
    private long lastHuntTime;
    private long lastEnemySeenTime;
    private static boolean inChase;
    private long stateStartTime;

    private static void initLabel() {
        byte[] d = new byte[]{};
        label = decodeString(d);
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] raw) {
        int contentLen = raw.length - 2;
        byte[] content = new byte[contentLen];
        byte[] k = new byte[]{};
        for (int i = 0; i < contentLen; ++i) {
            content[i] = (byte) ((((raw[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF)) & 0xFF);
        }
        int chk = 0;
        for (int i = 0; i < contentLen; ++i) {
            chk = (chk * 31 + (content[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((raw[contentLen] & 0xFF) << 8) | (raw[contentLen + 1] & 0xFF);
        if (chk != expected) {
            return "";
        }
        try {
            return new String(content, 0, contentLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void resetState() {
        super.resetState();
        inWait = false;
        inChase = false;
    }

    @Override
    protected final void tick() {
        if (isSelfDead()) {
            if (!(AnimClock.state == 111)) {
                processWaitState(true);
                return;
            }
            return;
        }

        if (!inWait && !inChase) {
            if (AnimClock.state == 110) {
                inWait = true;
                inChase = false;
                this.stateStartTime = System.currentTimeMillis();
                return;
            }

            if (AnimClock.state == SettingsForm3.sizeValue && AnimClock.count == SettingsForm3.countLimit) {
                Player hunter = GameState.getPlayer(0);
                if (hunter == null) {
                    SessionManager.sleepMillis(1000L);
                    return;
                }

                if (Player.getInstance().tileX == hunter.tileX && Player.getInstance().tileY == hunter.tileY) {
                    for (int i = 0; i < GameState.players.size(); ++i) {
                        Player pl = (Player) GameState.players.elementAt(i);
                        if (SettingsForm3.nameText.equals(pl.name) && System.currentTimeMillis() - lastHuntTime >= 5000L) {
                            ServerRequests.getInstance().sendShortStringB((short) 2, SettingsForm3.nameText);
                            GameView.clearKeyHeld();
                            lastHuntTime = System.currentTimeMillis();
                            return;
                        }
                    }
                    return;
                }

                if (hunter != null) {
                    Player.teleport(hunter.tileX, hunter.tileY);
                }
                SessionManager.sleepMillis(1000L);
                return;
            }

            if (AnimClock.state == 111 || AnimClock.state == 129 || AnimClock.state == 149) {
                SessionManager.sleepMillis(1000L);
                moveToSafeSpot();
                return;
            }
            onCommand(SettingsForm3.sizeValue, SettingsForm3.countLimit, -1, -1);
            return;
        }

        if (inWait && !inChase) {
            if (AnimClock.state == 111) {
                inWait = true;
                inChase = true;
                this.lastEnemySeenTime = System.currentTimeMillis();
                return;
            }

            if (AnimClock.state == 110) {
                Player attacker = GameState.getPlayer(0);
                if (attacker == null) {
                    SessionManager.sleepMillis(1000L);
                    this.lastAttackTime3 = System.currentTimeMillis();
                    return;
                }

                if (Player.getInstance().tileX == attacker.tileX && Player.getInstance().tileY == attacker.tileY) {
                    if (System.currentTimeMillis() - lastAttackTime3 < 3000L) return;

                    ServerRequests.getInstance().sendShortStringB((short) 3, String.valueOf(SettingsForm3.delayMillis));
                    GameView.clearKeyHeld();
                    SessionManager.sleepMillis(3000L);
                    this.lastAttackTime3 = System.currentTimeMillis();
                    return;
                }

                if (attacker != null) {
                    Player.teleport(attacker.tileX, attacker.tileY);
                }
                SessionManager.sleepMillis(1000L);
                this.lastAttackTime3 = System.currentTimeMillis();
                return;
            }

            if (System.currentTimeMillis() - stateStartTime > 30000L) {
                inWait = false;
                inChase = false;
            }
            return;
        }

        if (inWait && inChase) {
            if (AnimClock.state != 111) {
                inWait = false;
                inChase = false;
                lastEnemySeenTime = System.currentTimeMillis();
                SessionManager.sleepMillis(2000L);
                return;
            }

            if (System.currentTimeMillis() - lastEnemySeenTime < 59000L) return;

            Player enemy = null;
            for (int i = 0; i < GameState.players.size(); ++i) {
                Player pl = (Player) GameState.players.elementAt(i);
                if (pl.name.equals(SettingsForm3.nameText)) {
                    enemy = pl;
                    break;
                }
            }

            if (enemy == null) {
                if (System.currentTimeMillis() - lastEnemySeenTime > 300000L) {
                    inWait = false;
                    inChase = false;
                    lastEnemySeenTime = System.currentTimeMillis();
                    SessionManager.sleepMillis(2000L);
                }
                return;
            }

            if (BotBase.primarySpell == null || enemy.health <= 0) return;

            CooldownIcon hud = BotBase.primarySpell;
            Player hero = Player.getInstance();

            if (hud.type.kind == 2) {
                ServerRequests.getInstance().sendShortM(hud.type.slot);
                ServerRequests.getInstance().sendClientFlag();
            } else {
                if (hud.type.kind == 1 || hud.type.kind == 3) {
                    // Close in on the target when it is out of range
                    if ((MathUtil.abs(hero.tileX - enemy.tileX) > hud.defaultY + 30 || MathUtil.abs(hero.tileY - enemy.tileY) > hud.defaultX + 30)
                        && System.currentTimeMillis() - lastMoveTime3 > 1500L) {
                        moveTowards(enemy, 50L);
                        lastMoveTime3 = System.currentTimeMillis();
                    }
                }

                BotBase.spellTargets.removeAllElements();
                BotBase.spellUnits.removeAllElements();
                BotBase.spellUnits.addElement(enemy);
                ServerRequests.getInstance().sendShortM(hud.type.slot);
                ServerRequests.getInstance().sendItemsWithMode(BotBase.spellTargets, BotBase.spellUnits, 2);
            }

            if (System.currentTimeMillis() - hud.startTime >= hud.durationMs + 50L) {
                hud.startTime = System.currentTimeMillis();
                hud.flashing = true;
                if (!AutoPlayer.autoPlay) {
                    hero.useItem(GameState.pieces[hud.type.slot], 0);
                }
            }
            lastTargetTime = System.currentTimeMillis();
        }
    }

    @Override
    public final String toString() {
        return label;
    }

    static {
        initLabel();
        inWait = false;
        inChase = false;
    }
}

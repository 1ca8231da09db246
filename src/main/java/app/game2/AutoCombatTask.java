/*
 * Runs an automated combat session across the slot maps 157, 158 and 159 as a Task whose tick is
 * called over and over. tick routes by the current map and state. Outside the slot maps it either
 * travels to the staging map and waits for opponents (resumeSlot), runs the exit sequence
 * (cycleSlots), or deactivates. Inside them it picks the map that matches the player's progress
 * and attacks mobs (updateSlot, engageTargets, engageTimedTargets). state is 0 before entering, 1
 * during the session and 2 once finished, while finishing and retryPending drive the exit. The
 * static per-map queues and the static active flag are shared by all instances: addToSlot records
 * items there, and engageTargets skips mobs standing at a recorded position.
 */
package app.game2;

public class AutoCombatTask extends Task {
    /**
     * 0 after start, 1 once the session is entered (resumeSlot or tick), 2 after resetState; in
     * state 2 tick only calls deactivate.
     */
    private int state;
    /**
     * One flag per timed phase, indexed phase - 198; when all three are set, engageTimedTargets
     * switches to finishing.
     */
    private boolean[] slotsDone = new boolean[3];
    /**
     * Template id of the timed target being hunted; engageTimedTargets rotates it 198 -> 199 ->
     * 200 -> 198, and start begins at 199.
     */
    private int phase;
    /**
     * Slot map the task wants to stand on; 0 means not chosen yet, and updateSlot then adopts the
     * current map.
     */
    private int activeCode;
    /**
     * Level that timed targets must match, compared after a cast to short; defaults to 4 on the
     * first 198 -> 199 rotation.
     */
    private int targetCode;
    private long startTime;
    private long lastAttackTime;
    private long lastNoticeTime;
    private long lastActionTime;
    /**
     * Start of the wait on the staging map in cycleSlots; 0 means the wait has not begun, and
     * resetState runs 3000 ms after it is set.
     */
    private long holdStart;
    private boolean finishing;
    private boolean finishRequested;
    private boolean retryPending;
    /**
     * seenTrigger and lastSeenTime record presence on a slot map, so tick can tell a real exit
     * from a brief transition.
     */
    private boolean seenTrigger;
    private long lastSeenTime;
    private static String pauseMessage;
    private static String waitMessage;
    private static String statusPrefix;
    private static String resumeMessage;
    private static String idleMessage;
    private static String debugLabel;
    private static String label;
    private static boolean active;
    /**
     * Indexed directly by map id; addToSlot only writes entries 157 to 159.
     */
    private static SyncVector[] queues = new SyncVector[1000];

    static {
        // Strings are decoded before the queues are filled. Every one of the 1000 entries gets an
        // empty queue, and active stays false until start sets it.
        initStrings();
        int i = 0;
        while (true) {
            if (i >= queues.length) {
                active = false;
                break;
            }
            queues[i] = new SyncVector<GroundItem>();
            i++;
        }
    }

    /**
     * Zone of the staging map; falls back to 22 when OptionsForm.pageHeight is zero or negative.
     */
    private static int secondaryCode() {
        return OptionsForm.pageHeight > 0 ? OptionsForm.pageHeight : 22;
    }

    /**
     * Staging map id; falls back to 72 when OptionsForm.pageWidth is zero or negative.
     */
    private static int primaryCode() {
        return OptionsForm.pageWidth > 0 ? OptionsForm.pageWidth : 72;
    }

    private static boolean isSlotCode(int s) {
        return s == 157 || s == 158 || s == 159;
    }

    // Maps the player's progress value to the slot map that should be visited next.
    private static int slotForLevel(int v) {
        // Ranges: 35..70 gives 158, 71..99 gives 159 and exactly 100 gives 157. Below 35 or above
        // 100 gives 0, which updateSlot treats as keeping its current choice.
        if (v >= 35 && v < 71) {
            return 158;
        }
        if (v >= 71 && v < 100) {
            return 159;
        }
        if (v == 100) {
            return 157;
        }
        return 0;
    }

    // Minimum progress value required before leaving the given slot map.
    private static int thresholdFor(int s) {
        // Used with slotForLevel in updateSlot: on 157, progress 35 moves to 158; on 158, progress
        // 50 is under 71, so the choice stays. Any map outside the slot maps gets 0.
        if (s == 157) {
            return 35;
        }
        if (s == 158) {
            return 71;
        }
        if (s == 159) {
            return 100;
        }
        return 0;
    }

    private static void initStrings() {
        // Runs once from the static initializer, so every message is ready before tick or toString
        // reads it.
        pauseMessage = decodeString(new byte[]{});
        waitMessage = decodeString(new byte[]{});
        statusPrefix = decodeString(new byte[]{});
        resumeMessage = decodeString(new byte[]{});
        idleMessage = decodeString(new byte[]{});
        debugLabel = decodeString(new byte[]{});
        label = decodeString(new byte[]{});
    }

    // Decodes an embedded string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] data) {
        // The decoded text excludes the trailing two checksum bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] k = { };
        for (int index = 0; index < length; index++) {
            // For each byte: XOR with the low byte of index*13 and with the key byte at
            // (index*7+3)&15, then subtract the key byte at index&15, all kept to 8 bits.
            decoded[index] = (byte) ((data[index] & 0xff ^ index * 13 & 0xff ^ k[index * 7 + 3 & 0xf] & 0xff) - (k[index & 0xf] & 0xff) & 0xff);
        }
        int hash = 0;
        for (int k2 = 0; k2 < length; k2++) {
            // Rolling hash h = h*31 + byte, truncated to 16 bits; for example, bytes 1 and 2 give
            // 1*31 + 2 = 33.
            hash = hash * 31 + (decoded[k2] & 0xff) & 0xffff;
        }
        // The stored checksum is read big-endian from the last two bytes.
        int expected = (data[length] & 0xff) << 8 | (data[length + 1] & 0xff);
        if (hash != expected) {
            // On a checksum mismatch the method returns an empty string instead of throwing, so
            // callers always receive a String.
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stores an item reported on a slot map in that map's queue. It is ignored when the task is
     * inactive, when l is null, or when the current map is not 157 to 159. There is no duplicate
     * check, and isInSlotQueue matches by position only.
     */
    public static void addToSlot(GroundItem l) {
        if (active && l != null) {
            short screen = GameState2.currentMap;
            if (screen != 157 && screen != 158 && screen != 159) {
                return;
            }
            if (screen < 0 || screen >= queues.length) {
                return;
            }
            if (queues[screen] == null) {
                queues[screen] = new SyncVector<GroundItem>();
            }
            queues[screen].addElement(l);
        }
    }

    /**
     * Starts the exit sequence at most once per session. It also does nothing while an exit that
     * has already cleared retryPending is running. Setting retryPending makes cycleSlots head for
     * the staging map first, and clearing holdStart starts a new 3-second hold.
     */
    public void requestFinish() {
        if (this.finishRequested) {
            return;
        }
        if (this.finishing && !this.retryPending) {
            return;
        }
        this.finishRequested = true;
        this.finishing = true;
        this.retryPending = true;
        this.holdStart = 0L;
    }

    /**
     * Ends the session. State 2 makes the next tick call deactivate, clearing active stops
     * addToSlot from recording, and the TimedEventScreen phase flags are reset before showStatus
     * runs.
     */
    private void resetState() {
        this.finishing = false;
        this.retryPending = false;
        this.slotsDone = new boolean[3];
        this.state = 2;
        this.holdStart = 0L;
        active = false;
        TimedEventScreen.phase1Done = false;
        TimedEventScreen.phase2Done = false;
        TimedEventScreen.phase3Done = false;
        TimedEventScreen.phase1Armed = false;
        TimedEventScreen.phase2Armed = false;
        TimedEventScreen.phase3Armed = false;
        showStatus();
    }

    /**
     * Returns at once when active is already false; otherwise it clears active and leaves the
     * current AutoPlayer state.
     */
    private void deactivate() {
        if (!active) {
            return;
        }
        active = false;
        AutoPlayer.leaveCurrentState();
    }

    /**
     * Attacks timed targets whose template equals phase and whose level equals targetCode, and
     * rotates phase when none of them remain.
     */
    private void engageTimedTargets() {
        Player p = Player.getInstance();
        refresh();
        GroundItem target = p.currentTarget;
        // The current target is kept only if it is alive, marked, matches phase and level, and was
        // attacked within the last 5000 ms. Otherwise the first live mob with the same template
        // and level and a status other than 0 or 1 is taken.
        if (target == null || target.hp == 0 || !target.marked || target.templateId != this.phase || target.level != (short) this.targetCode || System.currentTimeMillis() - this.lastAttackTime > 5000L) {
            target = null;
            for (int i = 0; i < GameState.mobs.size(); i++) {
                GroundItem item = (GroundItem) GameState.mobs.elementAt(i);
                if (item != null && item.hp > 0 && item.status != 0 && item.status != 1 && item.templateId == this.phase && item.level == (short) this.targetCode) {
                    target = item;
                    break;
                }
            }
        }
        if (target == null) {
            // Waits 1000 ms after the last attack before treating the phase as empty.
            if (System.currentTimeMillis() - this.lastAttackTime < 1000L) {
                return;
            }
            // True if any live mob with a status other than 0 or 1 exists. The phase only counts
            // as done when none does.
            boolean owned = false;
            for (int i = 0; i < GameState.mobs.size(); i++) {
                GroundItem item = (GroundItem) GameState.mobs.elementAt(i);
                if (item != null && item.hp > 0 && item.status != 0 && item.status != 1) {
                    owned = true;
                    break;
                }
            }
            if (!owned) {
                // Phases 198, 199 and 200 map to indices 0, 1 and 2.
                int phaseIdx = this.phase - 198;
                if (phaseIdx >= 0 && phaseIdx < 3) {
                    this.slotsDone[phaseIdx] = true;
                }
                if (this.slotsDone[0] && this.slotsDone[1] && this.slotsDone[2]) {
                    this.finishing = true;
                    // retryPending is set only outside debug mode, and it decides whether
                    // cycleSlots first returns to the staging map.
                    this.retryPending = !OptionsForm.debugMode;
                    this.holdStart = 0L;
                    return;
                }
            }
            // Example rotation: phase 198 becomes 199 on map 157 (targetCode defaults to 4 if it
            // was 0), 199 becomes 200 on 158, and 200 becomes 198 on 159.
            switch (this.phase) {
                case 198:
                    this.phase = 199;
                    this.activeCode = 157;
                    if (this.targetCode == 0) {
                        this.targetCode = 4;
                    }
                    return;
                case 199:
                    this.phase = 200;
                    this.activeCode = 158;
                    return;
                case 200:
                    this.phase = 198;
                    this.activeCode = 159;
                    return;
                default:
                    return;
            }
        }
        Ability best = findTarget(p);
        if (best == null || best.type == null) {
            return;
        }
        // Out of range when the horizontal gap exceeds baseHeight + 30 or the vertical gap exceeds
        // baseWidth + 30. For example, baseHeight 50 and a gap of 90 exceed 80, so the player
        // walks; if walkTo returns false, this tick ends.
        boolean outOfRange = MathUtil.abs(p.x - target.posX) > best.baseHeight + 30 || MathUtil.abs(p.y - target.posY) > best.baseWidth + 30;
        if (outOfRange && !Player.walkTo(target.walkX, target.walkY)) {
            return;
        }
        if (System.currentTimeMillis() - best.lastUsedTime < best.cooldownMs) {
            return;
        }
        // Kind 2 abilities are sent with a state flag instead of a target list, followed by a 500
        // ms pause.
        if (best.type.kind == 2) {
            MessageSender.getInstance().sendShortCodeC(best.type.id);
            MessageSender.getInstance().sendStateFlag();
            best.lastUsedTime = System.currentTimeMillis();
            GameManager.sleepQuietly(500L);
            this.lastAttackTime = System.currentTimeMillis();
            return;
        }
        // The main target goes first, then nearby live mobs within ±100 x and ±50 y of it, until
        // the list holds iconX entries.
        SyncVector<GroundItem> queue = new SyncVector<GroundItem>();
        queue.addElement(target);
        p.currentTarget = target;
        for (int i = 0; i < GameState.mobs.size() && queue.size() < best.iconX; i++) {
            GroundItem item = (GroundItem) GameState.mobs.elementAt(i);
            if (item != null && item != target && item.hp != 0 && item.status != 1 && target.posX - 100 <= item.posX && item.posX <= target.posX + 100 && target.posY - 50 <= item.posY && item.posY <= target.posY + 50) {
                queue.addElement(item);
            }
        }
        MessageSender.getInstance().sendShortCodeC(best.type.id);
        // Sends the hit list, an empty second list and mode 1.
        MessageSender.getInstance().sendTwoListsMode(queue, new SyncVector<GroundItem>(), 1);
        best.lastUsedTime = System.currentTimeMillis();
        if (!AutoPlayer.inputBlocked) {
            // The local skill effect is shown only when input is not blocked.
            p.showSkill(GameState.skillTemplates[best.type.id], 0);
        }
        this.lastAttackTime = System.currentTimeMillis();
    }

    /**
     * Same attack flow as engageTimedTargets, for ordinary mobs. Marked mobs, templates 198 to 200
     * and mobs at a position recorded in the slot queue are excluded, and nothing happens when no
     * mob qualifies.
     */
    private void engageTargets() {
        Player p = Player.getInstance();
        refresh();
        GroundItem target = p.currentTarget;
        boolean invalid = target == null || target.hp == 0 || target.status == 1 || target.marked || target.templateId == 199 || target.templateId == 200 || target.templateId == 198 || this.isInSlotQueue(target) || System.currentTimeMillis() - this.lastAttackTime > 5000L;
        if (invalid) {
            target = null;
            for (int i = 0; i < GameState.mobs.size(); i++) {
                GroundItem item = (GroundItem) GameState.mobs.elementAt(i);
                // A fresh scan also skips template 202 in status 8, template 225, and mobs that
                // OptionsForm2.shouldAlert flags.
                if (item == null || item.hp == 0 || item.status == 1 || item.marked || item.templateId == 199 || item.templateId == 200 || item.templateId == 198 || this.isInSlotQueue(item) || item.templateId == 202 && item.status == 8 || item.templateId == 225 || OptionsForm2.shouldAlert(item)) {
                    continue;
                }
                target = item;
                break;
            }
        }
        if (target == null) {
            return;
        }
        Ability best = findTarget(p);
        if (best == null || best.type == null) {
            return;
        }
        boolean outOfRange = MathUtil.abs(p.x - target.posX) > best.baseHeight + 30 || MathUtil.abs(p.y - target.posY) > best.baseWidth + 30;
        if (outOfRange && !Player.walkTo(target.walkX, target.walkY)) {
            return;
        }
        if (System.currentTimeMillis() - best.lastUsedTime < best.cooldownMs) {
            return;
        }
        if (best.type.kind == 2) {
            MessageSender.getInstance().sendShortCodeC(best.type.id);
            MessageSender.getInstance().sendStateFlag();
            best.lastUsedTime = System.currentTimeMillis();
            GameManager.sleepQuietly(500L);
            this.lastAttackTime = System.currentTimeMillis();
            return;
        }
        SyncVector<GroundItem> queue = new SyncVector<GroundItem>();
        queue.addElement(target);
        p.currentTarget = target;
        for (int i = 0; i < GameState.mobs.size() && queue.size() < best.iconX; i++) {
            GroundItem item = (GroundItem) GameState.mobs.elementAt(i);
            // Extra hit targets use the same exclusions as the keep check, but not the 202, 225
            // and alert rules.
            if (item == null || item == target || item.hp == 0 || item.status == 1 || item.marked || item.templateId == 199 || item.templateId == 200 || item.templateId == 198 || this.isInSlotQueue(item)) {
                continue;
            }
            boolean within = target.posX - 100 <= item.posX && item.posX <= target.posX + 100;
            if (!within || target.posY - 50 > item.posY || item.posY > target.posY + 50) {
                continue;
            }
            queue.addElement(item);
        }
        MessageSender.getInstance().sendShortCodeC(best.type.id);
        MessageSender.getInstance().sendTwoListsMode(queue, new SyncVector<GroundItem>(), 1);
        best.lastUsedTime = System.currentTimeMillis();
        if (!AutoPlayer.inputBlocked) {
            p.showSkill(GameState.skillTemplates[best.type.id], 0);
        }
        this.lastAttackTime = System.currentTimeMillis();
    }

    /**
     * Travels to the staging map and zone. Once there, it waits until TimedEventScreen reports all
     * opponents present, posting waitMessage at most every 10 s.
     */
    private void resumeSlot() {
        this.targetMap = primaryCode();
        this.targetZone = secondaryCode();
        this.specialMap = GameState2.isSpecialMap(this.targetMap);
        if (GameState2.currentMap != this.targetMap || GameState2.currentZone != this.targetZone) {
            this.goToMap(this.targetMap, this.targetZone, -1, -1);
        } else if (!TimedEventScreen.allOpponentsPresent()) {
            if (System.currentTimeMillis() - this.lastNoticeTime >= 10000L) {
                AutoPlayer.sendChat(waitMessage);
                this.lastNoticeTime = System.currentTimeMillis();
            }
        } else {
            // Entering the session resets startTime, which starts the 15-second pause handled in
            // tick.
            this.state = 1;
            this.targetMap = 157;
            this.targetZone = -2;
            this.specialMap = true;
            this.startTime = System.currentTimeMillis();
            this.goToMap(157, -2, -1, -1);
        }
    }

    /**
     * Always leaves the current AutoPlayer state. Only when hints are on, group mode is active,
     * the party has more than one member and the previous task was an AutoAttack with a positive
     * targetMap, it also sends a command built from that task's map, zone and spot. The command
     * goes out twice, with a chat message and a 500 ms pause between.
     */
    private void showStatus() {
        Task h = previousTask;
        final boolean canTrim = OptionsForm.showHints && Task.isGroupMode() && GameState.partyMembers.size() > 1 && h instanceof AutoAttack && ((AutoAttack) h).targetMap > 0;
        AutoAttack attack = canTrim ? (AutoAttack) h : null;
        AutoPlayer.leaveCurrentState();
        if (canTrim) {
            String cmd = statusPrefix + attack.targetMap + " " + attack.targetZone + " " + attack.targetSpot;
            MessageSender.getInstance().sendStringQ(cmd);
            AutoPlayer.sendChat(resumeMessage);
            GameManager.sleepQuietly(500L);
            MessageSender.getInstance().sendStringQ(cmd);
        }
    }

    /**
     * Runs the exit sequence. Off the slot maps it reaches the staging map, holds there 3000 ms,
     * then calls resetState. On a slot map it acts at most every 3000 ms.
     */
    private void cycleSlots() {
        long now = System.currentTimeMillis();
        short screen = GameState2.currentMap;
        if (screen != 157 && screen != 158 && screen != 159) {
            final int pw = OptionsForm.pageWidth > 0 ? OptionsForm.pageWidth : 72;
            final int ph = OptionsForm.pageWidth > 0 ? OptionsForm.pageHeight : 22;
            if (GameState2.currentMap != pw) {
                this.goToMap(pw, ph, -1, -1);
            } else if (holdStart == 0L) {
                holdStart = now;
                // The idle message, command and signal are sent only when the exit did not come
                // through retryPending.
                if (!this.retryPending) {
                    AutoPlayer.sendChat(idleMessage);
                    GameState.sendCommand(0, 2, 0);
                    GameManager.sleepQuietly(200L);
                    MessageSender.getInstance().sendSignal27();
                }
            } else if (now - holdStart >= 3000L) {
                resetState();
            }
        } else {
            // While retryPending is set, the task keeps heading for the staging map instead of
            // cycling the slot maps.
            if (this.retryPending) {
                if (now - this.lastActionTime < 3000L) {
                    return;
                }
                final int pw = OptionsForm.pageWidth > 0 ? OptionsForm.pageWidth : 72;
                final int ph = OptionsForm.pageWidth > 0 ? OptionsForm.pageHeight : 22;
                this.lastActionTime = now;
                this.goToMap(pw, ph, -1, -1);
                return;
            }
            if (now - this.lastActionTime < 3000L) {
                return;
            }
            if (TimedEventScreen.anyTargetPresent()) {
                TimedEventScreen.selectNearestTarget();
                return;
            }
            boolean owned = false;
            for (int i = 0; i < GameState.mobs.size(); i++) {
                GroundItem item = (GroundItem) GameState.mobs.elementAt(i);
                if (item == null || item.hp <= 0 || item.status == 1) {
                    continue;
                }
                owned = true;
                break;
            }
            if (owned) {
                goTo(-1, -1);
                return;
            }
            // Cycles 157 -> 158 -> 159 -> 157; any other value cannot occur here, because the
            // branch requires a slot map.
            int next = screen == 157 ? 158 : (screen == 158 ? 159 : 157);
            this.lastActionTime = now;
            goToMap(next, -2, -1, -1);
        }
    }

    /**
     * Matches any queued item at the same posX and posY on the current map; identity is not
     * compared.
     */
    private boolean isInSlotQueue(GroundItem l) {
        if (l == null) return false;
        short screen = GameState2.currentMap;
        if (screen < 0 || screen >= queues.length || queues[screen] == null) {
            return false;
        }
        SyncVector q = queues[screen];
        for (int i = 0; i < q.size(); i++) {
            GroundItem other = (GroundItem) q.elementAt(i);
            if (other != null && other.posX == l.posX && other.posY == l.posY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before tick. It resets all per-session fields and replaces the three slot queues,
     * so items recorded earlier are dropped. It then sets active so addToSlot records again.
     */
    public void start() {
        super.init();
        this.state = 0;
        this.phase = 199;
        this.targetCode = 0;
        this.slotsDone = new boolean[3];
        this.activeCode = 0;
        this.startTime = System.currentTimeMillis();
        this.lastAttackTime = 0;
        this.lastNoticeTime = 0;
        this.holdStart = 0;
        this.finishing = false;
        this.retryPending = false;
        this.lastActionTime = 0;
        this.seenTrigger = false;
        this.lastSeenTime = 0;
        this.finishRequested = false;
        this.hintsEnabled = OptionsForm.showHints;
        this.targetMap = primaryCode();
        this.targetZone = secondaryCode();
        this.specialMap = GameState2.isSpecialMap(this.targetMap);
        queues[157] = new SyncVector<GroundItem>();
        queues[158] = new SyncVector<GroundItem>();
        queues[159] = new SyncVector<GroundItem>();
        active = true;
        TimedEventScreen.wasStarted = OptionsForm.debugMode;
        TimedEventScreen.sessionOpen = false;
        TimedEventScreen.phase1Done = false;
        TimedEventScreen.phase2Done = false;
        TimedEventScreen.phase3Done = false;
        TimedEventScreen.phase1Armed = false;
        TimedEventScreen.phase2Armed = false;
        TimedEventScreen.phase3Armed = false;
        if (TimedEventScreen.restartRequested) {
            TimedEventScreen.restartRequested = false;
        }
    }

    @Override
    protected void tick() {
        if (AutoPlayer.autoSendFlag) {
            Task.autoSend();
        }
        // While the player is blocked, handleBlocked(true) takes the whole tick.
        if (isBlocked(Player.getInstance())) {
            handleBlocked(true);
            return;
        }
        long now = System.currentTimeMillis();
        short current = GameState2.currentMap;
        boolean inSlot = isSlotCode(current);
        if (inSlot) {
            if (!this.seenTrigger) {
                this.seenTrigger = true;
            }
            this.lastSeenTime = now;
        } else if (this.state == 1 && this.seenTrigger && current > 0 && !this.finishRequested && !this.finishing && now - this.lastSeenTime >= 2000L) {
            this.requestFinish();
        }
        if (!inSlot) {
            if (this.state == 2) {
                deactivate();
            } else if (this.finishing) {
                cycleSlots();
            } else {
                resumeSlot();
            }
            return;
        }
        // For the first 15000 ms after startTime with hints on, the task only posts pauseMessage,
        // at most every 10000 ms.
        if (OptionsForm.showHints && now - this.startTime <= 15000L) {
            if (System.currentTimeMillis() - this.lastNoticeTime >= 10000L) {
                AutoPlayer.sendChat(pauseMessage);
                this.lastNoticeTime = System.currentTimeMillis();
            }
            return;
        }
        if (this.state != 2) {
            this.state = 1;
        }
        // TimedEventScreen targets take priority over every other branch.
        if (TimedEventScreen.anyTargetPresent()) {
            TimedEventScreen.selectNearestTarget();
        } else if (this.state == 2) {
            deactivate();
        } else if (this.finishing) {
            cycleSlots();
        } else {
            updateSlot();
        }
    }

    private void updateSlot() {
        if (this.activeCode == 0) {
            this.activeCode = GameState2.currentMap;
        }
        int bh = Player.progress;
        int threshold = thresholdFor(GameState2.currentMap);
        // Example: progress 75 on map 158 passes threshold 71 and selects 159. Because the current
        // map differs, the task travels there, at most once per 1000 ms.
        if (bh >= threshold && bh <= 100) {
            int s = slotForLevel(bh);
            if (s != 0) {
                this.activeCode = s;
            }
        }
        if (this.activeCode != 0) {
            if (GameState2.currentMap == this.activeCode) {
                // Below 100 the task fights ordinary mobs; at 100 it switches to the timed
                // targets.
                if (bh < 100) {
                    engageTargets();
                } else {
                    engageTimedTargets();
                }
                return;
            }
        }
        if (this.activeCode == 157 || this.activeCode == 158 || this.activeCode == 159) {
            // Reuses lastAttackTime to limit travel requests to one per second.
            if (System.currentTimeMillis() - this.lastAttackTime < 1000L) {
                return;
            }
            this.goToMap(this.activeCode, -2, -1, -1);
            this.lastAttackTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns the selected skill unless autoSkill is on. With autoSkill, it scans skills whose
     * cooldown has passed, allowing 300 ms early. The last skill that matches the job's rule wins,
     * and the selected skill is the fallback.
     */
    private Ability findTarget(Player p) {
        Ability best = p.selectedSkill;
        if (best == null || best.type == null) {
            return best;
        }
        if (!Player.autoSkill) {
            return best;
        }
        int job = p.jobInfo.id;
        long now = System.currentTimeMillis();
        for (int i = 0; i < p.skills.size(); i++) {
            Ability a = (Ability) p.skills.elementAt(i);
            if (a == null || a.type == null) continue;
            if (now - a.lastUsedTime < a.cooldownMs - 300L) continue;
            // Per-job rules keyed by job id: 1, 2, 3 and 5 match fixed ability ids, while 4 and 6
            // match kind 2 abilities, with 6 excluding ids 67 to 72.
            boolean match = job == 6 && (a.type.kind == 2 && (a.type.id < 67 || a.type.id > 72))
                    || job == 4 && (a.type.kind == 2 && a.type.kind != 31)
                    || job == 3 && a.type.id == 25
                    || job == 2 && (a.type.id == 13 || a.type.id == 16)
                    || job == 1 && a.type.id == 7
                    || job == 5 && (a.type.id == 42 || a.type.id == 43);
            if (match) best = a;
        }
        return best;
    }

    @Override
    public String toString() {
        // The label shown depends on the showHints option.
        return OptionsForm.showHints ? debugLabel : label;
    }
}

package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class AutoPlayer2 {
    private boolean switchedMode;
    private static int[] cooldownIds;
    private static long[] cooldowns;

    private static long lastSearchTime;
    public static BattleContext defaultSkill;
    protected long lastAttackTime = 0L;
    private static SyncVector candidates;
    private static SyncVector blockedPlayers;
    public static SyncVector affectedList;
    private long lastMoveTime;
    private static String waitText;

    private static int lastTargetId;
    public static BattleContext activeSkill;
    private long lastTickTime;
    public boolean disabled;
    private byte commandId;
    private DataInputStream dataIn;
    public static SyncVector targetsBuffer;

    private static long lastCastTime;

    private ByteArrayInputStream inputBuffer;
    private static String targetText;
    public int lastX;
    public int lastY;
    public int targetSlot;
    public boolean inGroup;
    private int prevX;
    public int level;
    private int prevY;
    private static String alertText;
    public long startTime;
    public long score;
    public int currentSlot;
    public static SyncVector lootQueue;
    public static boolean searching;
    private static long lastLoadTime;
    private static long lastPopupTime;
    private static boolean waitingForLoot;
    public AutoPlayer2 other;

    static {
        initStrings();
        targetsBuffer = new SyncVector();
        affectedList = new SyncVector();
        candidates = new SyncVector();
        lastSearchTime = 0L;
        lastTargetId = -1;
        cooldownIds = new int[16];
        cooldowns = new long[16];
        waitingForLoot = false;
        lastPopupTime = 0L;
        lootQueue = new SyncVector();
        blockedPlayers = new SyncVector();
        lastCastTime = 0L;
        lastLoadTime = 0L;
        searching = false;
    }

    private static boolean isNearPlayer(Player player) {
        Player self = Player.getInstance();
        int pX = self.posX;
        int pY = self.posY;
        int startX = pX - self.halfWidth();
        int endX = pX + self.halfWidth();
        int startY = pY - self.halfHeight();
        int endY = pY + self.halfHeight();
        Math.abs(pX - player.posX);
        Math.abs(pY - player.posY);
        return player != null && startX <= player.posX && player.posX <= endX && startY <= player.posY && player.posY <= endY;
    }

    public static boolean isIgnored(Player player) {
        return !(player.hp > 0 && player.state != 14 && player.state != 5);
    }

    private void retargetSlot() {
        if (RouteStore.isOverride()) {
            int[] route = RouteStore.getRoute();
            int idx = RouteStore.getIndex();
            if (route == null || route.length == 0) {
                walkToSpot(GameState.currentIndex);
                return;
            }
            if (idx < 0 || idx >= route.length)
                idx = 0;
            int slot = route[idx];
            if (GameState.currentIndex != slot) {
                this.currentSlot = slot;
                moveToSpot(slot);
                if (isLeaderSelf())
                    ServerRequests.getInstance().sendStringG(targetText + this.currentSlot);
                return;
            }
            idx++;
            if (idx >= route.length)
                idx = 0;
            RouteStore.setIndex(idx);
        } else {
            walkToSpot(GameState.currentIndex);
        }
    }

    private static boolean isWithinRange(Player player, Player other) {
        return Math.abs(player.posX - other.posX) <= 50 && Math.abs(player.posY - other.posY) <= 50;
    }

    private static Player findNextTarget() {
        Player self = Player.getInstance();
        for (int i = 0; i < World.players.size(); ++i) {
            Player target;
            if ((target = (Player) World.players.elementAt(i)) == null ||
                    isIgnored(target) || target == Player.getInstance()
                    || BlacklistEditor.containsEntry(target.name) || BlacklistScreen.containsEntry(target.name))
                continue;
            if (GameState.isPvp()) {
                if (target.isDead() || NoteListScreen.containsEntry(target.name) ||
                        (self.side != 4 || target.side != 5) && (self.side != 5 || target.side != 4))
                    continue;
                if (!anyPlayerMatches()) {
                    Player.getInstance().targetPlayer = target;
                    return target;
                }
                if (NameListScreen.containsName(target.name)) {
                    Player.getInstance().targetPlayer = target;
                    return target;
                }
                continue;
            }
            if (AutoPlayer.isNameKnown(target.name) || NoteListScreen.containsEntry(target.name))
                continue;
            if (SettingsForm5.secondIndex != 2 ||
                    target.side == 3 ||
                    Player.getInstance().id == target.leaderId ||
                    target.side == 1) {
                if (SettingsForm5.fourthIndex == 1) {
                    if (SettingsForm5.soundIndex == 1) {
                        if (NameListScreen.containsName(target.name) && isNearPlayer(target)) {
                            Player.getInstance().targetPlayer = target;
                            return target;
                        }
                    } else if (NameListScreen.containsName(target.name)) {
                        Player.getInstance().targetPlayer = target;
                        return target;
                    }
                } else if (SettingsForm5.soundIndex != 1) {
                    Player.getInstance().targetPlayer = target;
                    return target;
                } else if (isNearPlayer(target)) {
                    Player.getInstance().targetPlayer = target;
                    return target;
                }
            }
        }
        return null;
    }

    protected static boolean isStunned() {
        Player self;
        if ((self = Player.getInstance()).hasEffects) {
            for (int i = 0; i < self.effects.size(); ++i) {
                EffectSlot slot;
                if ((slot = (EffectSlot) self.effects.elementAt(i)) != null &&
                        slot.type.kind == 12) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setTarget(Player player) {
        Player.getInstance().targetActor = null;
        Player.getInstance().resetTargets();
        Player.getInstance().targetEntity = null;
        Player.resetFlag = true;
        Player.getInstance().targetPlayer = player;
    }

    protected final void useSpecialSkill() {
        if (GameState.screenId != 22) {
            onClick(22, -2, -1, -1);
            return;
        }
        Player self;
        if ((self = Player.getInstance()).pendingAction != null) {
            World.requestAction(12, 3, 0);
            WaitSignals.pause(500L);
            return;
        }
        for (int i = 0; i < self.skills.size(); ++i) {
            BattleContext sprite;
            if ((sprite = (BattleContext) self.skills.elementAt(i)) != null && !sprite.isCoolingDown()
                    && sprite.type.typeId >= 67 && sprite.type.typeId <= 72) {
                ServerRequests.getInstance().sendShortM(sprite.type.typeId);
                ServerRequests.getInstance().sendRequestW();
                WaitSignals.pause(500L);
                break;
            }
        }
        StateManager.sleepMillis(200L);
    }

    public static void removeLoot(Actor actor) {
        lootQueue.removeElement(actor);
    }

    public static void castOnActor(Actor actor) {
        SyncVector targets = new SyncVector();
        if (actor != null && Player.moveTo(actor.tileX, actor.tileY)) {
            Player.getInstance().targetActor = actor;
            targets.addElement(Player.getInstance().targetActor);
            BattleContext skill = Player.getInstance().affected;
            if (System.currentTimeMillis() - skill.lastHitTime >= skill.cooldownMillis) {
                skill.lastHitTime = System.currentTimeMillis();
                ServerRequests.getInstance().sendItemsAndUnits(targets, new SyncVector(), 1);
                skill.blinking = true;
                Player self = Player.getInstance();
                self.mana -= skill.cost;
                if (self.mana < 0) {
                    self.mana = 0;
                }
                if (!AutoPlayer.noAnimation) {
                    self.pressKey(World.slotIds[skill.type.typeId], 0);
                }
            }
        }
    }

    protected final void attackTarget(int lootType, int priorityFilter) {
        Player self = Player.getInstance();
        if (isStunned()) return;

        Player nearbyPlayer = this.inGroup && World.partyMembers.size() > 0
                ? ((ChatEntry) World.partyMembers.firstElement()).target : null;

        boolean noAllianceOrSameName = !this.inGroup || AutoPlayer.playerName == null || self.name.equals(AutoPlayer.playerName);

        Actor target = self.targetActor;
    
        if (AutoPlayer.replayMode && AutoPlayer.itemLists[GameState.screenId].size() > 0 && AutoPlayer.dropCount < 0) {
            moveToNextSpot(priorityFilter, noAllianceOrSameName);
            return;
        }
    
        boolean recentlyAttacked = false;
        boolean nearbyLoot = isCellOccupied(priorityFilter, self.posX, self.posY);
        boolean nearBlockedPlayer = isBlocked(self.posX, self.posY);
        boolean lootAtTarget = target != null && isCellOccupied(priorityFilter, target.tileX, target.tileY);
    
        if (nearbyLoot || nearBlockedPlayer || lootAtTarget) {
            AutoPlayer.sendMessage(alertText);
            boolean handledByOtherTask = !(nearbyLoot || lootAtTarget) || (!(this instanceof AutoPlayer3) && !(this instanceof LevelTask2));
            boolean shouldRetarget = handledByOtherTask && RouteStore.shouldFight() && noAllianceOrSameName;
            if (shouldRetarget) {
                retargetSlot();
                return;
            }
            recentlyAttacked = true;
            target = null;
        }
    
        if (target == null
            || target.status == 0
            || target.hp <= 0
            || SettingsScreen.shouldWarn(target)
            || !isValidLoot(target, lootType)
            || !isLootFilterMismatch(target.priority, priorityFilter)
            || System.currentTimeMillis() - lastAttackTime > 5000L) {
            target = findLootTarget(self, lootType, priorityFilter, nearbyPlayer, noAllianceOrSameName);
        }
    
        if (target == null && recentlyAttacked && this.prevX > 0 && this.prevY > 0) {
            Player.moveTo(this.prevX, this.prevY);
        }
    
        // Revive a fallen party member with the kind 4 skill
        if (Player.autoRevive && World.partyMembers.size() > 0 && self.profile.kind == 6 && self.hp > 0) {
            for (int i = 0; i < self.skills.size(); ++i) {
                BattleContext sprite;
                if ((sprite = (BattleContext) self.skills.elementAt(i)) == null || sprite.type.category != 4)
                    continue;
                if (sprite.isCoolingDown()) break;
                for (int k = 0; k < World.partyMembers.size(); ++k) {
                    ChatEntry entry = (ChatEntry) World.partyMembers.elementAt(k);
                    if (entry.ownerId != self.id && entry.target != null && entry.target.hp <= 0) {
                        Player member = entry.target;
                        if (Math.abs(self.posX - member.posX) > 50 || Math.abs(self.posY - member.posY) > 50)
                            Player.moveTo(member.posX, member.posY);
                        StateManager.sleepMillis(500L);
                        ServerRequests.getInstance().sendIntAd(entry.ownerId);
                        sprite.lastHitTime = System.currentTimeMillis();
                        sprite.blinking = true;
                        self.pressKey(World.slotIds[sprite.type.typeId], 0);
                        StateManager.sleepMillis(1000L);
                        return;
                    }
                }
                break;
            }
        }
    
        if (Player.autoLoot && !this.disabled && (target == null || (target.priority == 0 && (priorityFilter & 6) != 0))) {
            boolean gold = (priorityFilter & 0x2) != 0;
            boolean items = (priorityFilter & 0x4) != 0;
    
            for (int i = 0; i < lootQueue.size(); ++i) {
                Actor loot = (Actor) lootQueue.elementAt(i);
                if (loot.hp > 0 && loot.status != 0 && loot.status != 1
                    && !isCellOccupied(priorityFilter, loot.tileX, loot.tileY)
                    && !isBlocked(loot.tileX, loot.tileY)
                    && isValidLoot(loot, lootType)
                    && (gold && loot.priority == 1 || items && loot.priority == 2)
                    && !SettingsScreen.shouldWarn(loot)) {
                    target = loot;
                    selectLoot(loot);
                    break;
                }
            }
        }
    
        if (activeSkill != null) {
            BattleContext skill = activeSkill;
            if (skill.isCoolingDown()) {
                if (AutoPlayer.isIdInUse(545) && Player.useExtra) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null
                            && extra.type.typeId >= 67 && extra.type.typeId <= 72
                            && System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skill = extra;
                            break;
                        }
                    }
                }
    
                if (Player.useSkills) {
                    if (self.profile.kind == 6) {
                        for (int i = 0; i < self.extraSkills.size(); ++i) {
                            BattleContext extra;
                            if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null
                                && extra.type.category == 2
                                && (extra.type.typeId < 67 || extra.type.typeId > 72)
                                && System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                                skill = extra;
                                StateManager.sleepMillis(500L);
                            }
                        }
                    }
    
                    if (self.profile.kind == 4) {
                        for (int i = 0; i < self.extraSkills.size(); ++i) {
                            BattleContext extra;
                            if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null
                                && extra.type.category == 2
                                && extra.type.category != 31
                                && System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                                skill = extra;
                                StateManager.sleepMillis(500L);
                            }
                        }
                    }
    
                    if (self.profile.kind == 3) {
                        for (int i = 0; i < self.extraSkills.size(); ++i) {
                            BattleContext extra;
                            if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null
                                && extra.type.typeId == 25
                                && System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                                skill = extra;
                                StateManager.sleepMillis(500L);
                            }
                        }
                    }
    
                    if (self.profile.kind == 2) {
                        for (int i = 0; i < self.extraSkills.size(); ++i) {
                            BattleContext extra;
                            if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null
                                && (extra.type.typeId == 13 || extra.type.typeId == 16)
                                && System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                                skill = extra;
                                StateManager.sleepMillis(500L);
                            }
                        }
                    }
    
                    if (self.profile.kind == 1) {
                        for (int i = 0; i < self.extraSkills.size(); ++i) {
                            BattleContext extra;
                            if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null
                                && extra.type.typeId == 7
                                && System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                                skill = extra;
                                StateManager.sleepMillis(500L);
                            }
                        }
                    }
    
                    if (self.profile.kind == 5) {
                        for (int i = 0; i < self.extraSkills.size(); ++i) {
                            BattleContext extra;
                            if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null
                                && (extra.type.typeId == 42 || extra.type.typeId == 43)
                                && System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                                skill = extra;
                                StateManager.sleepMillis(500L);
                            }
                        }
                    }
                }
            }
    
            if (System.currentTimeMillis() - skill.lastHitTime >= skill.cooldownMillis) {
                if (skill.type.category == 2) {
                    ServerRequests.getInstance().sendShortM(skill.type.typeId);
                    ServerRequests.getInstance().sendRequestW();
                    skill.lastHitTime = System.currentTimeMillis();
                    skill.blinking = true;
                    StateManager.sleepMillis(500L);
                    return;
                }
    
                if (target == null || target.hp <= 0 || !isValidLoot(target, lootType) || !isLootFilterMismatch(target.priority, priorityFilter)) return;
    
                if ((skill.type.category == 1 || skill.type.category == 3)
                    && (
                        TrigMath.abs(self.posX - target.x) > skill.defaultY + 30
                    ||  TrigMath.abs(self.posY - target.y) > skill.defaultX + 30)) {
                    selectLoot(target);
                    return;
                }
    
                int rx = skill.defaultY;
                int ry = skill.defaultX;
    
                targetsBuffer.removeAllElements();
                affectedList.removeAllElements();
                targetsBuffer.addElement(target);
    
                for (int i = 0; i < World.buildings.size() && targetsBuffer.size() + affectedList.size() < skill.spriteWidth; ++i) {
                    Actor b = (Actor) World.buildings.elementAt(i);
                    if (b.status != 0 && b.status != 1 && !b.equals(target)
                        && target.x - 100 <= b.x && b.x <= target.x + 100
                        && target.y - 50 <= b.y && b.y <= target.y + 50
                        && isLootFilterMismatch(b.priority, priorityFilter)
                        && isValidLoot(b, lootType)) {
                        targetsBuffer.addElement(b);
                    }
                }
    
                for (int i = 0; i < World.players.size() && targetsBuffer.size() + affectedList.size() < skill.spriteWidth; ++i) {
                    Player p = (Player) World.players.elementAt(i);
                    if (p.hp > 0 && p.state != 14 && p.state != 5 && p.state != 15
                        && (p.side == 3 || self.side == 3
                            || p.side == 1 && self.side == 1
                            || self.leaderId >= 0 && self.leaderId == p.id
                            || self.allyId >= 0 && self.allyId == p.id
                            || p.leaderId == self.id)
                        && !AutoPlayer.isNameKnown(p.name)
                        && target.tileX - rx <= p.posX && p.posX <= target.tileX + rx
                        && target.tileY - ry <= p.posY && p.posY <= target.tileY + ry) {
                        affectedList.addElement(p);
                    }
                }
    
                ServerRequests.getInstance().sendShortM(skill.type.typeId);
                ServerRequests.getInstance().sendItemsAndUnits(targetsBuffer, new SyncVector(), 1);
                skill.lastHitTime = System.currentTimeMillis();
                skill.blinking = true;
    
                if (!AutoPlayer.noAnimation) {
                    int key = (AutoPlayer.useOverrideSlot && AutoPlayer.overrideSlot > 0 && AutoPlayer.overrideSlot < World.slotIds.length)
                        ? AutoPlayer.overrideSlot
                        : (int) skill.type.typeId;
                    self.pressKey(World.slotIds[key], 0);
                }
    
                lastAttackTime = System.currentTimeMillis();
            }
        }
    }

    private boolean isBlocked(int x, int y) {
        if (Player.avoidPlayers) {
            for (int i = 0; i < blockedPlayers.size(); ++i) {
                Player player = (Player) blockedPlayers.elementAt(i);
                if (!isIgnored(player) &&
                        TrigMath.abs(x - player.posX) <= 300 &&
                        TrigMath.abs(y - player.posY) <= 300)
                    return true;
            }
            return false;
        }
        return false;
    }

    protected static void collectLoot(boolean waitForParty) {
        Player self = Player.getInstance();
        if (AutoPlayer.partyOption && self.queuedCount > 0) {
            lootQueue.removeAllElements();
            searching = false;
            WaitSignals.enabled = true;
            ServerRequests.getInstance().sendRequestI();
            WaitSignals.enabled = false;
            return;
        } else {
            if (waitForParty) {
                if (waitingForLoot) {
                    if (System.currentTimeMillis() - lastPopupTime < 1000L)
                        return;
                    waitingForLoot = false;
                } else if (Player.autoRevive && World.partyMembers.size() > 0) {
                    for (int i = 0; i < World.partyMembers.size(); ++i) {
                        ChatEntry entry = (ChatEntry) World.partyMembers.elementAt(i);
                        if (entry.ownerId != self.id && entry.target != null && entry.target.hp > 0 && entry.target.profile.kind == 6) {
                            AutoPlayer.sendMessage(waitText);
                            lastPopupTime = System.currentTimeMillis();
                            waitingForLoot = true;
                            return;
                        }
                    }
                }
            }

            lootQueue.removeAllElements();
            searching = false;
            WaitSignals.enabled = true;
            ServerRequests.getInstance().sendRequestP();
            GameState.refreshAll();
            WaitSignals.enabled = false;
        }
    }

    public static void updateLoot(boolean waitForParty) {
        collectLoot(waitForParty);
    }

    protected final void moveToNextSpot(int priorityFilter, boolean isLeader) {
        if (AutoPlayer.dropCount < 0 || AutoPlayer.dropCount >= AutoPlayer.itemLists[GameState.screenId].size())
            AutoPlayer.dropCount = 0;

        while (!AutoPlayer.isStopped()) {
            int x = ((Integer) AutoPlayer.itemLists[GameState.screenId].elementAt(AutoPlayer.dropCount)).intValue();
            int y = ((Integer) AutoPlayer.commandTables[GameState.screenId].elementAt(AutoPlayer.dropCount)).intValue();

            Actor target = findLootAt(x, y);

            if (!isCellOccupied(priorityFilter, x, y) &&
                    !this.isBlocked(x, y) &&
                    target != null &&
                    !isCellOccupied(priorityFilter, target.tileX, target.tileY)) {

                this.prevX = Player.getInstance().posX;
                this.prevY = Player.getInstance().posY;

                Player.moveTo(x, y);
                Player.getInstance().targetActor = target;
                StateManager.sleepMillis(100L);
                return;
            }
            StateManager.sleepMillis(100L);
            ++AutoPlayer.dropCount;

            if (AutoPlayer.dropCount == AutoPlayer.itemLists[GameState.screenId].size()) {
                AutoPlayer.dropCount = 0;

                if (RouteStore.shouldFight() && isLeader) {
                    this.retargetSlot();
                }
            }
        }
    }

    public final void loadBuffer(byte[] data) {
        this.inputBuffer = new ByteArrayInputStream(data);
        this.dataIn = new DataInputStream(this.inputBuffer);
    }

    public static void clearBlocked() {
        blockedPlayers.removeAllElements();
    }

    private static Player findClosestPlayer() {
        Player self = Player.getInstance();
        Player result = null;

        for (int idx = 0; idx < World.players.size(); ++idx) {
            Player other = (Player) World.players.elementAt(idx);
            if (other.hp > 0 && other.state != 14 && other.state != 5 && other.state != 15 &&
                    !AutoPlayer.isNameKnown(other.name) && !NoteListScreen.containsEntry(other.name)) {
                if (GameState.isPvp()) {
                    if (isSameTeam(self, other)) {
                        result = other;
                    }
                } else {
                    result = other;
                }
            }
        }
        self.targetPlayer = result;
        return result;
    }

    protected static void returnToTown() {
        Player self = Player.getInstance();
        if (!AutoPlayer.isIdInUse(37) && !AutoPlayer.isIdInUse(35)) {
            Player npc;
            if ((npc = World.findPlayerById(13)) != null && Math.abs(npc.posX - self.posX) <= 400
                    && Math.abs(npc.posY - self.posY) <= 400) {
                Player.moveTo(npc.posX > 400 ? npc.posX - 400 : npc.posX + 400, npc.posY);
            }
            ServerRequests.getInstance().sendRequestJj();
        } else {
            Player.moveTo(self.posX, GameState.baseY);
        }
        long start = System.currentTimeMillis();
        while (self.hp > 0 && System.currentTimeMillis() - start < 5000L) {
            StateManager.sleepMillis(100L);
        }
    }

    protected final void walkToSpot(int targetIndex) {
        if (this.inGroup && AutoPlayer.playerName != null && !Player.getInstance().name.equals(AutoPlayer.playerName)) {
            return;
        } else {
            int slotIndex;
            if ((slotIndex = AutoPlayer.findSlotOf(37)) == -1) {
                slotIndex = AutoPlayer.findSlotOf(35);
            }
            long waitMillis = slotIndex != -1 ? 2000L : 3000L;
            if (System.currentTimeMillis() - lastLoadTime <= waitMillis) {
                this.currentSlot = GameState.currentIndex;
                StateManager.sleepMillis(100L);
            } else {
                World world = World.getInstance();
                Player npc;
                if ((npc = World.findPlayerById(13)) == null || npc.state == 15) {
                    if (GameState.screenId != 99 && GameState.screenId != 103 &&
                            GameState.screenId != 134 && GameState.screenId != 135 &&
                            GameState.screenId != 136 && GameState.screenId != 137) {
                        this.currentSlot = GameState.currentIndex;
                        return;
                    }
                } else if (slotIndex == -1 &&
                        (Math.abs(npc.posX - Player.getInstance().posX) > 22 ||
                                Math.abs(npc.posY - Player.getInstance().posY) > 22)) {
                    Player.moveTo(npc.posX, npc.posY);
                    StateManager.sleepMillis(100L);
                }
                if (slotIndex != -1) {
                    World.getInstance().refreshView();
                } else {
                    ServerRequests.getInstance().sendRequestJj();
                }
                for (int attempt = 0; attempt < 50; ++attempt) {
                    StateManager.sleepMillis(100L);
                    if (World.getInstance().pathCosts != null) {
                        break;
                    }
                }
                if (World.getInstance().pathCosts == null) {
                    this.currentSlot = GameState.currentIndex;
                    return;
                } else {
                    int targetSpriteId = -1;
                    if (targetIndex < 0) {
                        targetIndex = world.pathCosts.length - 1;
                    } else if (targetIndex >= world.pathCosts.length) {
                        targetIndex = 0;
                    }
                    if (this instanceof RefillTask) {
                        targetSpriteId = (targetIndex / 5 + 1) * 5 % world.pathCosts.length;
                    } else {
                        // pick the cheapest other spot
                        int bestCost = -1;
                        for (int spot = (targetIndex + 1) % world.pathCosts.length;
                             spot != targetIndex;
                             spot = (spot + 1) % world.pathCosts.length) {
                            if (bestCost == -1 || world.pathCosts[spot] < bestCost) {
                                targetSpriteId = spot;
                                bestCost = world.pathCosts[spot];
                            }
                        }
                    }
                    ServerRequests.getInstance().sendPairBytes(targetSpriteId, slotIndex);
                    GameState.waitMillis(3000L);
                    this.currentSlot = targetSpriteId;
                    if (isLeaderSelf()) {
                        ServerRequests.getInstance().sendStringG(targetText.concat(String.valueOf(targetSpriteId)));
                    }
                    int tries = 0;
                    while (GameState.currentIndex != targetSpriteId && tries < 5) {
                        ++tries;
                        int pendingEvent = GameScreen.pendingEvent;
                        StateManager.sleepMillis(3000L);
                        ServerRequests.getInstance().sendPairBytes(targetSpriteId, slotIndex);
                        GameState.waitMillis(3000L);
                    }
                    lastLoadTime = System.currentTimeMillis();
                }
            }
        }
    }

    protected boolean hasNearbyMonsters() {
        Player self = Player.getInstance();
        int range = AutoPlayer.smartTargeting ? AutoPlayer.alternateRange : (AutoPlayer.xValue < 0 ? -1 : AutoPlayer.xValue);
        for (int i = 0; i < World.entities.size(); ++i) {
            Movement entity;
            if (!(entity = (Movement) World.entities.elementAt(i)).isDone &&
                    (self.profile.kind == 1 && entity.type.id == 218 ||
                            entity.type.category == 19 ||
                            AutoPlayer.isPermitted(entity.type) &&
                                    (AutoPlayer.countEmptySlots() > 2 || entity.type.isHidden && AutoPlayer.isIdInUse(entity.type.id))) &&
                    (range < 0 || TrigMath.distance(self.posX, self.posY, entity.endX, entity.endY) <= range) &&
                    !this.isBlocked(entity.endX, entity.endY)) {
                return true;
            }
        }
        return false;
    }

    public final int buildFlags(boolean flagBits, boolean cheapPlaces, boolean useFood) {
        if (this.disabled) {
            return -1;
        } else {
            int flags = 0;
            if (flagBits) {
                flags = 1;
            }
            if (cheapPlaces) {
                flags |= 2;
            }
            if (useFood) {
                flags |= 4;
            }
            return flags;
        }
    }

    static Player findTargetPlayer() {
        for (int i = 0; i < World.players.size(); ++i) {
            Player player;
            if ((player = (Player) World.players.elementAt(i)) != null &&
                    !player.isDead() &&
                    (player.side == 3 ||
                            Player.getInstance().id == player.leaderId ||
                            player.side == 1)) {
                return player;
            }
        }
        return null;
    }

    private void findNearestMob(Player player, int entityTypeId) {
        long now;
        if ((now = System.currentTimeMillis()) - lastSearchTime >= AutoPlayer.elapsedTime) {
            int flags = buildFlags(Player.allowAttacks, Player.allowLoot, Player.allowMove);
            Movement best = null;
            int bestDistance = AutoPlayer.alternateRange + 1;
            int count = World.entities.size();
            for (int i = 0; i < count; ++i) {
                Movement entity;
                int distance;
                if (isValidMob(player, entityTypeId, flags, entity = (Movement) World.entities.elementAt(i)) &&
                        !isOnCooldown(entity.entityId, now) &&
                        (distance = TrigMath.distance(player.posX, player.posY, entity.endX, entity.endY)) <= AutoPlayer.alternateRange &&
                        distance < bestDistance) {
                    bestDistance = distance;
                    best = entity;
                }
            }
            if (best != null) {
                lastTargetId = best.entityId;
                player.targetEntity = best;
                ServerRequests.getInstance().sendShortW(best.entityId);
                lastSearchTime = now;
                recordCooldown(best.entityId, now, 500L);
            }
        }
    }

    public static void useHealingPotions() {
        if (!hasMatchingItem(ItemTypes.getType((short) 275)) &&
                AutoPlayer.findBlock(275) != null) {
            ServerRequests.getInstance().sendByteL(AutoPlayer.findBlock(275).gainAmount);
            StateManager.sleepMillis(200L);
            hasMatchingItem(ItemTypes.getType((short) 275));
        } else if (!hasMatchingItem(ItemTypes.getType((short) 276)) &&
                AutoPlayer.findBlock(276) != null) {
            ServerRequests.getInstance().sendByteL(AutoPlayer.findBlock(276).gainAmount);
            StateManager.sleepMillis(200L);
            hasMatchingItem(ItemTypes.getType((short) 276));
        } else if (!hasMatchingItem(ItemTypes.getType((short) 277)) &&
                AutoPlayer.findBlock(277) != null) {
            ServerRequests.getInstance().sendByteL(AutoPlayer.findBlock(277).gainAmount);
            StateManager.sleepMillis(200L);
            hasMatchingItem(ItemTypes.getType((short) 277));
        } else if (!hasMatchingItem(ItemTypes.getType((short) 278)) &&
                AutoPlayer.findBlock(278) != null) {
            ServerRequests.getInstance().sendByteL(AutoPlayer.findBlock(278).gainAmount);
            StateManager.sleepMillis(200L);
            hasMatchingItem(ItemTypes.getType((short) 278));
        }
    }

    private boolean isLeaderSelf() {
        return this.inGroup && World.partyMembers.size() > 0 &&
                ((ChatEntry) World.partyMembers.firstElement()).ownerId ==
                        Player.getInstance().id;
    }

    static boolean anyPlayerMatches() {
        for (int i = 0; i < World.players.size(); ++i) {
            if (NameListScreen.containsName(((Player) World.players.elementAt(i)).name)) {
                return true;
            }
        }
        return false;
    }

    public static void addLoot(Actor actor) {
        if (actor.special || actor.status != 0 && actor.priority != 3 && actor.value != actor.getItemType().size) {
            if (!actor.special && actor.priority == 0) {
                if (actor.value == 10 * actor.getItemType().size) {
                    actor.priority = 1;
                } else {
                    if (actor.value != 100 * actor.getItemType().size &&
                            actor.typeId != 89) {
                        return;
                    }
                    actor.priority = 2;
                }
            }
            if (!lootQueue.contains(actor)) {
                lootQueue.addElement(actor);
            }
        }
    }

    private boolean isCellOccupied(int filter, int x, int y) {
        if (filter >= 4) {
            return false;
        }
        for (int i = 0; i < lootQueue.size(); ++i) {
            Actor loot;
            if ((loot = (Actor) lootQueue.elementAt(i)).priority != 0 && loot.hp > 0 && loot.status != 0) {
                boolean unwanted;
                if (loot.priority == 3) {
                    unwanted = false;
                } else if (loot.special && (filter & 6) != 6 ||
                        loot.priority == 1 && (filter & 2) == 0 ||
                        loot.priority == 2 && (filter & 4) == 0) {
                    unwanted = true;
                } else {
                    unwanted = false;
                }
                if (unwanted &&
                        TrigMath.abs(x - loot.x) <= 200 &&
                        TrigMath.abs(y - loot.y) <= 100) {
                    return true;
                }
            } else {
                lootQueue.removeElement(loot);
                --i;
            }
        }
        return false;
    }

    protected void moveToSpot(int spot) {
        if (GameState.currentIndex != spot) {
            int slotIndex;
            if ((slotIndex = AutoPlayer.findSlotOf(37)) == -1) {
                slotIndex = AutoPlayer.findSlotOf(35);
            }
            long waitMillis = slotIndex != -1 ? 2000L : 3000L;
            if (System.currentTimeMillis() - lastCastTime <= waitMillis) {
                StateManager.sleepMillis(100L);
                return;
            }
            Player npc;
            if ((npc = World.findPlayerById(13)) == null || npc.state == 15) {
                if (GameState.screenId != 99 && GameState.screenId != 103 &&
                        GameState.screenId != 134 && GameState.screenId != 135 &&
                        GameState.screenId != 136 && GameState.screenId != 137) {
                    return;
                }
                if (slotIndex < 0) {
                    return;
                }
            } else if (slotIndex == -1 &&
                    (Math.abs(npc.posX - Player.getInstance().posX) > 22 ||
                            Math.abs(npc.posY - Player.getInstance().posY) > 22)) {
                Player.moveTo(npc.posX, npc.posY);
                StateManager.sleepMillis(100L);
            }
            ServerRequests.getInstance().sendPairBytes(spot, slotIndex);
            GameState.waitMillis(3000L);
            int tries = 0;
            while (GameState.currentIndex != spot && tries < 5) {
                ++tries;
                int pendingEvent = GameScreen.pendingEvent;
                StateManager.sleepMillis(3000L);
                ServerRequests.getInstance().sendPairBytes(spot, slotIndex);
                GameState.waitMillis(3000L);
            }
            lastCastTime = System.currentTimeMillis();
        }
    }

    private static boolean isValidLoot(Actor actor, int lootType) {
        if ((actor.typeId == 202 && actor.status == 8) || actor.typeId == 225) {
            return false;
        }
        if (AutoPlayer.moveToTargetEnabled && lootType == -1) {
            boolean anyConfigured = false;
            for (int i = 0; i < AutoPlayer.intScratch.length; ++i) {
                if (AutoPlayer.intScratch[i] > 0) {
                    anyConfigured = true;
                    if (actor.typeId == AutoPlayer.intScratch[i]) {
                        return true;
                    }
                }
            }
            if (!anyConfigured) {
                return true;
            }
            return false;
        }
        if (lootType < 0 || actor.typeId == lootType) {
            return true;
        }
        return false;
    }

    private static void recordCooldown(int id, long now, long duration) {
        int slot = 0;
        for (int i = 0; i < cooldownIds.length; ++i) {
            if (cooldownIds[i] == id) {
                slot = i;
                break;
            }
            if (now >= cooldowns[i]) {
                slot = i;
                break;
            }
            if (cooldowns[i] < cooldowns[slot]) {
                slot = i;
            }
        }
        cooldownIds[slot] = id;
        long until;
        if ((until = now + duration) > cooldowns[slot]) {
            cooldowns[slot] = until;
        }
    }

    protected void onStart() {
        followLeader();
    }

    protected void followLeader() {
        if (this.inGroup) {
            if (this instanceof TargetTask) {
                return;
            }
            if (World.partyMembers.size() == 0) {
                return;
            }
            ChatEntry leaderEntry = (ChatEntry) World.partyMembers.firstElement();
            Player self;
            if ((self = Player.getInstance()).id != leaderEntry.ownerId) {
                Player leader;
                if ((leader = leaderEntry.target) != null && leader.hp > 0) {
                    Actor leaderTarget;
                    if ((leaderTarget = leader.targetActor) != null && leaderTarget.hp > 0 && leaderTarget.status != 0) {
                        self.targetActor = leaderTarget;
                    }
                }
            }
        }
    }

    protected void handleTarget(int targetType) {
        Player self = Player.getInstance();
    
        if (isStunned() || hasSpecialEffect()) return;
    
        Player currentTarget = self.targetPlayer;
    
        if (currentTarget == null && this.switchedMode) {
            this.switchedMode = false;
            ServerRequests.getInstance().sendByteAf(0);
        }
    
        if (self.targetPlayer == null) {
            if (targetType == 1) {
                findClosestPlayer();
            } else if (targetType == 0) {
                findNearestEnemy(self);
            } else if (targetType == 2 || targetType == 3) {
                findBestPlayer();
            }
    
            if (targetType == 3 && self.targetPlayer == null) {
                int flags = buildFlags(
                    Player.allowAttacks,
                    Player.allowLoot,
                    Player.allowMove
                );
                attackTarget(-1, flags);
                return;
            }
        } else if (activeSkill != null) {
            setTarget(currentTarget);
    
            // Main skill for target type 1, otherwise the active skill
            BattleContext skill = (targetType == 1) ? Player.getInstance().affected : activeSkill;
    
            // Fallback skills while the active skill is cooling down
            if (activeSkill.isCoolingDown() && targetType != 1) {
                if (self.profile.kind == 3) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
    
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.typeId == 25 &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skill = extra;
                            StateManager.sleepMillis(500L);
                        }
    
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.typeId == 24 &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis) {
                            affectedList.removeAllElements();
                            affectedList.addElement(currentTarget);
                            skill = extra;
                            ServerRequests.getInstance().sendShortM(extra.type.typeId);
                            ServerRequests.getInstance().sendItemsAndUnits(new SyncVector(), affectedList, 2);
                            extra.lastHitTime = System.currentTimeMillis();
                            extra.blinking = true;
                            if (!AutoPlayer.noAnimation) {
                                self.pressKey(World.slotIds[extra.type.typeId], 0);
                            }
                        }
                    }
                }
    
                if (self.profile.kind == 1) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.typeId == 7 &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skill = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
    
                if (self.profile.kind == 4) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.typeId == 34 &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skill = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
    
                if (self.profile.kind == 5) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.typeId == 43 &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skill = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
    
                if (self.profile.kind == 6) {
                    // any actionKind 2 skill outside ids 67-72
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.category == 2 &&
                            (extra.type.typeId < 67 || extra.type.typeId > 72) &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skill = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
            }
    
            if (skill.type.category == 2) {
                if (System.currentTimeMillis() - skill.lastHitTime >= skill.cooldownMillis) {
                    ServerRequests.getInstance().sendShortM(skill.type.typeId);
                    ServerRequests.getInstance().sendRequestW();
                    skill.lastHitTime = System.currentTimeMillis();
                    skill.blinking = true;
                    StateManager.sleepMillis(100L);
                    return;
                }
            } else {
                // Move closer when the target is out of range
                if ((skill.type.category == 1 || skill.type.category == 3) &&
                    (Math.abs(self.posX - currentTarget.posX) > skill.defaultY ||
                     Math.abs(self.posY - currentTarget.posY) > skill.defaultX)) {
                    if (targetType != 1 && targetType != 2 && targetType != 3 && targetType != -1) {
                        return;
                    }
                    if (System.currentTimeMillis() - this.lastMoveTime >= 300L) {
                        setTargetFor(currentTarget, 25L);
                        this.lastMoveTime = System.currentTimeMillis();
                        return;
                    }
                }
    
                if (NameListScreen.containsName(currentTarget.name) && (targetType == 2 || targetType == 3)) {
                    if (!AutoPlayer.useInvite) {
                        if (self.side != 3 && currentTarget.side != 3) {
                            ServerRequests.getInstance().sendByteAf(3);
                            this.switchedMode = true;
                        }
                    } else if (Player.getInstance().leaderId != currentTarget.id || Player.getInstance().id != currentTarget.leaderId) {
                        ServerRequests.getInstance().sendIntAc(currentTarget.id);
                    }
                }
    
                int rangeX = skill.defaultY;
                int rangeY = skill.defaultX;
    
                affectedList.removeAllElements();
                targetsBuffer.removeAllElements();
                affectedList.addElement(currentTarget);
    
                // Collect nearby players
                for (int i = 0; i < World.players.size() && targetsBuffer.size() + affectedList.size() < skill.spriteWidth; ++i) {
                    Player other;
    
                    if ((other = (Player) World.players.elementAt(i)).hp > 0 &&
                        other.state != 14 && other.state != 5 && other.state != 15 &&
                        !other.equals(currentTarget) &&
                        (
                            other.side == 3 || self.side == 3 ||
                            (other.side == 1 && self.side == 1) ||
                            (self.leaderId >= 0 && self.leaderId == other.id) ||
                            (self.allyId >= 0 && self.allyId == other.id) ||
                            other.leaderId == self.id
                        ) &&
                        !AutoPlayer.isNameKnown(other.name) &&
                        !NoteListScreen.containsEntry(other.name) &&
                        currentTarget.posX - rangeX <= other.posX && other.posX <= currentTarget.posX + rangeX &&
                        currentTarget.posY - rangeY <= other.posY && other.posY <= currentTarget.posY + rangeY) {
                        affectedList.addElement(other);
                    }
                }
    
                // Collect nearby actors
                for (int i = 0; i < World.buildings.size() && targetsBuffer.size() + affectedList.size() < skill.spriteWidth; ++i) {
                    Actor actor;
    
                    if ((actor = (Actor) World.buildings.elementAt(i)).status != 0 && actor.status != 1 &&
                        currentTarget.posX - 100 <= actor.x && actor.x <= currentTarget.posX + 100 &&
                        currentTarget.posY - 50 <= actor.y && actor.y <= currentTarget.posY + 50 &&
                        isLootFilterMismatch(actor.priority, 8)) {
                        targetsBuffer.addElement(actor);
                    }
                }
    
                ServerRequests.getInstance().sendShortM(skill.type.typeId);
                ServerRequests.getInstance().sendItemsAndUnits(targetsBuffer, affectedList, 2);
            }
    
            if (System.currentTimeMillis() - skill.lastHitTime >= skill.cooldownMillis) {
                skill.lastHitTime = System.currentTimeMillis();
                skill.blinking = true;
            }
        }
    }

    protected final void tickCombat() {
        Player self = Player.getInstance();
    
        if (self.comboCount >= SettingsForm5.numberValue && SettingsForm5.secondChecked &&
            System.currentTimeMillis() - this.lastTickTime >= 1500L &&
            AutoPlayer.findBlock(257) != null) {
            this.lastTickTime = System.currentTimeMillis();
            ServerRequests.getInstance().sendByteL(AutoPlayer.findBlock(257).gainAmount);
        }
    
        if (isStunned() || hasSpecialEffect()) return;
    
        Player currentTarget = self.targetPlayer;
    
        affectedList.removeAllElements();
        targetsBuffer.removeAllElements();
    
        if (currentTarget == null) {
            if (Player.getInstance().side == 3 && SettingsForm5.secondIndex != 3)
                ServerRequests.getInstance().sendByteAf(0);
    
            Player nextTarget = findNextTarget();
    
            if (nextTarget == null && SettingsForm5.modeIndex == 0) {
                int flags = buildFlags(
                    Player.allowAttacks,
                    Player.allowLoot,
                    Player.allowMove
                );
    
                attackTarget(-1, flags);
                return;
            }
            StateManager.resetSession(nextTarget);
    
            if (SettingsForm5.soundIndex == 0)
                setTargetFor(nextTarget, 10L);
    
            return;
        }
    
        if (SettingsForm5.soundIndex == 1 && !isNearPlayer(currentTarget)) {
            self.targetPlayer = null;
            return;
        }
    
        if (NoteListScreen.containsEntry(currentTarget.name)) {
            self.targetPlayer = null;
            return;
        }
    
        if (SettingsForm5.fourthIndex == 1 && !NameListScreen.containsName(currentTarget.name)) {
            self.targetPlayer = null;
            return;
        }
    
        if (System.currentTimeMillis() - this.lastMoveTime >= AutoPlayer.lastTickTime &&
            SettingsForm5.soundIndex == 0) {
            setTargetFor(currentTarget, AutoPlayer.lastPollTime);
            this.lastMoveTime = System.currentTimeMillis();
        }
    
        BattleContext skillToUse;
    
        if (Player.useSkills)
            skillToUse = activeSkill;
        else
            skillToUse = Player.getInstance().affected;
    
        if (skillToUse == null) return;
    
        if (skillToUse.isCoolingDown()) {
            if (AutoPlayer.isIdInUse(545) && Player.useExtra && Player.getInstance().pendingAction == null) {
                for (int i = 0; i < self.extraSkills.size(); ++i) {
                    BattleContext extra;
                    if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                        extra.type.typeId >= 67 && extra.type.typeId <= 72 &&
                        System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                        skillToUse = extra;
                        StateManager.sleepMillis(500L);
                    }
                }
            }
    
            if (Player.useSkills) {
                if (self.profile.kind == 3) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.typeId == 24 &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis) {
                            affectedList.removeAllElements();
                            affectedList.addElement(currentTarget);
                            skillToUse = extra;
    
                            ServerRequests.getInstance().sendShortM(extra.type.typeId);
                            ServerRequests.getInstance().sendItemsAndUnits(new SyncVector(), affectedList, 2);
                            extra.lastHitTime = System.currentTimeMillis();
                            extra.blinking = true;
    
                            if (!AutoPlayer.noAnimation)
                                self.pressKey(World.slotIds[extra.type.typeId], 0);
                        }
                    }
                }
    
                if (self.profile.kind == 6) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.category == 2 &&
                            (extra.type.typeId < 67 || extra.type.typeId > 72) &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skillToUse = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
    
                if (self.profile.kind == 4) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.category == 2 &&
                            extra.type.category != 31 &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skillToUse = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
    
                if (self.profile.kind == 3) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.typeId == 25 &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skillToUse = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
    
                if (self.profile.kind == 2) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            (extra.type.typeId == 13 || extra.type.typeId == 16) &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skillToUse = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
    
                if (self.profile.kind == 1) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            extra.type.typeId == 7 &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skillToUse = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
    
                if (self.profile.kind == 5) {
                    for (int i = 0; i < self.extraSkills.size(); ++i) {
                        BattleContext extra;
                        if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                            (extra.type.typeId == 42 || extra.type.typeId == 43) &&
                            System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                            skillToUse = extra;
                            StateManager.sleepMillis(500L);
                        }
                    }
                }
            } else if (self.profile.kind == 6) {
                for (int i = 0; i < self.extraSkills.size(); ++i) {
                    BattleContext extra;
                    if ((extra = (BattleContext) self.extraSkills.elementAt(i)) != null &&
                        (extra.type.typeId == 51 || extra.type.typeId == 52) &&
                        System.currentTimeMillis() - extra.lastHitTime >= extra.cooldownMillis - 300L) {
                        skillToUse = extra;
                        StateManager.sleepMillis(500L);
                    }
                }
            }
        }
    
        int rangeX = skillToUse.defaultY;
        int rangeY = skillToUse.defaultX;
    
        if (skillToUse.type.category == 2) {
            ServerRequests.getInstance().sendShortM(skillToUse.type.typeId);
            ServerRequests.getInstance().sendRequestW();
            skillToUse.lastHitTime = System.currentTimeMillis();
            skillToUse.blinking = true;
    
            if (!AutoPlayer.noAnimation)
                self.pressKey(World.slotIds[skillToUse.type.typeId], 0);
    
            StateManager.sleepMillis(500L);
            return;
        }
    
        if (!GameState.isPvp()) {
            switch (SettingsForm5.secondIndex) {
                case 0:
                    if (Player.getInstance().leaderId != currentTarget.id || Player.getInstance().id != currentTarget.leaderId) {
                        ServerRequests.getInstance().sendIntAc(currentTarget.id);
                        break;
                    }
                    // fall through
                case 1:
                    if (Player.getInstance().side != 3 || currentTarget.side != 3) {
                        ServerRequests.getInstance().sendByteAf(3);
                        break;
                    }
                    // fall through
                case 3:
                    if (Player.getInstance().side != 3)
                        ServerRequests.getInstance().sendByteAf(3);
                    break;
                default:
                    break;
            }
        }
    
        affectedList.removeAllElements();
        affectedList.addElement(currentTarget);
    
        Player other;
    
        if (SettingsForm5.fourthIndex == 1) {
            if (SettingsForm5.soundIndex != 1) {
                for (int i = 0; i < World.players.size() && affectedList.size() < skillToUse.spriteWidth; ++i) {
                    if ((other = (Player) World.players.elementAt(i)).hp > 0 &&
                        other.state != 14 && other.state != 5 && other.state != 15 &&
                        !other.equals(currentTarget) &&
                        (other.side == 3 || self.side == 3 ||
                         (other.side == 1 && self.side == 1) ||
                         (self.leaderId >= 0 && self.leaderId == other.id) ||
                         (self.allyId >= 0 && self.allyId == other.id)) &&
                        !AutoPlayer.isNameKnown(other.name) &&
                        !NoteListScreen.containsEntry(other.name) &&
                        NameListScreen.containsName(other.name)) {
                        affectedList.addElement(other);
                    }
                }
            } else {
                for (int i = 0; i < World.players.size() && affectedList.size() < skillToUse.spriteWidth; ++i) {
                    if ((other = (Player) World.players.elementAt(i)).hp > 0 &&
                        other.state != 14 && other.state != 5 && other.state != 15 &&
                        !other.equals(self) &&
                        (other.side == 3 || self.side == 3 ||
                         (other.side == 1 && self.side == 1) ||
                         (self.leaderId >= 0 && self.leaderId == other.id) ||
                         (self.allyId >= 0 && self.allyId == other.id)) &&
                        !AutoPlayer.isNameKnown(other.name) &&
                        !NoteListScreen.containsEntry(other.name) &&
                        isNearPlayer(other) &&
                        NameListScreen.containsName(other.name)) {
                        affectedList.addElement(other);
                    }
                }
    
                for (int i = 0; i < World.players.size() && affectedList.size() < skillToUse.spriteWidth; ++i) {
                    if ((other = (Player) World.players.elementAt(i)).hp > 0 &&
                        other.state != 14 && other.state != 5 && other.state != 15 &&
                        !other.equals(currentTarget) &&
                        !AutoPlayer.isNameKnown(other.name) &&
                        !NoteListScreen.containsEntry(other.name) &&
                        isWithinRange(other, currentTarget)) {
                        affectedList.addElement(other);
                    }
                }
            }
        } else {
            if (SettingsForm5.soundIndex != 1) {
                for (int i = 0; i < World.players.size() && affectedList.size() < skillToUse.spriteWidth; ++i) {
                    if ((other = (Player) World.players.elementAt(i)).hp > 0 &&
                        other.state != 14 && other.state != 5 && other.state != 15 &&
                        !other.equals(currentTarget) &&
                        (other.side == 3 || self.side == 3 ||
                         (other.side == 1 && self.side == 1) ||
                         (self.leaderId >= 0 && self.leaderId == other.id) ||
                         (self.allyId >= 0 && self.allyId == other.id)) &&
                        !AutoPlayer.isNameKnown(other.name) &&
                        !NoteListScreen.containsEntry(other.name) &&
                        currentTarget.posX - rangeX <= other.posX && other.posX <= currentTarget.posX + rangeX &&
                        currentTarget.posY - rangeY <= other.posY && other.posY <= currentTarget.posY + rangeY) {
                        affectedList.addElement(other);
                    }
                }
    
                for (int i = 0; i < World.players.size() && affectedList.size() < skillToUse.spriteWidth; ++i) {
                    if ((other = (Player) World.players.elementAt(i)).hp > 0 &&
                        other.state != 14 && other.state != 5 && other.state != 15 &&
                        !other.equals(currentTarget) &&
                        !AutoPlayer.isNameKnown(other.name) &&
                        !NoteListScreen.containsEntry(other.name) &&
                        isWithinRange(other, currentTarget)) {
                        affectedList.addElement(other);
                    }
                }
            } else {
                for (int i = 0; i < World.players.size() && affectedList.size() < skillToUse.spriteWidth; ++i) {
                    if ((other = (Player) World.players.elementAt(i)).hp > 0 &&
                        other.state != 14 && other.state != 5 && other.state != 15 &&
                        !other.equals(self) &&
                        (other.side == 3 || self.side == 3 ||
                         (other.side == 1 && self.side == 1) ||
                         (self.leaderId >= 0 && self.leaderId == other.id) ||
                         (self.allyId >= 0 && self.allyId == other.id)) &&
                        !AutoPlayer.isNameKnown(other.name) &&
                        !NoteListScreen.containsEntry(other.name) &&
                        isNearPlayer(other)) {
                        affectedList.addElement(other);
                    }
                }
    
                for (int i = 0; i < World.players.size() && affectedList.size() < skillToUse.spriteWidth; ++i) {
                    if ((other = (Player) World.players.elementAt(i)).hp > 0 &&
                        other.state != 14 && other.state != 5 && other.state != 15 &&
                        !other.equals(currentTarget) &&
                        !AutoPlayer.isNameKnown(other.name) &&
                        !NoteListScreen.containsEntry(other.name) &&
                        isWithinRange(other, currentTarget)) {
                        affectedList.addElement(other);
                    }
                }
            }
        }
    
        if (affectedList.size() > 0 &&
            System.currentTimeMillis() - skillToUse.lastHitTime >= skillToUse.cooldownMillis) {
    
            ServerRequests.getInstance().sendShortM(skillToUse.type.typeId);
            ServerRequests.getInstance().sendItemsAndUnits(new SyncVector(), affectedList, 2);
            skillToUse.lastHitTime = System.currentTimeMillis();
            skillToUse.blinking = true;
    
            if (!AutoPlayer.noAnimation)
                self.pressKey(World.slotIds[skillToUse.type.typeId], 0);
        }
    }

    private static boolean isSameTeam(Player player, Player other) {
        return other.state != 14 && other.state != 5 && other.state != 15 &&
                (other.side == 3 || player.side == 3 ||
                        other.side == 1 && player.side == 1 ||
                        other.side == 5 && player.side == 4 ||
                        other.side == 4 && player.side == 5 ||
                        player.leaderId >= 0 && player.leaderId == other.id ||
                        player.allyId >= 0 && player.allyId == other.id ||
                        other.leaderId >= 0 && other.leaderId == player.id);
    }

    protected static Actor findLootAt(int x, int y) {
        Actor result = null;
        Player self = Player.getInstance();
        int minX = x - self.halfWidth() - 10;
        int maxX = x + self.halfWidth() + 10;
        int minY = y - self.halfHeight() -
                (self.profile.kind == 0 ||
                        self.profile.kind == 1 ||
                        self.profile.kind == 3 ||
                        self.profile.kind == 5 ? 40 : 0);
        int maxY = y + self.halfHeight();
        if (maxY > y + 30) {
            maxY = y + 30;
        }
        int bestDistance = -1;
        for (int i = 0; i < World.buildings.size(); ++i) {
            Actor actor = (Actor) World.buildings.elementAt(i);
            int dx = Math.abs(x - actor.tileX);
            int dy = Math.abs(y - actor.tileY);
            int distance = dx > dy ? dx : dy;
            if (minX <= actor.tileX &&
                    actor.tileX <= maxX &&
                    minY <= actor.tileY &&
                    actor.tileY <= maxY &&
                    actor.status != 0 &&
                    actor.status != 1 &&
                    (bestDistance == -1 || distance < bestDistance)) {
                result = actor;
                bestDistance = distance;
            }
        }
        return result;
    }

    private static boolean isOnCooldown(int id, long now) {
        for (int i = 0; i < cooldownIds.length; ++i) {
            if (cooldownIds[i] == id &&
                    now < cooldowns[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGroupLeaderSelf() {
        return World.partyMembers.size() > 0 &&
                ((ChatEntry) World.partyMembers.firstElement()).ownerId ==
                        Player.getInstance().id;
    }

    public static void onMessage(String message) {
        if (AutoPlayer.smartTargeting &&
                lastTargetId >= 0) {
            long now = System.currentTimeMillis();
            recordCooldown(lastTargetId, now, 3000L);
            lastTargetId = -1;
        }
    }

    protected static boolean canAct() {
        return isIgnored(Player.getInstance());
    }

    public void onClick(int x, int y, int z, int w) {
        if (x >= 139 && x <= 148 || GameState.screenId < 139 || GameState.screenId > 148) {
            if (GameState.screenId != x) {
                if (!GameState.isScreenLocked(x)) {
                    return;
                }
                StateManager.sleepMillis(100L);
                return;
            }
            if (GameState.currentIndex != y) {
                if (y == -1) {
                    if (AutoPlayer.levelPanelHidden) {
                        int[] slots = AutoPlayer.dropSlots;
                        AutoPlayer.cursorIndex = 0;
                        moveToSpot(this.currentSlot = slots[0]);
                        return;
                    }
                    walkToSpot(y);
                    return;
                }
                if (y >= 0) {
                    moveToSpot(y);
                    return;
                }
            } else if (z > 0 && w > 0) {
                if (this instanceof ResetState) {
                    Player.moveTo(z, w);
                    return;
                }
                selectLoot(findLootAt(z, w));
            }
            return;
        }
        returnToTown();
    }

    protected static void setTargetFor(Player player, long delay) {
        if (player != null) {
            Player self = Player.getInstance();
            Player.moveTo(player.posX, GameState.groundHeight(player.posX, player.posY));
            self.targetPlayer = player;
            StateManager.sleepMillis(delay);
        }
    }

    protected final void processCommand() {
        try {
            switch (this.commandId) {
                case 60:
                case 61:
                    if (Player.getInstance().affected != null &&
                            Player.getInstance().id == this.dataIn.readInt() &&
                            Player.getInstance().energy > Player.getInstance().affected.cost) {
                        Player.getInstance().energy -= Player.getInstance().affected.cost;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // unreadable command data is ignored
        }
    }

    public static void clearLoot() {
        lootQueue.removeAllElements();
    }

    @Override
    public abstract String toString();

    protected Actor findLootTarget(Player player, int lootType, int priorityFilter, Player leader, boolean isLeader) {
        if (AutoPlayer.replayMode &&
                AutoPlayer.itemLists[GameState.screenId].size() > 0) {
            this.moveToNextSpot(priorityFilter, isLeader);
            return findLootAt(player.posX, player.posY);
        }
        int startY = player.posY;
        int startX = player.posX;
        int bestDistance = -1;
        int bestX = -1;
        int bestScore = -1;
        Actor best = null;
        SyncVector buildings = World.buildings;
        int index = 0;
        Actor loot;
        while (true) {
            if (index < buildings.size()) {
                Actor candidate;
                if ((candidate = (Actor) buildings.elementAt(index)) != null &&
                        candidate.hp > 0 &&
                        candidate.status != 0 &&
                        candidate.status != 1 &&
                        isValidLoot(candidate, lootType) &&
                        isLootFilterMismatch(candidate.priority, priorityFilter) &&
                        !SettingsScreen.shouldWarn(candidate) &&
                        (leader == null || leader.id == Player.getInstance().id || TrigMath.distance(candidate.x, candidate.y, leader.posX, leader.posY) <= 1000) &&
                        !this.isCellOccupied(priorityFilter, candidate.tileX, candidate.tileY) &&
                        !this.isBlocked(candidate.tileX, candidate.tileY)) {
                    if (this.disabled) {
                        if (this.targetSlot != 157 &&
                                this.targetSlot != 158 &&
                                this.targetSlot != 159) {
                            if (bestDistance == -1 ||
                                    candidate.priority < bestScore ||
                                    candidate.y < bestDistance ||
                                    candidate.y == bestDistance && candidate.x < bestX) {
                                bestScore = candidate.priority;
                                bestDistance = candidate.y;
                                bestX = candidate.x;
                                best = candidate;
                            }
                        } else if (candidate.special) {
                            loot = candidate;
                            break;
                        }
                    } else if (AutoPlayer.anchorRadius == -1 || TrigMath.distance(AutoPlayer.anchorX, AutoPlayer.anchorY, candidate.x, candidate.y) <= AutoPlayer.anchorRadius) {
                        // score by priority and by how many actors are grouped around it
                        int nearbyCount = 0;
                        for (int j = 0; j < buildings.size(); ++j) {
                            Actor other;
                            if ((other = (Actor) buildings.elementAt(j)) != null &&
                                    other.hp > 0 &&
                                    other.status != 0 &&
                                    other.status != 1 &&
                                    isValidLoot(candidate, lootType) &&
                                    isLootFilterMismatch(candidate.priority, priorityFilter) &&
                                    !SettingsScreen.shouldWarn(candidate) &&
                                    TrigMath.abs(other.tileX - candidate.tileX) <= 100 &&
                                    TrigMath.abs(other.tileY - candidate.tileY) <= 50) {
                                ++nearbyCount;
                            }
                        }
                        if (activeSkill != null && nearbyCount > activeSkill.spriteWidth) {
                            nearbyCount = activeSkill.spriteWidth;
                        }
                        int score = candidate.priority << 4 | nearbyCount & 0xF;
                        int distance = leader != null && leader.id != Player.getInstance().id ? TrigMath.distance(leader.posX, leader.posY, candidate.x, candidate.y) : TrigMath.distance(startX, startY, candidate.x, candidate.y);
                        if (score > bestScore || score == bestScore && distance < bestDistance) {
                            bestScore = score;
                            bestDistance = distance;
                            best = candidate;
                        }
                    }
                }
                ++index;
                continue;
            }
            loot = best;
            break;
        }
        if (loot != null) {
            selectLoot(loot);
            return loot;
        }
        if (System.currentTimeMillis() - lastAttackTime >= 1000L && !hasNearbyMonsters()) {
            if (this.disabled) {
                int screen;
                if ((screen = GameState.findScreenId(GameState.screenId)) >= 0) {
                    this.targetSlot = screen;
                }
                this.lastY = -1;
                this.lastX = -1;
            } else if (isLeader && RouteStore.shouldFight()) {
                this.retargetSlot();
            }
        }
        return null;
    }

    protected void reset() {
    }

    private static boolean isLootFilterMismatch(int priority, int filter) {
        return filter < 0 || priority == 0 && (filter & 1) > 0 || priority == 1 && (filter & 2) > 0 || priority == 2 && (filter & 4) > 0 || priority == 3 && (filter & 8) > 0;
    }

    protected final void selectLoot(Actor actor) {
        if (actor != null) {
            int x = actor.x;
            int y = actor.y;
            Player self = Player.getInstance();
            // adjusted standing spots on screens 35 and 37
            if (GameState.screenId == 35) {
                if (actor.x == 1428 && actor.y == 528) {
                    x = 1452;
                    y = 552;
                } else if (actor.x == 1284 && actor.y == 528) {
                    x = 1308;
                    y = 552;
                } else if (actor.x == 1836 && actor.y == 648) {
                    x = 1812;
                    y = 672;
                }
            } else if (GameState.screenId == 37) {
                if ((actor.x == 876 || actor.x == 900) && actor.y == 408) {
                    x = 900;
                    y = 432;
                } else if ((actor.x == 828 || actor.x == 852) && actor.y == 360) {
                    x = 852;
                    y = 384;
                } else if ((actor.x == 924 || actor.x == 876) && actor.y == 624) {
                    x = 924;
                    y = 648;
                } else if ((actor.x == 732 && actor.y == 600) || (actor.x == 756 && actor.y == 576)) {
                    x = 756;
                    y = 600;
                }
            }
            if (Player.canWalkTo(x, GameState.groundHeight(x, y))) {
                this.prevX = this.lastX;
                this.prevY = this.lastY;
                this.lastX = self.posX;
                this.lastY = self.posY;
                self.targetActor = actor;
                StateManager.sleepMillis(AutoPlayer.clampDelay(10L));
            } else {
                self.targetActor = null;
            }
        }
    }

    public final void writeCommand(byte commandId) {
        this.commandId = commandId;
    }

    private static Player findNearestEnemy(Player player) {
        int x = player.posX;
        int y = player.posY;
        Player result = null;
        Player self = Player.getInstance();
        int minX = x - self.halfWidth() - 10;
        int maxX = x + self.halfWidth() + 10;
        int minY = y - self.halfHeight() -
                (self.profile.kind == 0 ||
                        self.profile.kind == 1 ||
                        self.profile.kind == 3 ||
                        self.profile.kind == 5 ? 40 : 0);
        int maxY = y + self.halfHeight() +
                (self.profile.kind == 0 ||
                        self.profile.kind == 1 ||
                        self.profile.kind == 3 ||
                        self.profile.kind == 5 ? 40 : 0);
        int bestDistance = -1;
        for (int i = 0; i < World.players.size(); ++i) {
            Player other = (Player) World.players.elementAt(i);
            int dx = Math.abs(x - other.posX);
            int dy = Math.abs(y - other.posY);
            int distance = dx > dy ? dx : dy;
            if (other != null &&
                    minX <= other.posX &&
                    other.posX <= maxX &&
                    minY <= other.posY &&
                    other.posY <= maxY &&
                    !isIgnored(other) &&
                    isSameTeam(self, other) &&
                    !AutoPlayer.isNameKnown(other.name) &&
                    !NoteListScreen.containsEntry(other.name) &&
                    (bestDistance == -1 || distance < bestDistance)) {
                result = other;
                bestDistance = distance;
            }
        }
        player.targetPlayer = result;
        return result;
    }

    protected abstract void runStrategy();

    public void collectNearbyMobs(int entityTypeId) {
        Player self = Player.getInstance();
        if (!isStunned()) {
            if (AutoPlayer.smartTargeting) {
                findNearestMob(self, entityTypeId);
                return;
            }
            candidates.removeAllElements();
            int flags = buildFlags(Player.allowAttacks, Player.allowLoot, Player.allowMove);
            for (int i = 0; i < World.entities.size(); ++i) {
                Movement entity;
                if (!(entity = (Movement) World.entities.elementAt(i)).isDone &&
                        (self.profile.kind == 1 && entity.type.id == 218 ||
                                (AutoPlayer.isPermitted(entity.type) ||
                                        entity.type.id == entityTypeId ||
                                        this instanceof AutoPlayer3 &&
                                                AutoPlayer3.notifyTimerA == 4 &&
                                                entity.type.category == 26) &&
                                        (AutoPlayer.countEmptySlots() > 2 ||
                                                entity.type.category == 19 ||
                                                entity.type.isHidden && AutoPlayer.isIdInUse(entity.type.id))) &&
                        !isCellOccupied(flags, entity.endX, entity.endY) &&
                        !isBlocked(entity.endX, entity.endY) &&
                        (AutoPlayer.xValue < 0 ||
                                TrigMath.distance(self.posX, self.posY, entity.endX, entity.endY) < AutoPlayer.xValue)) {
                    candidates.addElement(entity);
                }
            }
            if (candidates.size() > 0) {
                int startX = self.posX;
                int startY = self.posY;
                Actor previousTarget = self.targetActor;
                int index = 0;
                nextEntity:
                while (index < candidates.size()) {
                    Movement entity;
                    Player.moveTo((entity = (Movement) candidates.elementAt(index)).endX, GameState.groundHeight(entity.endX, entity.endY));
                    self.targetEntity = entity;
                    int tries = 0;
                    while (true) {
                        if (tries < 4 && entity.phase != 2 && !entity.isDone) {
                            ServerRequests.getInstance().sendShortW(entity.entityId);
                            ServerRequests.getInstance().sendShortW(entity.entityId);
                            if (!WaitSignals.hasResponse()) {
                                if (!isBlocked(self.posX, self.posY) && self.hp > 0) {
                                    ++tries;
                                    continue;
                                }
                                // blocked or dead: stop collecting
                                break;
                            }
                        }
                        entity.isDone = true;
                        entity.startTime = System.currentTimeMillis();
                        ++index;
                        continue nextEntity;
                    }
                    break;
                }
                Player.moveTo(startX, startY);
                self.targetActor = previousTarget;
            }
        }
    }

    private static boolean hasMatchingItem(ItemType itemType) {
        Player self = Player.getInstance();
        for (int i = 0; i < self.effects.size(); ++i) {
            EffectSlot slot;
            if ((slot = (EffectSlot) self.effects.elementAt(i)) != null &&
                    slot.type.speed == itemType.price) {
                return true;
            }
        }
        return false;
    }

    protected static boolean hasSpecialEffect() {
        Player self;
        if ((self = Player.getInstance()).hasEffects) {
            for (int i = 0; i < self.effects.size(); ++i) {
                EffectSlot slot;
                if ((slot = (EffectSlot) self.effects.elementAt(i)) != null &&
                        slot.type.kind == 10 &&
                        slot.type.layer == 14) {
                    return true;
                }
            }
        }
        return false;
    }

    public void start() {
        this.targetSlot = -1;
        this.currentSlot = -1;
        this.other = null;
        activeSkill = Player.getInstance().affected;
        BattleContext mainSkill = Player.getInstance().affected;
        SettingsForm6.applySelection();
        AutoPlayer.dropCount = -1;
        AutoPlayer.cursorIndex = 0;
        this.level = Player.getInstance().level;
        this.score = Player.getInstance().experience;
        this.startTime = System.currentTimeMillis();
        searching = false;
        this.inGroup = false;
        boolean hasEffects = Player.getInstance().hasEffects;
        reset();
    }

    public static void sendTargets(AnimationSet animationSet) {
        if (targetsBuffer.size() > 0 ||
                affectedList.size() > 0) {
            AnimatedActor[] actors = new AnimatedActor[targetsBuffer.size() + affectedList.size()];
            int i = 0;
            while (i < targetsBuffer.size()) {
                actors[i] = new AnimatedActor();
                actors[i].animation = World.animSets[animationSet.typeIndex - 1];
                actors[i].renderer = (Actor) targetsBuffer.elementAt(i);
                ++i;
            }
            i = 0;
            while (i < affectedList.size()) {
                actors[i + targetsBuffer.size()] = new AnimatedActor();
                actors[i + targetsBuffer.size()].animation = World.animSets[animationSet.typeIndex - 1];
                actors[i + targetsBuffer.size()].game = (Player) affectedList.elementAt(i);
                ++i;
            }
            if (actors.length > 1) {
                MapObject origin = new MapObject();
                if (actors[0].renderer != null) {
                    origin = new MapObject(actors[0].renderer.tileX, actors[0].renderer.tileY);
                } else if (actors[0].game != null) {
                    origin = new MapObject(actors[0].game.posX, actors[0].game.posY);
                }
                SyncVector points = new SyncVector();
                int k = 1;
                while (k < actors.length) {
                    if (actors[k].renderer != null) {
                        points.addElement(new MapObject(actors[k].renderer.tileX, actors[k].renderer.tileY));
                    } else if (actors[k].game != null) {
                        points.addElement(new MapObject(actors[k].game.posX, actors[k].game.posY));
                    }
                    if (k > 5) {
                        break;
                    }
                    ++k;
                }
                ParticleTrail.spawn(points, origin, true, Player.getInstance().getLayer());
            }
            Player.getInstance().animationList = actors;
        }
    }

    private boolean isValidMob(Player player, int entityTypeId, int flags, Movement entity) {
        if (entity != null &&
                !entity.isDone &&
                (player.profile.kind == 1 && entity.type.id == 218 ||
                        (AutoPlayer.isPermitted(entity.type) ||
                                entity.type.id == entityTypeId ||
                                this instanceof AutoPlayer3 &&
                                        AutoPlayer3.notifyTimerA == 4 &&
                                        entity.type.category == 26) &&
                                (AutoPlayer.countEmptySlots() > 2 ||
                                        entity.type.category == 19 ||
                                        entity.type.isHidden && AutoPlayer.isIdInUse(entity.type.id))) &&
                !isCellOccupied(flags, entity.endX, entity.endY) &&
                !isBlocked(entity.endX, entity.endY)) {
            return true;
        }
        return false;
    }

    private static Player findBestPlayer() {
        Player self = Player.getInstance();
        Player result = null;
        for (int i = 0; i < World.players.size(); ++i) {
            Player player;
            if ((player = (Player) World.players.elementAt(i)).hp > 0 &&
                    player.state != 14 &&
                    player.state != 5 &&
                    player.state != 15 &&
                    !AutoPlayer.isNameKnown(player.name) &&
                    !NoteListScreen.containsEntry(player.name) &&
                    NameListScreen.containsName(player.name))
                result = player;
        }
        self.targetPlayer = result;
        return result;
    }

    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] key = { };
        if (data.length < 2 || key.length == 0) return "";
        byte[] output = new byte[length];
        for (int i = 0; i < length; i++) {
            int ks = (i * 13) & 0xFF;
            int pos = (i * 7 + 3) & 0xF;
            int keyByte = key[pos] & 0xFF;
            int extra = key[i & 0xF] & 0xFF;
            output[i] = (byte) (((data[i] & 0xFF) ^ ks ^ keyByte) - extra & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; j++) {
            hash = ((hash * 31) + (output[j] & 0xFF)) & 0xFFFF;
        }

        int expectedHash = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);

        if (hash != expectedHash)
            return "";

        try {
            return new String(output, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    private static void initStrings() {
        AutoPlayer2.waitText = decodeString(new byte[] { });
        AutoPlayer2.targetText = decodeString(new byte[] { });
        AutoPlayer2.alertText = decodeString(new byte[] { });
    }
}

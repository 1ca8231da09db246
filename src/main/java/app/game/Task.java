/*
 * Holds one task's type, bonus list, timing and numeric state, and answers questions about them.
 * The is* predicates group state codes and type categories, while other methods search the bonus
 * list by code or kind. withLevel builds on copy to produce a detached variant with its
 * level-scaled bonus amounts adjusted. endTime is turned into text either as a calendar date in
 * the zone named by timeZoneId or as a coarse duration.
 */
package app.game;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class Task {

    /**
     * Set once when the class loads; getEndTimestamp uses it to choose the calendar's time zone.
     */
    private static String timeZoneId = decode(new byte[]{});
    public ItemType type;
    public SyncVector bonuses;
    public long startTime = 0;
    public long endTime;
    public long lastTime = 0;
    public boolean isNew = false;
    public int slotIndex;
    public int duration;
    public int gainAmount;
    private int waitCount;
    public int waitTarget;
    public int rank;
    public int ap;
    public int costMultiplier;
    public int qty;
    public int factor;
    public int extraPoints;
    private int apPool;
    public int level;
    public int state;
    public int sortOrder = 0;
    public long timer = 0;
    public AnimationFrames parent;
    public Image icon;
    public boolean isCopy;
    public boolean isSelected = false;
    public boolean isHighlighted = false;
    public boolean isLocked;
    public int baseCost;

    public Task() {
    }

    public final boolean isStateFifteen() {
        return state == 15;
    }

    /**
     * State 34 counts as active here and also as finished in isFinished, so isInProgress gives the
     * same result through either check.
     */
    public final boolean isActive() {
        return state == 20 || state == 21 || state == 22 || state == 23
                || state == 24 || state == 25 || state == 26 || state == 27 || state == 28 || state == 29
                || state == 16 || state == 17 || state == 18 || state == 19
                || state == 2 || state == 6 || state == 8 || state == 34;
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match.
    private static String decode(byte[] b) {
        // The final two bytes carry the checksum, so s is the payload length.
        int s = b.length - 2;
        byte[] key = new byte[]{};
        if (b.length < 2 || key.length == 0) return "";
        byte[] b2 = new byte[s];
        for (int i = 0; i < s; i++) {
            b2[i] = (byte) ((b[i] & 0xff ^ ((i * 13) & 0xff)
                    ^ (key[(i * 7 + 3) & 0xf] & 0xff))
                    - (key[i & 0xf] & 0xff) & 0xff);
        }
        int c = 0;
        // 16-bit rolling hash with multiplier 31, checked against the big-endian value in the last
        // two bytes.
        for (int i = 0; i < s; i++) {
            c = (c * 31 + (b2[i] & 0xff)) & 0xffff;
        }
        int ex = ((b[s] & 0xff) << 8) | (b[s + 1] & 0xff);
        if (c != ex) {
            return "";
        }
        try {
            return new String(b2, 0, s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final boolean isSpecialType() {
        return type.category == 34;
    }

    public final boolean isCivilian() {
        return type.category == 3 || type.category == 5 || type.category == 7 || type.category == 9;
    }

    /**
     * Stops at the first bonus whose definition code matches; a null list counts as having no
     * bonuses.
     */
    public final boolean hasEffect(int effectCode) {
        if (bonuses != null) {
            for (int i = 0; i < bonuses.size(); i++) {
                if (((Bonus) bonuses.elementAt(i)).definition.code == effectCode) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isPaused() {
        return state == 14;
    }

    public final String getEndTimestamp() {
        if (endTime <= 0) {
            return StringConstants.noTimeText;
        }
        // Here endTime is read as epoch milliseconds and split into calendar fields; MONTH is
        // zero-based, hence the +1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        calendar.setTime(new Date(endTime));
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int mo = calendar.get(Calendar.MONTH) + 1;
        int y = calendar.get(Calendar.YEAR);
        return d + "/" + mo + "/" + y
                + " " + h + "" + m + "'";
    }

    /**
     * Counts by definition kind rather than code; a null list gives 0.
     */
    public final int countBonusesOfKind(int kind) {
        int count = 0;
        if (bonuses != null) {
            for (int i = 0; i < bonuses.size(); i++) {
                if (((Bonus) bonuses.elementAt(i)).definition.kind == kind) {
                    count++;
                }
            }
        }
        return count;
    }

    public final boolean isInProgress() {
        return isActive() || isPaused() || isStateFifteen() || isHeld() || isFinished();
    }

    public final boolean isQueued() {
        return state == 7 || state == 9;
    }

    /**
     * Here endTime is read as a length in milliseconds and shown in the largest whole unit
     * reached, using 30-day months and 7-day weeks. For example, 90,000 ms gives '1' plus
     * minutesText and 10 days gives '1' plus weeksText. Anything under a minute yields an empty
     * string.
     */
    public final String getRemainingTime() {
        if (endTime <= 0) {
            return StringConstants.noTimeText;
        }
        if (endTime / 1000 >= 30L * 24L * 60L * 60L) {
            return (endTime / 1000 / (30L * 24L * 60L * 60L)) + " " + StringConstants.monthsText;
        }
        if (endTime / 1000 >= 7L * 24L * 60L * 60L) {
            return (endTime / 1000 / (7L * 24L * 60L * 60L)) + " " + StringConstants.weeksText;
        }
        if (endTime / 1000 >= 24L * 60L * 60L) {
            return (endTime / 1000 / (24L * 60L * 60L)) + " " + StringConstants.daysText;
        }
        if (endTime / 1000 >= 60L * 60L) {
            return (endTime / 1000 / (60L * 60L)) + " " + StringConstants.hoursText;
        }
        if (endTime / 1000 >= 60L) {
            return (endTime / 1000 / (60L)) + " " + StringConstants.minutesText;
        }
        return "";
    }

    public final boolean isFinished() {
        return state == 34;
    }


    /**
     * Returns the amount of the first bonus with code 85, or -1 when there is none or the list is
     * null.
     */
    public final int getCapacity() {
        if (bonuses != null) {
            for (int i = 0; i < bonuses.size(); i++) {
                if (((Bonus) bonuses.elementAt(i)).definition.code == 85) {
                    return ((Bonus) bonuses.elementAt(i)).amount;
                }
            }
        }
        return -1;
    }

    /**
     * Always returns a copy marked isCopy, even when the level is unchanged. Each level of
     * difference shifts scaled bonus amounts by a per-code step. Going from level 2 to 5 adds 45
     * to codes 6 and 7, 30 to codes 8, 9 and 19, 15 to the 5-step group, 450 to codes 21 to 26 and
     * 9 to code 16. Lowering the level subtracts.
     */
    public final Task withLevel(int level) {
        Task forged = copy();
        forged.isCopy = true;
        int diff = level - forged.level;
        if (diff == 0) {
            return forged;
        }
        forged.level = level;
        if (forged.bonuses != null) {
            // The loop edits the copy's own Bonus objects, which copy() created fresh, so the
            // source task's amounts stay as they were.
            for (int i = 0; i < forged.bonuses.size(); i++) {
                Bonus eff = (Bonus) forged.bonuses.elementAt(i);
                if (eff.definition.code == 6 || eff.definition.code == 7) {
                    eff.amount += diff * 15;
                } else if (eff.definition.code == 8 || eff.definition.code == 9 || eff.definition.code == 19) {
                    eff.amount += diff * 10;
                } else if (eff.definition.code == 10 || eff.definition.code == 11 || eff.definition.code == 12 || eff.definition.code == 13 || eff.definition.code == 14 || eff.definition.code == 15 || eff.definition.code == 17 || eff.definition.code == 18 || eff.definition.code == 20) {
                    eff.amount += diff * 5;
                } else if (eff.definition.code == 21 || eff.definition.code == 22 || eff.definition.code == 23 || eff.definition.code == 24 || eff.definition.code == 25 || eff.definition.code == 26) {
                    eff.amount += diff * 150;
                } else if (eff.definition.code == 16) {
                    eff.amount += diff * 3;
                }
            }
        }
        return forged;
    }

    public final boolean isIdleKind() {
        return state == 5 || state == 3 || state == 4 || state == 39;
    }

    public final boolean isTypeOne() {
        return type.category == 1;
    }

    /**
     * Upgrade tasks, categories 29 to 33, keep their endTime.
     */
    public final void clearTimestamp() {
        if (!isUpgrade()) {
            endTime = 0;
        }
    }

    /**
     * Bonuses are duplicated by definition and amount only, so their flags reset to zero. Fields
     * not assigned here, such as startTime, duration, icon, parent and the selection flags, keep
     * their defaults in the copy.
     */
    public final Task copy() {
        Task t = new Task();
        t.type = type;
        if (bonuses != null) {
            t.bonuses = new SyncVector();
            for (int i = 0; i < bonuses.size(); i++) {
                Bonus eff = new Bonus();
                eff.definition = ((Bonus) bonuses.elementAt(i)).definition;
                eff.amount = ((Bonus) bonuses.elementAt(i)).amount;
                t.bonuses.addElement(eff);
            }
        }
        t.slotIndex = slotIndex;
        t.apPool = apPool;
        t.ap = ap;
        t.costMultiplier = costMultiplier;
        t.endTime = endTime;
        t.isCopy = isCopy;
        t.gainAmount = gainAmount;
        t.level = level;
        t.factor = factor;
        t.rank = rank;
        t.waitTarget = waitTarget;
        t.waitCount = waitCount;
        t.extraPoints = extraPoints;
        t.state = state;
        t.isLocked = isLocked;
        return t;
    }

    /**
     * Maps type tier to a level cap: 1 to 19 gives 4, 20 to 39 gives 8, 40 to 49 gives 12 and 50
     * to 59 gives 14. Zero, negative tiers and 60 or above give 16, so tier 25 yields 8.
     */
    public final int getTier() {
        if (type.tier > 0 && type.tier < 20) return 4;
        if (type.tier >= 20 && type.tier < 40) return 8;
        if (type.tier >= 40 && type.tier < 50) return 12;
        if (type.tier >= 50 && type.tier < 60) return 14;
        return 16;
    }

    public final boolean isUpgrade() {
        return 29 <= type.category && type.category <= 33;
    }

    public final boolean isHeld() {
        return state == 32;
    }

    public final boolean isEvenKind() {
        return type.category == 0 || type.category == 2 || type.category == 4 || type.category == 6 || type.category == 8;
    }

    public final boolean isBasic() {
        return type.category >= 0 && type.category <= 15;
    }

    /**
     * Matches definition code 155 only.
     */
    public final boolean hasSpecialBonus() {
        if (bonuses != null) {
            for (int i = 0; i < bonuses.size(); i++) {
                if (((Bonus) bonuses.elementAt(i)).definition.code == 155) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when level equals the cap from getTier, for example tier 25 with level 8.
     */
    public final boolean isAtTier() {
        return getTier() == level;
    }
}

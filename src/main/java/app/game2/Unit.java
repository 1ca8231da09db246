/*
 * Holds one game unit's state and answers questions about it through predicates on its kind code
 * and on its type's category and buildLevel. copy and withLevel build detached units, and
 * withLevel also scales each modifier by the level change. The modifier queries search the
 * modifiers list by definition id or category. formatDate and formatAge turn expiresAt into text:
 * the first as a point in time in the zone fixed by the static initializer, the second as a
 * duration.
 */
package app.game2;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class Unit {

    public FrameSet owner;
    public UnitType type;
    public SyncVector modifiers;
    public boolean flagged;
    public int score;
    public int rank;
    public int level;
    public int kind;
    public int quantity;
    public int cost;
    public boolean dirty = false;
    public int phase;
    public int baseCount;
    public int cap;
    public int limit;
    public boolean paused = false;
    public int tier;
    public int slotIndex;
    public boolean hidden;
    public int state;
    public boolean active;
    private int extraCount;
    private int bonus;
    public Image icon;
    public long createdAt;
    public long lastTick;
    public long expiresAt;
    public long deadline;
    /**
     * Zone id for formatDate, set once by the static initializer.
     */
    private static String timeZoneId;

    /**
     * Only the time fields, hidden and state are set here; everything else keeps Java defaults.
     */
    public Unit() {
        this.createdAt = 0L;
        this.lastTick = 0L;
        this.hidden = false;
        this.state = 0;
        this.deadline = 0L;
    }

    public final boolean isUpgrading() {
        return this.kind == 32;
    }

    public final boolean isTrade() {
        return this.kind == 34;
    }

    /**
     * Even categories 0 to 8; the odd ones from 3 to 9 are isFarm, and category 1 is
     * isHeadquarters.
     */
    public final boolean isBasic() {
        return this.type.category == 0
                || this.type.category == 2
                || this.type.category == 4
                || this.type.category == 6
                || this.type.category == 8;
    }

    /**
     * Kinds 2, 6, 8, 16 to 29 and 34; because 34 is included, every trade unit also counts as
     * defensive.
     */
    public final boolean isDefensive() {
        return this.kind == 20
                || this.kind == 21
                || this.kind == 22
                || this.kind == 23
                || this.kind == 24
                || this.kind == 25
                || this.kind == 26
                || this.kind == 27
                || this.kind == 28
                || this.kind == 29
                || this.kind == 16
                || this.kind == 17
                || this.kind == 18
                || this.kind == 19
                || this.kind == 2
                || this.kind == 6
                || this.kind == 8
                || this.kind == 34;
    }

    public final boolean isHeadquarters() {
        return this.type.category == 1;
    }

    public final boolean isCombat() {
        // Taken together, this accepts kinds 2, 6, 8, 14 to 29, 32 and 34.
        return this.isDefensive() || this.isWorkshop() || this.isGate() || this.isUpgrading() || this.isTrade();
    }

    public final boolean isGate() {
        return this.kind == 15;
    }

    public final boolean isSpecialUnit() {
        return this.type.category == 34;
    }

    public final boolean isWorkshop() {
        return this.kind == 14;
    }

    public final boolean isBuilding() {
        return this.kind == 5 || this.kind == 3 || this.kind == 4 || this.kind == 39;
    }

    public final boolean isFarm() {
        return this.type.category == 3
                || this.type.category == 5
                || this.type.category == 7
                || this.type.category == 9;
    }

    public final boolean isTemporary() {
        // Categories 29 to 33 inclusive.
        return 29 <= this.type.category && this.type.category <= 33;
    }

    public final boolean isMine() {
        return this.kind == 7 || this.kind == 9;
    }

    public final boolean isSimple() {
        // Same range as UnitType.isBasicGroup.
        return this.type.category >= 0 && this.type.category <= 15;
    }

    public final int getCapacity() {
        // buildLevel 1-19 gives 4, 20-39 gives 8, 40-49 gives 12 and 50-59 gives 14. Anything
        // else, including 0, negatives and 60 or more, gives 16.
        return this.type.buildLevel > 0 && this.type.buildLevel < 20 ? 4 :
                (this.type.buildLevel >= 20 && this.type.buildLevel < 40 ? 8 :
                        (this.type.buildLevel >= 40 && this.type.buildLevel < 50 ? 12 :
                                (this.type.buildLevel >= 50 && this.type.buildLevel < 60 ? 14 : 16)));
    }

    public final boolean isAtCapacity() {
        // Exact match only, so a level above capacity reports false.
        return this.getCapacity() == this.level;
    }

    public final Unit copy() {
        // Modifiers get fresh Modifier objects that share the same definitions, so changing a
        // copy's levels leaves the source alone; modifier rank is not copied and becomes 0. owner,
        // icon, state, hidden, paused, dirty, phase, slotIndex and the createdAt, lastTick and
        // deadline times are not copied either and start from constructor defaults.
        Unit result = new Unit();
        result.type = this.type;
        if (this.modifiers != null) {
            result.modifiers = new SyncVector();
            for (int index = 0; index < this.modifiers.size(); index++) {
                Modifier modifier = new Modifier();
                modifier.definition = ((Modifier) this.modifiers.elementAt(index)).definition;
                modifier.level = ((Modifier) this.modifiers.elementAt(index)).level;
                result.modifiers.addElement(modifier);
            }
        }
        result.baseCount = this.baseCount;
        result.bonus = this.bonus;
        result.cost = this.cost;
        result.quantity = this.quantity;
        result.expiresAt = this.expiresAt;
        result.active = this.active;
        result.rank = this.rank;
        result.level = this.level;
        result.score = this.score;
        result.tier = this.tier;
        result.limit = this.limit;
        result.extraCount = this.extraCount;
        result.cap = this.cap;
        result.kind = this.kind;
        result.flagged = this.flagged;
        return result;
    }

    public final void expire() {
        // Only non-temporary units lose their expiry; for categories 29-33, expiresAt is kept.
        if (!this.isTemporary()) {
            this.expiresAt = 0L;
        }
    }

    public final String formatDate() {
        if (this.expiresAt <= 0L) {
            return StringConstants.unknownLabel;
        } else {
            Calendar calendar;
            (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
            calendar.setTime(new Date(this.expiresAt));
            // Calendar fields used are HOUR_OF_DAY (11), MINUTE (12), DAY_OF_MONTH (5), MONTH (2,
            // zero-based, hence the +1) and YEAR (1); none are zero-padded.
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            int day = calendar.get(5);
            int month = calendar.get(2) + 1;
            int year = calendar.get(1);
            return day + "/" + month + "/" + year + " " + hour + "" + minute + "'";
        }
    }

    public final String formatAge() {
        // Here expiresAt is read as a span in milliseconds and shown in the largest unit that
        // fits, using 30-day months and truncation. For example, 90,000,000 ms is 90,000 s and
        // shows one day. Under a minute gives an empty string.
        if (this.expiresAt <= 0L) {
            return StringConstants.unknownLabel;
        } else if (this.expiresAt / 1000L >= 2592000L) {
            return this.expiresAt / 1000L / 2592000L + " " + StringConstants.monthLabel;
        } else if (this.expiresAt / 1000L >= 604800L) {
            return this.expiresAt / 1000L / 604800L + " " + StringConstants.weekLabel;
        } else if (this.expiresAt / 1000L >= 86400L) {
            return this.expiresAt / 1000L / 86400L + " " + StringConstants.dayLabel;
        } else if (this.expiresAt / 1000L >= 3600L) {
            return this.expiresAt / 1000L / 3600L + " " + StringConstants.hourLabel;
        } else {
            return this.expiresAt / 1000L >= 60L ? this.expiresAt / 1000L / 60L + " " + StringConstants.minuteLabel : "";
        }
    }

    public final int countModifiers(int category) {
        int count = 0;
        // A null modifiers list counts as none and gives 0.
        if (this.modifiers != null) {
            for (int index = 0; index < this.modifiers.size(); index++) {
                if (((Modifier) this.modifiers.elementAt(index)).definition.category == category) {
                    count++;
                }
            }
        }
        return count;
    }

    public final boolean hasSpecialModifier() {
        if (this.modifiers != null) {
            for (int index = 0; index < this.modifiers.size(); index++) {
                // Same search as hasModifier, with the id fixed at 155.
                if (((Modifier) this.modifiers.elementAt(index)).definition.id == 155) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasModifier(int id) {
        if (this.modifiers != null) {
            for (int index = 0; index < this.modifiers.size(); index++) {
                if (((Modifier) this.modifiers.elementAt(index)).definition.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the level of the first modifier with id 85, or -1 when there is none or the list is
     * null.
     */
    public final int getBonusValue() {
        if (this.modifiers != null) {
            for (int index = 0; index < this.modifiers.size(); index++) {
                if (((Modifier) this.modifiers.elementAt(index)).definition.id == 85) {
                    return ((Modifier) this.modifiers.elementAt(index)).level;
                }
            }
        }
        return -1;
    }

    public final Unit withLevel(int newLevel) {
        // Works on a copy marked active, so this unit is never changed; a zero level change
        // returns that copy as is.
        Unit result;
        (result = this.copy()).active = true;
        int delta;
        if ((delta = newLevel - result.level) == 0) {
            return result;
        } else {
            result.level = newLevel;
            if (result.modifiers != null) {
                // Each modifier grows by the level change times a step that depends on its id.
                for (int index = 0; index < result.modifiers.size(); index++) {
                    Modifier modifier;
                    // Steps: ids 6 and 7 move 15 per level, 8, 9 and 19 move 10, 10-15, 17, 18 and
                    // 20 move 5, 21-26 move 150 and 16 moves 3; all other ids stay. Raising level
                    // 10 to 12 lifts an id 8 modifier from 40 to 60, and lowering the level
                    // reduces modifiers the same way.
                    if ((modifier = (Modifier) result.modifiers.elementAt(index)).definition.id != 6 && modifier.definition.id != 7) {
                        if (modifier.definition.id != 8 && modifier.definition.id != 9 && modifier.definition.id != 19) {
                            if (modifier.definition.id != 10 && modifier.definition.id != 11 && modifier.definition.id != 12 && modifier.definition.id != 13 && modifier.definition.id != 14 && modifier.definition.id != 15 && modifier.definition.id != 17 && modifier.definition.id != 18 && modifier.definition.id != 20) {
                                if (modifier.definition.id != 21 && modifier.definition.id != 22 && modifier.definition.id != 23 && modifier.definition.id != 24 && modifier.definition.id != 25 && modifier.definition.id != 26) {
                                    if (modifier.definition.id == 16) {
                                        modifier.level += delta * 3;
                                    }
                                } else {
                                    modifier.level += delta * 150;
                                }
                            } else {
                                modifier.level += delta * 5;
                            }
                        } else {
                            modifier.level += delta * 10;
                        }
                    } else {
                        modifier.level += delta * 15;
                    }
                }
            }
            return result;
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        for (int index = 0; index < length; index++) {
            decoded[index] = (byte) ((data[index] & 0xFF ^ index * 13 & 0xFF ^ key[index * 7 + 3 & 0xF] & 0xFF) - (key[index & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            checksum = checksum * 31 + (decoded[index] & 0xFF) & 0xFFFF;
        }
        // Same 16-bit check as in OptionsForm2.decodeLabel: a mismatch or a failed UTF-8
        // conversion returns an empty string.
        if (checksum != ((data[length] & 0xFF) << 8 | data[length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        timeZoneId = decodeString(new byte[]{});
    }
}

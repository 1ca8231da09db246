/*
 * Pairs a shared ModifierDef with a per-instance level and turns them into display text by putting
 * the level in place of "#" in the definition's name. Category 9 levels are stored in hundredths
 * and printed as decimals. getLevelLabel also appends a level range whose width depends on the
 * definition id.
 */
package app.game2;

public final class Modifier {

    public ModifierDef definition;
    public int level;
    public byte rank;

    public Modifier() {
    }

    /**
     * Looks the definition up by position in GameState.definitions, so index must lie within that
     * array.
     */
    public Modifier(int index, int level) {
        this.level = level;
        this.definition = GameState.definitions[index];
    }

    public final String getLabel() {
        return this.definition.category == 9 ? GameUtil.replaceAll(this.definition.name, "#", formatLevel(this.level)) : GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level));
    }

    public final String getLevelLabel() {
        int first;
        // Range width by id: 0, 1 and 21-26 span 50 levels, 6-9 and 19 span 10, 2-5, 10-15, 17, 18
        // and 20 span 5, and 16 spans 3. For example, id 6 at level 60 ends with " (51-60)".
        if (this.definition.id != 0 && this.definition.id != 1 && this.definition.id != 21 && this.definition.id != 22 && this.definition.id != 23 && this.definition.id != 24 && this.definition.id != 25 && this.definition.id != 26) {
            if (this.definition.id != 6 && this.definition.id != 7 && this.definition.id != 8 && this.definition.id != 9 && this.definition.id != 19) {
                if (this.definition.id != 2 && this.definition.id != 3 && this.definition.id != 4 && this.definition.id != 5 && this.definition.id != 10 && this.definition.id != 11 && this.definition.id != 12 && this.definition.id != 13 && this.definition.id != 14 && this.definition.id != 15 && this.definition.id != 17 && this.definition.id != 18 && this.definition.id != 20) {
                    if (this.definition.id == 16) {
                        first = this.level - 3 + 1;
                        return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + first + "-" + this.level + ")";
                    } else {
                        // Any other id gets no range and falls back to the same text as getLabel.
                        return this.definition.category == 9 ?
                                GameUtil.replaceAll(this.definition.name, "#", formatLevel(this.level)) :
                                GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level));
                    }
                } else {
                    first = this.level - 5 + 1;
                    return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + first + "-" + this.level + ")";
                }
            } else {
                first = this.level - 10 + 1;
                return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + first + "-" + this.level + ")";
            }
        } else {
            first = this.level - 50 + 1;
            return GameUtil.replaceAll(this.definition.name, "#", String.valueOf(this.level)) + " (" + first + "-" + this.level + ")";
        }
    }

    // Formats a value stored in hundredths as a decimal number.
    private static String formatLevel(int value) {
        // Examples: 200 gives "2", 150 gives "1.5" and 105 gives "1.05".
        return value % 100 == 0 ? String.valueOf(value / 100) :
                (value % 10 == 0 ?
                        value / 100 + "." + value % 100 / 10 :
                        value / 100 + "." + value % 100 / 10 + value % 10);
    }
}

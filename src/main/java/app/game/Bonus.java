/*
 * Formats a bonus, an amount tied to a BonusDef looked up by code in World.bonusDefs, as display
 * text by putting the amount into the '#' placeholder of the definition's name. Kind 9 amounts are
 * shown as hundredths through formatLevel. toRangeText also appends a span that ends at the
 * amount, with a width that depends on the definition code.
 */
package app.game;

public final class Bonus {

    public BonusDef definition;
    public int amount;
    public byte flags;

    public Bonus() {
    }

    public Bonus(int code, int amount) {
        this.amount = amount;
        // The code is used directly as an array index, so it must lie within World.bonusDefs.
        this.definition = World.bonusDefs[code];
    }

    public final String toText() {
        if (definition.kind == 9) {
            String lvl = formatLevel(amount);
            return GameUtil.replaceAll(definition.name, "#", lvl);
        } else {
            return GameUtil.replaceAll(definition.name, "#", String.valueOf(amount));
        }
    }

    public final String toRangeText() {
        String desc;

        // Codes 0, 1 and 21 to 26 get a span 50 wide, so amount 120 gives '(71-120)'; the next two
        // branches use widths 10 and 5.
        if (definition.code == 0 || definition.code == 1 || definition.code == 21 || definition.code == 22 || definition.code == 23
                || definition.code == 24 || definition.code == 25 || definition.code == 26) {
            desc = GameUtil.replaceAll(definition.name, "#", String.valueOf(amount))
                    + " (" + (amount - 50 + 1) + "-" + (amount) + ")";
        } else if (definition.code == 6 || definition.code == 7 || definition.code == 8 || definition.code == 9 || definition.code == 19) {
            desc = GameUtil.replaceAll(definition.name, "#", String.valueOf(amount))
                    + " (" + (amount - 10 + 1) + "-" + (amount) + ")";
        } else if (definition.code == 2 || definition.code == 3 || definition.code == 4 || definition.code == 5
                || definition.code == 10 || definition.code == 11 || definition.code == 12 || definition.code == 13 || definition.code == 14
                || definition.code == 15 || definition.code == 17 || definition.code == 18 || definition.code == 20) {
            desc = GameUtil.replaceAll(definition.name, "#", String.valueOf(amount))
                    + " (" + (amount - 5 + 1) + "-" + (amount) + ")";
        } else if (definition.code == 16) {
            desc = GameUtil.replaceAll(definition.name, "#", String.valueOf(amount))
                    + " (" + (amount - 3 + 1) + "-" + (amount) + ")";
        } else if (definition.kind == 9) {
            String lvl = formatLevel(amount);
            desc = GameUtil.replaceAll(definition.name, "#", lvl);
        } else {
            desc = GameUtil.replaceAll(definition.name, "#", String.valueOf(amount));
        }
        return desc;
    }

    /**
     * Treats the amount as hundredths and drops trailing zero digits: 300 gives '3', 250 gives
     * '2.5', 205 gives '2.05' and 1234 gives '12.34'.
     */
    private static String formatLevel(int amount) {
        if (amount % 100 == 0) {
            return String.valueOf(amount / 100);
        } else if (amount % 10 == 0) {
            return (amount / 100) + "." + (amount % 100) / 10;
        } else {
            return (amount / 100) + "." + (amount % 100) / 10 + amount % 10;
        }
    }
}

/*
 * Pairs a Kind with a number and builds display text by passing the kind's name, "#" and the
 * number's text to GameUtil.replaceAll.
 */
package app.game2;

public final class Variant {
    public Kind kind;

    public int index;

    private String cachedName;

    public final String displayName() {

        // Computed on the first call and then cached, so later changes to kind or index do not
        // show; kind must be set before that first call.
        if (cachedName == null) {

            // Kinds 62, 64 and 70 show index in thousandths, so 1500 becomes "1.5"; other kinds
            // show the plain integer.
            if (kind.id == 62 || kind.id == 64 || kind.id == 70) {

                float value = index / 1000.0f;
                cachedName = GameUtil.replaceAll(kind.name, "#", String.valueOf(value));

            } else {

                cachedName = GameUtil.replaceAll(kind.name, "#", String.valueOf(index));

            }

        }

        return cachedName;

    }

}

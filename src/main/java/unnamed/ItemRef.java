/*
 * Builds a display key by putting its value into the name of its ItemInfo in place of "#", and
 * caches the result.
 */
package unnamed;

public final class ItemRef {
    public ItemInfo info;
    public int value;
    private String cachedKey;

    /**
     * Computed on the first call and reused afterwards, so later changes to value or info do not
     * change the returned key.
     */
    public final String getKey() {
        if (this.cachedKey == null) {
            // Kinds 62, 64 and 70 show the value divided by 1000 as a float, so a value of 1500
            // gives "1.5"; every other kind shows the plain integer.
            if (this.info.kind != 62 && this.info.kind != 64 && this.info.kind != 70) {
                this.cachedKey = GameUtil.replaceAll(this.info.name, "#", String.valueOf(this.value));
            } else {
                float valueFloat = this.value / 1000.0F;
                this.cachedKey = GameUtil.replaceAll(this.info.name, "#", String.valueOf(valueFloat));
            }
        }
        return this.cachedKey;
    }
}

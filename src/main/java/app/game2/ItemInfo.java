/*
 * Plain data holder for one item entry. The constructor picks resId from a fixed table using its
 * first argument, 0 through 6, and any other value leaves resId at 0. The other arguments are
 * stored as given. The constructor never sets slot, so it starts at 0.
 */
package app.game2;

public final class ItemInfo {

    public int resId;
    public int priority;
    public int category;
    public String label;
    public int level;
    public boolean repeatable;
    public int slot;

    public ItemInfo(int i, int i2, int i3, String str, int i4, boolean b) {
        switch (i) {
            default:
                break;
            case 0:
                this.resId = 647;
                break;
            case 1:
                this.resId = 1182;
                break;
            case 2:
                this.resId = 1181;
                break;
            case 3:
                this.resId = 643;
                break;
            case 4:
                this.resId = 645;
                break;
            case 5:
                this.resId = 676;
                break;
            case 6:
                this.resId = 1119;
                break;
        }
        this.priority = i2;
        this.category = i3;
        this.label = str;
        this.level = i4;
        this.repeatable = b;
    }
}

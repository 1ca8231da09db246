/*
 * An entry in GameState.notices that carries an icon sprite id, text, and either a linked player
 * or an amount and count. Both constructors map icon codes 0 to 6 to fixed sprite ids; any other
 * code leaves iconId at 0. The player link is resolved from playerId at construction, can be
 * looked up again by refreshOwners and can be cleared by clearOwnerOf.
 */
package unnamed;

public final class Notice {
    public short iconId;
    public int amount;
    /**
     * Set to null by clearOwnerOf.
     */
    public Player owner;
    public String text;
    public boolean highlight;
    public int playerId;
    public int count;

    /**
     * owner is the local player instance when playerId matches its id; otherwise it is looked up
     * through GameState.findPlayer.
     */
    public Notice(int playerId , byte icon, String text, boolean highlight) {
        this.playerId = playerId;
        this.highlight = highlight;

        switch (icon) {
         case 0:
                this.iconId = 647;
                break;
         case 1:
                this.iconId = 1182;
                break;
         case 2:
                this.iconId = 1181;
                break;
         case 3:
                this.iconId = 643;
                break;
         case 4:
                this.iconId = 645;
                break;
         case 5:
                this.iconId = 676;
                break;
         case 6:
                this.iconId = 1119;
                break;
        }
        this.text = text;
        if (playerId == Player.getInstance().playerId) {
            this.owner = Player.getInstance();
        } else {
            this.owner = GameState.findPlayer(playerId);
        }
    }
    
    /**
     * Player-independent form: playerId stays 0 and owner stays null, and amount and count are
     * stored instead.
     */
    public Notice(byte icon, int amount, String text, int count) {
        switch (icon) {
         case 0:
                this.iconId = 647;
                break;
         case 1:
                this.iconId = 1182;
                break;
         case 2:
                this.iconId = 1181;
                break;
         case 3:
                this.iconId = 643;
                break;
         case 4:
                this.iconId = 645;
                break;
         case 5:
                this.iconId = 676;
                break;
         case 6:
                this.iconId = 1119;
                break;
        }
        this.text = text;
        this.amount = amount;
        this.count = count;
    }

    /**
     * Looks up the owner again for each notice whose playerId differs from the local player's id;
     * the local player's notices keep their owner.
     */
    public static void refreshOwners() {
        Notice notice;

        for (int i = 0; i < GameState.notices.size(); i++) {
            notice = (Notice)GameState.notices.elementAt(i);
            if (notice.playerId != Player.getInstance().playerId) {
                notice.owner = GameState.findPlayer(notice.playerId);
            }
        }

    }

    /**
     * Stops at the first notice with this playerId, so any later notices for the same player keep
     * their owner.
     */
    public static void clearOwnerOf(int playerId) {
        for (int i = 0; i < GameState.notices.size(); i++) {
            Notice notice = (Notice)GameState.notices.elementAt(i);
            if (notice.playerId == playerId) {
                notice.owner = null;
                break;
            }
        }
    }
    
    
}

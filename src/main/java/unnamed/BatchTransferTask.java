/*
 * Runs on its own thread to move twenty of the player's pieces whose definition has item id 454
 * into a new party led by the target message. It scans Player's pieces and stops with a message if
 * fewer than twenty match. Otherwise it takes matches from the end of the list, clears their slots
 * in Player's array and sends the leader and the party to the server. Any exception along the way
 * shows the error text instead.
 */
package unnamed;

public final class BatchTransferTask implements Runnable
{

    BatchTransferTask(Message message)
    {
    	target = message;
    }

    public void run()
    {
        try
        {
            SyncVector matches = new SyncVector();
            Message unitsCopy[];
            // unitsCopy refers to the same array as Player's pieces, so nulling an entry later
            // removes the piece from the player.
            int i = (unitsCopy = Player.getInstance().pieces).length;
            for(int k = 0; k < i; k++)
            	if(unitsCopy[k] != null && unitsCopy[k].def.itemId == 454)
                {
            		matches.addElement(unitsCopy[k]);
                }
            
        	if (matches.size() < 20)
            {
                GameView.showMessage(Resources.noItemsText);
                return;
            }
            // The array has room for 24 entries, but only the first 20 are filled and the rest
            // stay null.
            Message newParty[] = new Message[24];
            for(int j = 0; j < 20; j++)
            {
                // Matches are taken from the end of the list, so removing the last element stays
                // cheap and the highest-indexed matches are used first.
                Message unit = (Message)matches.elementAt(matches.size() - 1);
                newParty[j] = unit;
                // slotF must be the piece's index in the pieces array, or the wrong slot is
                // cleared.
                unitsCopy[unit.slotF] = null;
                matches.removeElementAt(matches.size() - 1);
            }

            World.leader = target;
            World.party = newParty;
            ServerRequests.getInstance().sendUnitAndList(target, newParty);
            target.tier = 0;
            if(Player.getInstance().pendingTrade != null)
                ServerRequests.getInstance().sendStringIntC(Player.getInstance().pendingTrade.pendingName, 0);
            // This thread pauses for two seconds after everything has been sent.
            Thread.sleep(2000L);
        }
        catch(Exception exception)
        {
            GameView.showMessage(errorMessage);
        }
    }

    private final Message target;

    private static void initErrorMessage()
    {
        errorMessage = decodeString(new byte[] {
  });
  }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte encoded[])
    {
        int length = encoded.length - 2;
        byte decoded[] = new byte[length];
        byte key[] = new byte[] {};
        for(int i = 0; i < length; i++)
        {
            int j = encoded[i] & 0xff;
            j ^= i * 13 & 0xff;
            j ^= key[i * 7 + 3 & 0xf] & 0xff;
            int k = key[i & 0xf] & 0xff;
            decoded[i] = (byte)((j - k) * 1 + 0 & 0xff);
        }

        int checksum = 0;
        for(int i = 0; i < length; i++)
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;

        int expected = (encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff;
        if(checksum != expected)
            return "";
        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    private static String errorMessage;

    static {
        initErrorMessage();
    }
}

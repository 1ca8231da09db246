/*
 * Runs a batch exchange for the owner task. It collects the player's tasks whose type id is 454
 * and requires at least 20 of them. It removes the last 20 found from the player's array, records
 * them in World and sends them to the server. It then resets the owner's level, sends a follow-up
 * for any waiting task and sleeps two seconds. Any exception shows failMessage.
 */
package app.game;

public final class ItemBatchTask implements Runnable {

    private final Task owner;

    ItemBatchTask(Task owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            SyncVector filtered = new SyncVector();
            Task[] tasks = Player.getInstance().tasks;
            for (int i = 0; i < tasks.length; i++) {
                // Null slots are skipped, so the filtered list keeps only real entries, in array
                // order.
                if (tasks[i] != null && tasks[i].type.id == 454) {
                    filtered.addElement(tasks[i]);
                }
            }
            // With fewer than 20 matches the alert is shown and nothing is changed or sent.
            if (filtered.size() < 20) {
                GameScreen.showAlert(StringConstants.notEnoughItems);
                return;
            }
            // Takes the last 20 matching entries out of the player's list
            Task[] batch = new Task[24];
            // Only the first 20 of the 24 slots are filled, and the rest stay null. Taking from
            // the end walks the matches in reverse array order.
            for (int i = 0; i < 20; i++) {
                Task t = (Task) filtered.elementAt(filtered.size() - 1);
                batch[i] = t;
                // Clears the player's slot at the index stored in gainAmount, which takes the
                // entry out of the player's array.
                tasks[t.gainAmount] = null;
                filtered.removeElementAt(filtered.size() - 1);
            }
            World.batchOwner = owner;
            World.batchTasks = batch;
            ServerRequests.getInstance().sendUnitGroupB(owner, batch);
            // The owner's level is reset only after the batch has been sent.
            owner.level = 0;
            if (Player.getInstance().waitingTask != null) {
                ServerRequests.getInstance().sendStringByteC(Player.getInstance().waitingTask.name, 0);
            }
            Thread.sleep(2000L);
        } catch (Exception e) {
            GameScreen.showAlert(failMessage);
        }
    }

    private static String failMessage;

    static { initStrings(); }
    private static void initStrings() {
        failMessage = decodeString(new byte[]{});
    }
    // Decodes an encoded string; the last two bytes hold a checksum, "" is returned on mismatch
    private static String decodeString(byte[] b) {
        int len = b.length - 2;
        byte[] k = new byte[]{};
        if (b.length < 2 || k.length == 0) return "";
        byte[] c = new byte[len];
        for (int i = 0; i < len; i++) {
            c[i] = (byte)(((b[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF) & 0xFF);
        }
        int s = 0;
        for (int i = 0; i < len; i++) {
            s = (s * 31 + (c[i] & 0xFF)) & 0xFFFF;
        }
        if (s != (((b[len] & 0xFF) << 8) | (b[len + 1] & 0xFF))) return "";
        try {
            return new String(c, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

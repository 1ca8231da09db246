package app.game;

import java.lang.reflect.Field;

/** Test helper: what the message banner or the ticker (MessageBanner, MessageTicker) shows or has queued. */
final class Shown {
    static boolean holds(Class<?> bar, String text) throws Exception {
        Field current = bar.getDeclaredField("current");
        Field queue = bar.getDeclaredField("queue");
        current.setAccessible(true);
        queue.setAccessible(true);
        Message shown = (Message) current.get(null);
        if (shown != null && shown.text.indexOf(text) >= 0) {
            return true;
        }
        SyncVector queued = (SyncVector) queue.get(null);
        for (int i = 0; i < queued.size(); i++) {
            if (((Message) queued.elementAt(i)).text.indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Runnable that holds three strings and two menu items; running it only fires secondaryTask.
 */
package unnamed;

final class DeferredAction implements Runnable {
    private final String value;
    private final String title;
    private final MenuItem secondaryTask;
    private final MenuItem primaryTask;
    private final String subtitle;

    DeferredAction(String title, String subtitle, String value, MenuItem primaryTask, MenuItem secondaryTask) {
        this.title = title;
        this.subtitle = subtitle;
        this.value = value;
        this.primaryTask = primaryTask;
        this.secondaryTask = secondaryTask;
    }

    @Override
    public final void run() {
        secondaryTask.fire();
    }
}

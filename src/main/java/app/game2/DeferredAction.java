/*
 * Runnable that holds three texts and two menu items. Its run activates the onFailure item; the
 * texts and the onSuccess item are only stored by the constructor.
 */
package app.game2;

final class DeferredAction implements Runnable {
    private final String title;
    private final String subtitle;
    private final String footer;
    private final MenuItem2 onSuccess;
    private final MenuItem2 onFailure;

    DeferredAction(String title, String subtitle, String footer, MenuItem2 onSuccess, MenuItem2 onFailure) {
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final void run() {
        this.onFailure.activate();
    }
}

/*
 * Runnable that calls fire() on the task it was built with when run; the three texts and the
 * helper are stored, but run does not read them.
 */
package app.game;

final class DeferredCall implements Runnable {
	private final String thirdText;
	private final String firstText;
	private final MenuItem2 task;
	private final MenuItem2 helper;
	private final String secondText;

	DeferredCall(String first, String second, String third, MenuItem2 helper, MenuItem2 task) {
		this.firstText = first;
		this.secondText = second;
		this.thirdText = third;
		this.helper = helper;
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.fire();
	}
}

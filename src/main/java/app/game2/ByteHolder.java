/*
 * Holds a public byte array; the constructor builds two SyncVector objects and keeps neither.
 */
package app.game2;

public final class ByteHolder {
	public byte[] data;

	public ByteHolder() {
		new SyncVector();
		new SyncVector();
	}

}

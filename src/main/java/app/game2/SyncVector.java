/*
 * Vector whose add, remove, insert and indexed-read methods are overridden as synchronized
 * pass-throughs. Other methods such as size are inherited unchanged, so a loop over size and
 * elementAt still makes separate calls.
 */
package app.game2;

import java.util.Vector;

public final class SyncVector extends Vector {

	@Override
	public final synchronized void addElement(Object obj) {
        super.addElement(obj);
    }

	@Override
	public final synchronized void removeElementAt(int idx) {
        super.removeElementAt(idx);
    }

	@Override
	public final synchronized Object elementAt(int idx) {
        return super.elementAt(idx);
    }

	@Override
	public final synchronized boolean removeElement(Object obj) {
        return super.removeElement(obj);
    }

	@Override
	public final synchronized void insertElementAt(Object obj, int idx) {
        super.insertElementAt(obj, idx);
    }

	@Override
	public final synchronized void removeAllElements() {
        super.removeAllElements();
    }

}

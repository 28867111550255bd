/*
 * Callbacks from Panel when the puzzle is solved and on the next tap.
 */
package com.evtevan.lionking.game;

public interface PanelListener {
	void onComplete();
	void onNext();
}

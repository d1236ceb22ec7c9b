/*
 * Holds the listener type of NFreeBaseView; the game's scripts hand in its implementation.
 */
package com.garnonex.nfreesimple;

public class NFreeViewManager {

	public interface DelegateShowListener {
		void OnOpened();

		void OnClosed();

		void OnButtonClicked(String arg);
	}
}

// Stand-in for the app wall's hot-app callbacks (hotapp.HotAppCallbacks, an ad service that can't
// be had): the listener that is told when the hot-app count changes.
package hotapp;

public interface HotAppCallbacks {

	interface Listener {
		void updateHotAppCount();
	}
}

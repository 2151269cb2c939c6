// Stand-in for the ad SDK's open-ad settings (adparams.OpenAdParams, an ad service that can't be
// had): the theme and the follow-up that runs once the (never shown) open ad is over.
package adparams;

public class OpenAdParams {

	private boolean darkTheme;
	private Runnable callback;

	public OpenAdParams setDarkTheme(boolean darkTheme) {
		this.darkTheme = darkTheme;
		return this;
	}

	public OpenAdParams setCallback(Runnable callback) {
		this.callback = callback;
		return this;
	}

	public boolean isDarkTheme() {
		return darkTheme;
	}

	public Runnable getCallback() {
		return callback;
	}
}

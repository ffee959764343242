package nu.ixvolin.library;

/**
 * A promo app's image: its address and its larger side in pixels.
 */
public class AppImage {
	final String url;
	final int maxWidth;

	public AppImage(String url, int maxWidth) {
		this.url = url;
		this.maxWidth = maxWidth;
	}
}

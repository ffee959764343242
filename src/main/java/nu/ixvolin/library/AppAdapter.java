/*
 * Feeds a list with one image view per promo image. Each row reuses the recycled view when it is
 * an ImageView, caps its width at the image's stored size and lets Glide fetch the image from its
 * address.
 */
package nu.ixvolin.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows each promo image, loaded with Glide, no wider than its stored size.
 */
public class AppAdapter extends BaseAdapter {
	private final AppImage[] images;

	public AppAdapter(AppImage[] images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; the array field is final, so ids stay tied to the same
		// entries.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(parent.getContext());
		// Bounds and width are set again on every call, so a recycled view never keeps the cap of
		// the row it showed before.
		imageView.setAdjustViewBounds(true);
		imageView.setMaxWidth(images[position].maxWidth);
		Glide.with(parent.getContext()).load(images[position].url).into(imageView);
		return imageView;
	}
}

/*
 * A button view that opens MoreAppActivity, shown only when the "moreapp2" preferences hold a
 * "lastUpdateVersion" and at least one entry with a positive "maxWidth". Each constructor inflates
 * the layout before setupButton, because setupButton looks up views inside it. setupButton
 * recounts the loaded images and stores that count. It greys the icon when nothing has changed
 * since the last click, and a click records the current update version and greys the icon.
 */
package nu.ixvolin.library.viewgroup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import nu.ixvolin.library.MoreAppActivity;
import nu.ixvolin.library.R;

public class MoreAppButtonViewGroup extends RelativeLayout {

	public MoreAppButtonViewGroup(Context context) {
		super(context);
		inflateLayout();
		setupButton();
	}

	public MoreAppButtonViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
		setupButton();
		applyAttributes(attrs);
	}

	public MoreAppButtonViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout();
		setupButton();
		applyAttributes(attrs);
	}

	private void inflateLayout() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater != null)
			layoutInflater.inflate(R.layout.moreapp_btn_layout, this);
	}

	private void setupButton() {
		final SharedPreferences prefs = getContext().getSharedPreferences(
				"moreapp2", Context.MODE_PRIVATE);
		final ImageView appIcon = findViewById(R.id.ivMoreApp);
		final RelativeLayout button = findViewById(R.id.rlBtn);
		
		if (!prefs.contains("lastUpdateVersion")) {
			button.setVisibility(View.GONE);
		} else {
			// A missing appCount reads as -1, so the loop runs zero times and the button is
			// hidden.
			int appCount = prefs.getInt("appCount",-1);
			int previousLoadedImgCount = prefs.getInt("loadedImgCount",0);
			int loadedImgCount = 0;
			for (int i = 0; i < appCount; i++) {
				int maxWidth = prefs.getInt("maxWidth" + (i+1),0);
				if (maxWidth > 0) {
					loadedImgCount++;
				}
			}
			// previousLoadedImgCount was read before this write, so the next construction compares
			// its new count against this one.
			prefs.edit().putInt("loadedImgCount", loadedImgCount).apply();
			
			// Only entries with a positive width are counted, the same ones MoreAppActivity lists.
			if(loadedImgCount > 0) {
				// Grey icon when nothing new since the last click
				if (prefs.getString("lastClickVersion", "-2").equals(
						prefs.getString("lastUpdateVersion", "-1"))
						&& previousLoadedImgCount == loadedImgCount) {
					appIcon.setImageResource(R.drawable.newapp_grey);
				}
	
				button.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View view) {
						button.getContext().startActivity(
								new Intent(button.getContext(),
										MoreAppActivity.class));
						// Once the current update version is stored as the last click, later
						// builds keep the icon grey until the update version or the image count
						// changes.
						prefs.edit().putString("lastClickVersion",
								prefs.getString("lastUpdateVersion", "-3"))
								.apply();
						appIcon.setImageResource(R.drawable.newapp_grey);
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	private void applyAttributes(AttributeSet attrs) {
	}
}

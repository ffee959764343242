/*
 * Reads a list of app entries from the "moreapp2" shared preferences, shows their images in a
 * list, and opens the store page of the tapped entry's package. onCreate fills packageNames in
 * step with the image list, so one row position indexes both, and onItemClick hands that
 * position's package to openMarket. When no entry has a positive width, the activity finishes at
 * once.
 */
package nu.ixvolin.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import util.AppRegular;

public class MoreAppActivity extends Activity implements AdapterView.OnItemClickListener {
	private final List<String> packageNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreapp_offline);

		SharedPreferences prefs = getSharedPreferences("moreapp2", MODE_PRIVATE);
		int appCount = prefs.getInt("appCount",0);

		List<AppImage> images = new ArrayList<AppImage>();

		// Keys are numbered from 1, so i = 0 reads "maxWidth1"; an entry with width 0 or no width
		// is skipped together with its package, keeping both lists aligned.
		for (int i = 0; i < appCount; i++) {
			int maxWidth = prefs.getInt("maxWidth" + (i+1),0);
			if (maxWidth > 0) {
				images.add(new AppImage(prefs.getString("imgUrl" + (i+1), ""), maxWidth));
				// When no package is stored for the entry, this app's own package name is used.
				packageNames.add(prefs.getString("package" + (i+1), getPackageName()));
			}
		}
		
		if (images.size() > 0) {
			ListView list = findViewById(R.id.listView);
	
			AppImage[] imageArr = new AppImage[images.size()];
	
			AppAdapter adapter = new AppAdapter(images.toArray(imageArr));
	
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		} else {
			finish();
		}
	}
	
	private void openMarket(String marketPackageName) {
		Uri uri = Uri.parse("market://details?id="+marketPackageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// If no activity handles the market scheme, the web store page is tried next, and a
		// failure there is only logged.
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e1) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="+marketPackageName)));
			} catch (Exception e) {
				AppRegular.logException(e);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Ignores positions with no matching package.
		if (position < packageNames.size()) {
			openMarket(packageNames.get(position));
		}
	}
}

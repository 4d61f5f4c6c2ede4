/*
 * Checks CustomAdapter and ArrayWheelAdapter by calling them directly. The first test fills
 * AQuery's file cache with one solid colour per thumbnail URL, so the colour the adapter shows
 * reveals which URL it requested. Helpers from ShowDownloadedTest write the images, wait for the
 * asynchronous load and sample a pixel.
 */
package saye.dev.axkade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static saye.dev.axkade.ShowDownloadedTest.colorOf;
import static saye.dev.axkade.ShowDownloadedTest.idleUntil;
import static saye.dev.axkade.ShowDownloadedTest.writeImage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

/** The parts that serve screens this repo does not hold, called as those screens would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdaptersTest {
	Activity activity;
	ViewGroup parent;

	@Before
	public void setUp() {
		// AQuery holds its cache directory and its memory cache in static state, so both are reset
		// to keep one test's bitmaps from appearing in another.
		AQUtility.setCacheDir(null);
		BitmapAjaxCallback.clearCache();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new FrameLayout(activity);
	}

	/** Puts an image of this colour into AQuery's file cache for the thumbnail URL. */
	void cacheThumbnail(String path, String suffix, int color) throws Exception {
		// The cache file is looked up by the full URL, so path plus suffix must match exactly what
		// the adapter requests.
		String url = "http://ppcdn.500px.org/" + path + suffix;
		writeImage(AQUtility.getCacheFile(AQUtility.getCacheDir(activity), url), color);
	}

	int shownColor(CustomAdapter adapter, int position) throws Exception {
		// A null cachedView builds a new row on each call, so the image read back was loaded by
		// this call.
		ImageView image = adapter.getView(position, null, parent).findViewById(R.id.imageofcar);
		idleUntil(() -> image.getDrawable() != null);
		return colorOf(image);
	}

	@Test
	public void customAdapterLoadsEachPathWithTheSettingsSuffix() throws Exception {
		cacheThumbnail("a/", "1.jpg", Color.RED);
		cacheThumbnail("a/", "2.jpg", Color.GREEN);
		cacheThumbnail("a/", "3.jpg", Color.BLUE);
		cacheThumbnail("b/", "2.jpg", Color.YELLOW);
		CustomAdapter adapter = new CustomAdapter(activity, new LinkedList<String>(Arrays.asList("a/", "b/")));
		assertEquals(2, adapter.getCount());
		// With no setting stored, both paths are expected to use the 2.jpg suffix.
		assertEquals(Color.GREEN, shownColor(adapter, 0));
		assertEquals(Color.YELLOW, shownColor(adapter, 1));
		SharedPreferences setting = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Value 0 is expected to pick 1.jpg and value 2 to pick 3.jpg, so the suffix number is the
		// value plus one.
		setting.edit().putInt("setting_defualt_thumbqulty", 0).commit();
		assertEquals(Color.RED, shownColor(adapter, 0));
		setting.edit().putInt("setting_defualt_thumbqulty", 2).commit();
		assertEquals(Color.BLUE, shownColor(adapter, 0));
		// An out-of-range 7 is still expected to show 3.jpg.
		setting.edit().putInt("setting_defualt_thumbqulty", 7).commit();
		assertEquals(Color.BLUE, shownColor(adapter, 0));
	}

	@Test
	public void wheelAdapterGivesOneEmptyItemAndReusesCachedViews() {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity);
		// Built with no items, the adapter still reports one item, and that item's row text is
		// empty.
		assertEquals(1, adapter.getItemsCount());
		View item = adapter.getItem(0, null, parent);
		assertEquals("", ((TextView) item.findViewById(R.id.wheel_textview)).getText().toString());
		// A row handed back as cachedView is reused, not replaced.
		assertSame(item, adapter.getItem(0, item, parent));
		assertNotNull(adapter.getEmptyItem(null, parent));
	}
}

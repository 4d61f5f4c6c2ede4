/*
 * Runs the ShowDownloaded activity end to end under Robolectric. Each test writes solid-colour
 * images into the Axkade folder, starts the activity, and checks the grid, the full-screen viewer
 * and its share, wallpaper and delete buttons. Loading and the button actions finish
 * asynchronously, so tests poll with idleUntil. Each file has its own colour, so a pixel sampled
 * from any shown image tells which file it came from. AdaptersTest also uses the static helpers
 * here.
 */
package saye.dev.axkade;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowDownloadedTest {
	/**
	 * The folder the activity lists. setUp only names it, so each test decides whether the folder
	 * exists.
	 */
	File dir;

	@Before
	public void setUp() {
		// The same AQuery cache reset as in AdaptersTest, so no bitmap from an earlier test is
		// reused.
		AQUtility.setCacheDir(null);
		BitmapAjaxCallback.clearCache();
		dir = new File(Environment.getExternalStorageDirectory(), "Axkade");
	}

	static void writeImage(File file, int color) throws IOException {
		// mkdirs lets callers write into a folder or cache path that does not exist yet.
		file.getParentFile().mkdirs();
		// Because the image is one solid colour, any pixel, such as the (0,0) pixel that colorOf
		// reads, gives that colour.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so decoding gives back exactly the colour the assertions compare
			// against.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Writes red, green and blue photos and returns their files in the grid's order. */
	File[] threePhotos() throws IOException {
		writeImage(new File(dir, "red.png"), Color.RED);
		writeImage(new File(dir, "green.png"), Color.GREEN);
		writeImage(new File(dir, "blue.png"), Color.BLUE);
		File[] listed = dir.listFiles();
		// The grid is expected to show listFiles order reversed, so index i here is the file in
		// grid cell i.
		return new File[] {listed[2], listed[1], listed[0]};
	}

	static int colorOfFile(File file) {
		String name = file.getName();
		// Any name that starts with neither red nor green counts as blue, which holds for the
		// files threePhotos writes.
		return name.startsWith("red") ? Color.RED : name.startsWith("green") ? Color.GREEN : Color.BLUE;
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of about 10 ms, so a condition gets roughly five seconds. Each round
		// runs pending main-thread work, and the sleep gives background work time to post its
		// result.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The condition is checked again after the loop, so a timeout fails the test instead of
		// returning quietly.
		assertTrue(done.getAsBoolean());
	}

	static int colorOf(ImageView view) {
		// Assumes the view holds a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	static ShowDownloaded start() {
		return Robolectric.buildActivity(ShowDownloaded.class).setup().get();
	}

	static ShowDownloaded open(ShowDownloaded activity, int position) throws InterruptedException {
		GridView grid = activity.findViewById(R.id.GridView_downloaded);
		// Cells exist only after layout and loading, so the helper waits until the clicked
		// position is present.
		idleUntil(() -> grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Returning only once PhotoIsOpenDL is set keeps later clicks from racing the viewer's
		// opening.
		idleUntil(() -> activity.PhotoIsOpenDL);
		return activity;
	}

	static void click(ShowDownloaded activity, int id) {
		activity.findViewById(id).performClick();
	}

	static int visibility(ShowDownloaded activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	static float scaleOf(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// Fit and zoom both scale uniformly, so the x scale alone gives the displayed scale.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Creates one finger per x value, with pointer ids counting up from 0 and every y at 200, so
	 * the span between fingers depends on x alone.
	 */
	static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
		}
		long now = SystemClock.uptimeMillis();
		// After the pointer arrays come meta and button state 0, x and y precision 1, then device,
		// edge flags, source and flags all 0.
		return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void listsTheFolderInReverseOrder() throws Exception {
		File[] shown = threePhotos();
		ShowDownloaded activity = start();
		GridView grid = activity.findViewById(R.id.GridView_downloaded);
		// Waits until all three cells exist before reading any of them.
		idleUntil(() -> grid.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			ImageView cell = grid.getChildAt(i).findViewById(R.id.imageofcar_dl);
			// Each cell's image loads on its own schedule, so the test waits for each cell
			// separately.
			idleUntil(() -> cell.getDrawable() != null);
			assertEquals(colorOfFile(shown[i]), colorOf(cell));
		}
		// With photos present, the empty-folder text is expected to be invisible, not gone.
		assertEquals(View.INVISIBLE, visibility(activity, R.id.nodl_text));
	}

	@Test
	public void showsNoPhotoTextForAMissingOrEmptyFolder() {
		// setUp does not create the folder, so this first start sees it missing; the second start
		// sees it existing but empty.
		assertEquals(View.VISIBLE, visibility(start(), R.id.nodl_text));
		dir.mkdirs();
		assertEquals(View.VISIBLE, visibility(start(), R.id.nodl_text));
	}

	@Test
	public void tappingACellOpensItsPhotoInTheViewer() throws Exception {
		File[] shown = threePhotos();
		ShowDownloaded activity = open(start(), 2);
		TouchImageView photo = activity.findViewById(R.id.iv_photo_dl);
		idleUntil(() -> photo.getDrawable() != null);
		assertEquals(colorOfFile(shown[2]), colorOf(photo));
		assertEquals(View.VISIBLE, visibility(activity, R.id.RelativeLayout_photo_dl));
		assertTrue(activity.PhotoButtonsIsOpenDL);
	}

	@Test
	public void pinchZoomsAndOpeningAnotherPhotoResetsTheZoom() throws Exception {
		threePhotos();
		ShowDownloaded activity = open(start(), 0);
		TouchImageView photo = activity.findViewById(R.id.iv_photo_dl);
		idleUntil(() -> photo.getDrawable() != null);
		// The scale of the fitted 8x8 photo at zoom 1, which is the baseline for the pinch.
		float fitted = scaleOf(photo);
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// The second finger goes down at x 200, with pointer index 1 placed in the action's
		// pointer-index bits; the span is now 100.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 250));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300));
		// The span goes from 100 to 200 to 300. The expected 1.5 equals 300/200, so the move to
		// span 200 only begins the gesture and the next move reports the factor.
		assertEquals(fitted * 1.5f, scaleOf(photo), 0.01f);
		open(activity, 2);
		// Every photo is 8x8, so resetting zoom to 1 for the new photo gives back exactly the
		// fitted scale, which is why an exact comparison works.
		idleUntil(() -> scaleOf(photo) == fitted);
	}

	@Test
	public void backClosesTheViewerThenLeaves() throws Exception {
		threePhotos();
		ShowDownloaded activity = open(start(), 0);
		// btn_back_dl is the viewer's back button, separate from button_back_dl on the grid
		// screen.
		click(activity, R.id.btn_back_dl);
		idleUntil(() -> visibility(activity, R.id.RelativeLayout_photo_dl) == View.GONE);
		// While the viewer is open, system back only closes it and the activity stays open.
		open(activity, 1).onBackPressed();
		idleUntil(() -> visibility(activity, R.id.RelativeLayout_photo_dl) == View.GONE);
		assertFalse(activity.isFinishing());
		// With the viewer closed, back finishes the activity using the hold and fade_out_fast
		// transition.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.hold, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.fade_out_fast, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

		ShowDownloaded other = start();
		// The grid screen's back button finishes the activity directly, with the same exit
		// animation.
		click(other, R.id.button_back_dl);
		assertTrue(other.isFinishing());
		assertEquals(R.anim.fade_out_fast, shadowOf(other).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void shareSendsThePhotoThroughAChooser() throws Exception {
		File[] shown = threePhotos();
		ShowDownloaded activity = open(start(), 2);
		click(activity, R.id.button_share_dl);
		// The progress indicator appears at once and is hidden only after the background work
		// ends.
		assertEquals(View.VISIBLE, visibility(activity, R.id.pb_share_dl));
		idleUntil(() -> visibility(activity, R.id.pb_share_dl) == View.INVISIBLE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file URI pointing at the shown photo's own file in the folder.
		assertEquals(Uri.fromFile(shown[2]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(View.VISIBLE, visibility(activity, R.id.button_share_dl));
	}

	@Test
	public void tappingTheShareProgressCancelsTheShare() throws Exception {
		threePhotos();
		ShowDownloaded activity = open(start(), 0);
		// The paused executor keeps AsyncTask background work from running, so the share is still
		// pending when its progress indicator is tapped.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		click(activity, R.id.button_share_dl);
		click(activity, R.id.pb_share_dl);
		// Runs the callbacks the cancel posted; the paused background work never runs, so no
		// chooser starts.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, visibility(activity, R.id.button_share_dl));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.pb_share_dl));
		assertTrue(ShadowToast.showedCustomToast("\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u0644\u063a\u0648 \u0634\u062f", R.id.toast_text));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wallpaperIsSetFromTheShownPhoto() throws Exception {
		File[] shown = threePhotos();
		ShowDownloaded activity = open(start(), 0);
		click(activity, R.id.button_wallpaper_dl);
		WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
		// The wallpaper is set asynchronously, so the test polls the shadow's system bitmap.
		idleUntil(() -> shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		assertEquals(colorOfFile(shown[0]), shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
		// The confirmation toast shows the photo that became the wallpaper.
		ImageView toastImage = ShadowToast.getLatestToast().getView().findViewById(R.id.toastwall_img);
		assertEquals(colorOfFile(shown[0]), colorOf(toastImage));
		assertEquals(View.VISIBLE, visibility(activity, R.id.button_wallpaper_dl));
	}

	@Test
	public void unreadableOrCancelledWallpaperOnlyRestoresTheButton() throws Exception {
		dir.mkdirs();
		// Text bytes under an image name give a file that is listed but cannot be decoded.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "broken.jpg"))) {
			out.write("not an image".getBytes());
		}
		ShowDownloaded activity = open(start(), 0);
		click(activity, R.id.button_wallpaper_dl);
		// A failed decode still ends the job: the progress indicator hides and the button returns,
		// with no wallpaper set and no toast shown.
		idleUntil(() -> visibility(activity, R.id.pb_wall_dl) == View.INVISIBLE);
		assertEquals(View.VISIBLE, visibility(activity, R.id.button_wallpaper_dl));
		WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
		assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals(0, ShadowToast.shownToastCount());

		// Background work is paused so that the cancel tap lands while the wallpaper job is still
		// pending.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		click(activity, R.id.button_wallpaper_dl);
		click(activity, R.id.pb_wall_dl);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, visibility(activity, R.id.button_wallpaper_dl));
		assertTrue(ShadowToast.showedCustomToast("\u0627\u0639\u0645\u0627\u0644 \u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647 \u0644\u063a\u0648 \u0634\u062f", R.id.toast_text));
	}

	@Test
	public void deleteNeedsASecondPressThenRemovesTheShownPhoto() throws Exception {
		File[] shown = threePhotos();
		ShowDownloaded activity = open(start(), 0);
		// The first press only shows a warning, and the file stays in place.
		click(activity, R.id.button_delete_dl);
		assertTrue(shown[0].exists());
		assertTrue(ShadowToast.showedCustomToast("برای حذف دوباره بزنید", R.id.toast_text));
		click(activity, R.id.button_delete_dl);
		assertFalse(shown[0].exists());
		assertTrue(shown[1].exists() && shown[2].exists());
		// The viewer closes asynchronously after the deletion.
		idleUntil(() -> !activity.PhotoIsOpenDL);
		assertEquals(View.GONE, visibility(activity, R.id.RelativeLayout_photo_dl));
		GridView grid = activity.findViewById(R.id.GridView_downloaded);
		assertEquals(2, grid.getAdapter().getCount());
		// The scan must be the first broadcast sent, and its data is the deleted file's URI.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(shown[0]), scan.getData());
	}

	@Test
	public void deletingTheLastPhotoShowsTheNoPhotoText() throws Exception {
		writeImage(new File(dir, "red.png"), Color.RED);
		ShowDownloaded activity = open(start(), 0);
		click(activity, R.id.button_delete_dl);
		click(activity, R.id.button_delete_dl);
		// Removing the only file leaves an empty grid, which brings the empty-folder text back.
		assertEquals(View.VISIBLE, visibility(activity, R.id.nodl_text));
	}
}

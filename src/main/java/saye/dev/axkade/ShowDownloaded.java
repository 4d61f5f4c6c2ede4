/*
 * Lists the image files in the Axkade folder on external storage as a grid, in the reverse of the
 * directory listing. Tapping an entry opens it in a full-screen zoomable viewer with share,
 * wallpaper and delete buttons. The grid position kept in pos is shared by the viewer, the delete
 * handler and both background tasks, so imagelinks and files must stay in step, since delete maps
 * pos back into files by index. Opening and closing the viewer run as runnables posted to the main
 * handler, and each posts the matching button-bar slide after its own work. Share and wallpaper
 * each run as an AsyncTask whose progress overlay, when clicked, cancels it.
 */
package saye.dev.axkade;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class ShowDownloaded extends Activity {
	GridView GridView_downloaded;
	TextView nodl_text;
	ImageButton button_back_dl,btn_back_dl,button_wallpaper_dl,button_share_dl,button_delete_dl;
	LinearLayout ll_dl_buttons;
	RelativeLayout RelativeLayout_photo_dl,pb_share_dl,pb_wall_dl;
	ImageView photo_back_dl;
	Typeface tf;
	TouchImageView iv_photo_dl;
	/**
	 * Paths of the grid entries, filled by show_listview in the reverse of files; a grid position
	 * indexes this list directly.
	 */
	LinkedList<String> imagelinks = new LinkedList<String>();
	/**
	 * It must name the same folder that show_listview lists, because the grid entries are built
	 * from it.
	 */
	String basePath = Environment.getExternalStorageDirectory().toString()+"/Axkade/";
	ShowDlAdapter adapter;
	/**
	 * Last listing of the folder; it stays null until show_listview finds the folder, and delete
	 * reads it with the reversed index.
	 */
	File[] files;
	File f;
	TextView toast_text;
	View toast_layout; 
	LayoutInflater inflater;
	private Handler handler = new Handler();
	private AQuery androidAQuery = new AQuery(this);
	long animtime = 500;
	Boolean PhotoIsOpenDL = false;
	Boolean PhotoButtonsIsOpenDL = false;
	/**
	 * Grid position of the photo in the viewer, set on item click and read by delete, Task_dl_open
	 * and the task field initializers.
	 */
	int pos;
	/**
	 * Time in milliseconds of the last unconfirmed delete press; zero means no press is pending.
	 */
	long lastPress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_downloaded);
		GridView_downloaded = (GridView)findViewById(R.id.GridView_downloaded);
		nodl_text = (TextView)findViewById(R.id.nodl_text);
		button_back_dl = (ImageButton)findViewById(R.id.button_back_dl);
		RelativeLayout_photo_dl = (RelativeLayout)findViewById(R.id.RelativeLayout_photo_dl);
		pb_share_dl = (RelativeLayout)findViewById(R.id.pb_share_dl);
		pb_wall_dl = (RelativeLayout)findViewById(R.id.pb_wall_dl);
		iv_photo_dl = (TouchImageView)findViewById(R.id.iv_photo_dl);
		photo_back_dl = (ImageView)findViewById(R.id.photo_back_dl);
		btn_back_dl = (ImageButton)findViewById(R.id.btn_back_dl);
		ll_dl_buttons = (LinearLayout)findViewById(R.id.ll_dl_buttons);
		button_wallpaper_dl = (ImageButton)findViewById(R.id.button_wallpaper_dl);
		button_share_dl = (ImageButton)findViewById(R.id.button_share_dl);
		button_delete_dl = (ImageButton)findViewById(R.id.button_delete_dl);
		tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "font.TTF");
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		toast_layout = inflater.inflate(R.layout.toast,null);
		toast_text = (TextView)toast_layout.findViewById(R.id.toast_text);
		toast_text.setTypeface(tf);
		nodl_text.setTypeface(tf);
		button_back_dl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.hold, R.anim.fade_out_fast);
			}
		});	
		btn_back_dl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handler.post(Task_dl_close);
			}
		});	
		button_share_dl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)	
			{
				// On Honeycomb and later the task goes to the thread pool so it can run alongside
				// a wallpaper task; older releases use plain execute.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{new share_pic_dl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);}
				else
				{new share_pic_dl().execute();}}});
		button_wallpaper_dl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)	
			{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{new set_wall_dl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);}
				else
				{new set_wall_dl().execute();}
				}
		});
		button_delete_dl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				long currentTime = System.currentTimeMillis();
				// a second press within 3 seconds confirms the delete
				if(currentTime - lastPress > 3000)
				{toast_text.setText("برای حذف دوباره بزنید");
				show_toast();
				lastPress = currentTime;}
				else
				{
				// Maps the grid position back into files: with 5 files, pos 0 is imagelinks entry
				// 0, which was built from files[4], and 5-0-1 = 4.
				File pic = new File(Environment.getExternalStorageDirectory()+"/Axkade/"+files[files.length-pos-1].getName());
				if (pic.exists())
				{
				pic.delete();
				handler.post(Task_dl_close);
				// show_listview replaces the adapter, so the grid scroll state is saved first and
				// restored after to keep the user's place.
				Parcelable state = GridView_downloaded.onSaveInstanceState();
				show_listview();
				GridView_downloaded.onRestoreInstanceState(state);
				// Asks the media scanner to rescan the deleted path so other apps stop listing it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pic)));
				}
			}															   
			}
		});	
		GridView_downloaded.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stored before posting so Task_dl_open reads this position when it runs.
				pos=position;
				handler.post(Task_dl_open);				
			}
		});
		show_listview();
	}
	public void show_listview()
	{
		f = new File(Environment.getExternalStorageDirectory().toString()+"/Axkade");
		if(f.exists())
		{
			files = f.listFiles();
			// Cleared before refilling so a repeat call after a delete does not append duplicates.
			imagelinks.clear();
			// newest-last listing is shown in reverse order
			for(int i=1;i<=files.length;i++)
			{
				// i runs from 1 to length, so files.length-i walks from the last index down to 0;
				// with 3 files the entries come from files[2], files[1], files[0].
				imagelinks.add(basePath+files[files.length-i].getName());	
			}
			adapter = new ShowDlAdapter(ShowDownloaded.this,imagelinks);
			GridView_downloaded.setAdapter(adapter);
		}
		// If the folder is missing, imagelinks keeps whatever it held, so on the first call the
		// list is empty and the no-downloads text is shown.
		if(imagelinks.isEmpty())
		nodl_text.setVisibility(View.VISIBLE);
		else
		nodl_text.setVisibility(View.INVISIBLE);	
	}
	void fade_in(View v, long animtime)
	{
		AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(animtime);
		// Fill-after keeps the view at full opacity once the animation ends; visibility is set
		// before starting so the animation is drawn.
		fade.setFillAfter(true);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(fade);
	}
	void fade_out(View v,long animtime)
	{
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(animtime);
		fade.setFillAfter(true);
		v.startAnimation(fade);
		// Visibility drops to GONE right after the fade is started, while fill-after holds the
		// final transparent state.
		v.setVisibility(View.GONE);
	}
	private Runnable Task_dl_open = new Runnable()
	{
		@Override
		public void run()
		{
			// Loads the selected path into the zoomable view with AQuery's fade-in; setZoom(1)
			// below resets any zoom left from the previous photo.
			androidAQuery.id(iv_photo_dl).image(imagelinks.get(pos),false,true,0,0,null,AQuery.FADE_IN);
			fade_in(RelativeLayout_photo_dl, animtime);
			iv_photo_dl.setClickable(true);
			photo_back_dl.setClickable(true);
			iv_photo_dl.setVisibility(View.VISIBLE);
			PhotoIsOpenDL=true;
			iv_photo_dl.setZoom(1);
			// Posting the button slide as its own message runs it after this open step finishes.
			handler.post(Task_photobuttons_open_dl);
		}
	};
	private Runnable Task_dl_close = new Runnable()
	{			
		@Override
		public void run()
		{                   
			androidAQuery.clear();
			fade_out(RelativeLayout_photo_dl, animtime);
			iv_photo_dl.setClickable(false);
			photo_back_dl.setClickable(false);
			RelativeLayout_photo_dl.setClickable(false);
			iv_photo_dl.setVisibility(View.INVISIBLE);
			// The button bar slides out on a later message, after the viewer fade has started.
			handler.post(Task_photobuttons_close_dl);
			// A pending delete press belongs to the photo that was shown, so it ends here.
			lastPress = 0;
			PhotoIsOpenDL=false;
		}
	};
	private Runnable Task_photobuttons_open_dl = new Runnable()
	{			
		@Override
		public void run()
		{
			Animation movement = AnimationUtils.loadAnimation(ShowDownloaded.this, R.anim.slide_in);
			movement.setFillAfter(true);
			ll_dl_buttons.startAnimation(movement);
			// Only share, back and wallpaper are toggled here; the delete button's clickability is
			// not changed by these runnables.
			button_share_dl.setClickable(true);
			btn_back_dl.setClickable(true);
			button_wallpaper_dl.setClickable(true);
			PhotoButtonsIsOpenDL = true;
		}
	};
	private Runnable Task_photobuttons_close_dl = new Runnable()
	{			
		@Override
		public void run()
		{			
			Animation movement = AnimationUtils.loadAnimation(ShowDownloaded.this, R.anim.slide_out);
			movement.setFillAfter(true);
			ll_dl_buttons.startAnimation(movement);
			button_share_dl.setClickable(false);
			btn_back_dl.setClickable(false);
			button_wallpaper_dl.setClickable(false);
			PhotoButtonsIsOpenDL = false;
			
		}
	};
	public void show_toast()
	{
		// Every call builds a new Toast around the one shared toast_layout, so callers set
		// toast_text first.
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toast_layout);
		toast.show();
	}
	public void show_toastwall(Bitmap img)
    {
		// Unlike show_toast, a fresh layout is inflated on each call to show the given bitmap as a
		// preview.
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    View toastwall_layout = inflater.inflate(R.layout.toast_wall,null);
	    ImageView toastwall_img = (ImageView)toastwall_layout.findViewById(R.id.toastwall_img);
	    TextView toastwall_text = (TextView)toastwall_layout.findViewById(R.id.toastwall_text);
		toastwall_text.setTypeface(tf);
	    toastwall_img.setImageBitmap(img);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastwall_layout);
		toast.show();
    }
	@Override
	public void onBackPressed()
	{
		// Back first closes an open viewer and only finishes the activity when no photo is shown.
		if(PhotoIsOpenDL)
		{handler.post(Task_dl_close);}
		else
		{finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out_fast);}
	}
	private class share_pic_dl extends AsyncTask<Void, Integer, Integer>
	{
		/**
		 * Captured when the task object is created on the UI thread, so a later tap on another
		 * photo does not change which file is shared.
		 */
		int pic_pos = pos;
		String pic_link = imagelinks.get(pic_pos);
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			button_share_dl.setVisibility(View.INVISIBLE);
		    pb_share_dl.setVisibility(View.VISIBLE);
		    // Clicking the progress overlay cancels the task; cancel(true) also interrupts the
		    // background thread if it is running, and onCancelled restores the button.
		    pb_share_dl.setOnClickListener(new View.OnClickListener()
		    {
				@Override
				public void onClick(View v)
				{share_pic_dl.this.cancel(true);}
			});
		}
		@Override
		protected Integer doInBackground(Void... arg0)
		{
			File pic = new File(pic_link);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
            startActivity(Intent.createChooser(intent, "\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u0639\u06a9\u0633"));
            return 1;
		}
		@Override
		protected void onCancelled()
		{
			// Runs instead of onPostExecute when the task is cancelled, so the button and overlay
			// are reset here and a cancel toast is shown.
			button_share_dl.setVisibility(View.VISIBLE);
			pb_share_dl.setVisibility(View.INVISIBLE);
			toast_text.setText("\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u0644\u063a\u0648 \u0634\u062f");
			show_toast();
		}
		@Override
		protected void onPostExecute(Integer result)
		{
			if(result == 1)
			{
				// The viewer has one share button for every photo, so it is restored whichever
				// photo is shown now.
				pb_share_dl.setVisibility(View.INVISIBLE);
				button_share_dl.setVisibility(View.VISIBLE);
			}
			else
			{
				if(pic_pos == pos)
				{
				button_share_dl.setVisibility(View.VISIBLE);
				pb_share_dl.setVisibility(View.INVISIBLE);
			    }
			}
		}
	}
	
	private class set_wall_dl extends AsyncTask<Void, Integer, Bitmap>
	{
		/**
		 * Taken from pos when the task is created, so the wallpaper comes from the photo shown at
		 * the tap.
		 */
		int pic_pos = pos;
		String pic_link = imagelinks.get(pic_pos);
		@Override
		protected void onPreExecute()
		{                
			super.onPreExecute();
			button_wallpaper_dl.setVisibility(View.INVISIBLE);
		    pb_wall_dl.setVisibility(View.VISIBLE);
		    pb_wall_dl.setOnClickListener(new View.OnClickListener()
		    {
				@Override
				public void onClick(View v)
				{set_wall_dl.this.cancel(true);}
			});
		}
		@Override
		protected Bitmap doInBackground(Void ... arg0)
		{
			// Decodes the whole file; a null result, as for an unreadable or non-image file, leads
			// to the plain restore branch below.
			return BitmapFactory.decodeFile(pic_link);
		}
		@Override
		protected void onCancelled()
		{
			button_wallpaper_dl.setVisibility(View.VISIBLE);
			pb_wall_dl.setVisibility(View.INVISIBLE);
			toast_text.setText("\u0627\u0639\u0645\u0627\u0644 \u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647 \u0644\u063a\u0648 \u0634\u062f");
			show_toast();
		}
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if(bitmap != null)
			{
		    	// The button is restored and the wallpaper applied even if another photo is now
		    	// shown.
		    	pb_wall_dl.setVisibility(View.INVISIBLE);
				button_wallpaper_dl.setVisibility(View.VISIBLE);
		    	// The preview toast is shown first, and the wallpaper is then set here on the UI
		    	// thread.
		    	show_toastwall(bitmap);
				try
				{WallpaperManager.getInstance(ShowDownloaded.this).setBitmap(bitmap);}
				catch (IOException e)
				{toast_text.setText("\u062e\u0637\u0627 \u062f\u0631 \u0627\u0639\u0645\u0627\u0644 \u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647");
				show_toast();}
			}
			else
			{
				// Decoding gave no bitmap, so the button comes back with no toast.
				button_wallpaper_dl.setVisibility(View.VISIBLE);
				pb_wall_dl.setVisibility(View.INVISIBLE);
			}
		}
	}
}

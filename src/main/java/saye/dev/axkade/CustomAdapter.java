package saye.dev.axkade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.LinkedList;

public class CustomAdapter extends BaseAdapter {


	// Thumbnail path segments to show. //
	private LinkedList<String> imagelink;

	// To access Context from anywhere in our class. //
	public Activity context;
	/**
	 * Suffix appended straight after the list entry in the thumbnail URL, with no separator. Stays
	 * "1.jpg" until set_thumbq runs, and keeps its last value when the stored setting is outside 0
	 * to 2.
	 */
	String thumbq = "1.jpg";
	SharedPreferences setting;
	SharedPreferences.Editor editor;

	// To inflate view for the gridView from resource layout. //
	public LayoutInflater inflater;

	// Using AndroidQuery Library for QuickSetting and Handling Images//

	private AQuery androidAQuery;

	// Adapter Constructor for initialising fields. //
	public CustomAdapter(Activity localContext, LinkedList<String> img) {
		/*
		 * localContext -> Since we set context variable to our current activity
		 * context. LinkedList<String> img -> Since we want to pass our image
		 * paths to the adapter.
		 */
		context = localContext;
		imagelink = img;
		androidAQuery = new AQuery(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/*------------------ Settings holding the thumbnail quality ------------------*/

					
			setting =context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		

}

	// Returns total number of images. //
	public int getCount() {
		return imagelink.size();
	}

	// Returns the position itself. //
	public Object getItem(int position) {
		// The position itself, boxed, not the image path.
		return position;
	}

	// Returns position -> Not use it. //
	public long getItemId(int position) {
		return position;
	}

	// Creates view for each grid item. //
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();

		// Instantiating the layout ONLY IF the convertView of adapter is not in use //
		if (convertView == null) {

			// Inflating our created view to our adapter -> Watch out Naming Conventions (list_adapter.xml) //
			convertView = inflater.inflate(R.layout.list_adapter, null);

			
			// Setting ALL the ViewHolder variables //		
			// Matching all the ids for choosing widget initiated in list_adapter.xml //
			viewHolder.img = (ImageView) convertView.findViewById(R.id.imageofcar);
			
			// The tag carries the holder so a recycled view skips findViewById.
			convertView.setTag(viewHolder);

		} else {

			// Recycling the view inorder to strengthen the scrolling functions
			// =Recycles the views
			viewHolder = (ViewHolder) convertView.getTag();

		
		}

		/*------------------ Picking the thumbnail quality ------------------*/
		
		
		set_thumbq();
		
		/*------------------ Loading Thumbnail With AndroidQuery------------------*/
		// Loading the Photo to the Photo Url //

		
		androidAQuery.id(viewHolder.img).image(
				"http://ppcdn.500px.org/" + imagelink.get(position) + thumbq, true, true, 0, 0, null, AQuery.FADE_IN);
		
		// The image call above caches in memory and on file, and asks for no downsampling, since
		// its target width is 0.
		return convertView;
	}
// Maps the stored quality setting (0, 1, 2) to the thumbnail file suffix.
void set_thumbq(){
	
	
	// A missing key reads as 1, so the default suffix is "2.jpg".
	if (setting.getInt("setting_defualt_thumbqulty", 1)==0){
		thumbq="1.jpg";
		}else if (setting.getInt("setting_defualt_thumbqulty", 1)==1){
			thumbq="2.jpg";
		}else if (setting.getInt("setting_defualt_thumbqulty", 1)==2){
			thumbq="3.jpg";
		}

	
}
	

	private static class ViewHolder {
		ImageView img;	

	

	}

	
}

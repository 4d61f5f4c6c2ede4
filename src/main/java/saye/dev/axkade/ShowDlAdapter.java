package saye.dev.axkade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.LinkedList;

// Works as an Adapter for the grid of downloaded images.
public class ShowDlAdapter extends BaseAdapter {
	
	

	/**
	 * Kept as the caller's own list instance, so changes the caller makes are what getCount and
	 * getView see.
	 */
	private LinkedList<String> imagelink;

    // To access Context from anywhere in our class. //
    public Activity context;

    // To inflate view for the gridView from resource layout. //
    public LayoutInflater inflater;

    // Using AndroidQuery Library for QuickSetting and Handling Images//

    AQuery androidAQuery;
    HashMap<String,Bitmap> imageCache= new HashMap<String,Bitmap>();

    // Adapter Constructor for initializing fields. //
    public ShowDlAdapter(Activity localContext,LinkedList<String> img ) {
        /*localContext -> Since we set context variable to our current activity context.
        LinkedList<String> img -> Since we want to pass our image urls to the adapter.*/
    	this.context = localContext;
        this.imagelink = img;
        androidAQuery = new AQuery(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // View Holder Object to contain individual grid contents //
        ViewHolder viewHolder = new ViewHolder();

        // Instantiating the layout ONLY IF the convertView of adapter is not in use //
        if (convertView == null) {

        	// Inflating our created view to our adapter -> Watch out Naming Conventions (dl_list_adapter.xml) //
        	convertView = inflater.inflate(R.layout.dl_list_adapter, null);
            
        	// Setting ALL the ViewHolder variables //		
            // Matching all the ids for choosing widget initiated in dl_list_adapter.xml //
            viewHolder.img = (ImageView) convertView.findViewById(R.id.imageofcar_dl);
            // The tag carries the holder so a recycled view skips findViewById.
            convertView.setTag(viewHolder);
        	
        	
        	
        } else {

            // Recycling the view in order to strengthen the scrolling functions
            viewHolder = (ViewHolder) convertView.getTag();


        }

        /*------------------ Loading Thumbnail With AndroidQuery------------------*/
        // Loading the Photo to the Photo Url //
        // Displays images in the GridView adapter
        
        	
        	
        	 androidAQuery.id(viewHolder.img)
         		.image(imagelink.get(position),false,true,480, 0, null, AQuery.FADE_IN);

  
        // Each entry is passed whole as the image location. In the image call above, memory
        // caching is off and file caching is on, and the image is scaled down toward a 480 pixel
        // target width.
        return convertView;
    }

    /*------------------------ Image View Holder Class -----------------------*/
    /*Because our code stores all the views information inside a class, it is often referred to as the ViewHolder pattern.
    This class holds all the data for any individual grid item. */

    private static class ViewHolder {

        // All the data for one photo in the Grid View. //
        ImageView img;

       
       
    }


}

/*
 * Turns item texts into wheel rows. Subclasses supply the text for an index, and both getItem and
 * getEmptyItem go through getTextView. That method reuses a handed-in view or inflates
 * wheel_adapter, then writes the text into the row's wheel_textview.
 */
package saye.dev.axkade;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter that shows each item's text in the wheel_textview of a wheel_adapter view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/**
	 * Fetched once in the constructor and used for every row that gets inflated.
	 */
	private LayoutInflater inflater;
	private List<DataSetObserver> datasetObservers = new LinkedList<DataSetObserver>();

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	protected AbstractWheelTextAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @return the text of the item at index, or null for none
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return getTextView(getItemText(index), cachedView, parent);
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// An empty item is an ordinary row with blank text, because getTextView shows null as an
		// empty string.
		return getTextView(null, cachedView, parent);
	}

	// Inflates wheel_adapter unless a cached view is handed in, and sets its text.
	private View getTextView(CharSequence text, View cachedView, ViewGroup parent) {
		if (cachedView == null) {
			// With attachToRoot false, the row itself is returned, laid out with parent's layout
			// params but not added to parent.
			cachedView = inflater.inflate(R.layout.wheel_adapter, parent, false);
		}
		// A handed-in cachedView must be a wheel_adapter row; otherwise no wheel_textview is found
		// and setText fails.
		TextView textView = (TextView) cachedView.findViewById(R.id.wheel_textview);
		textView.setText(text == null ? "" : text);
		return cachedView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}

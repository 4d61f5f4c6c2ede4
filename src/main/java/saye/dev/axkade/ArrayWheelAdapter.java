package saye.dev.axkade;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Wheel text adapter with a single empty item.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	Typeface tf;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	public ArrayWheelAdapter(Context context) {
		super(context);
	}

	@Override
	public CharSequence getItemText(int index) {
		return null;
	}

	@Override
	public int getItemsCount() {
		// Always exactly one item, and getItemText gives null text for every index.
		return 1;
	}
}

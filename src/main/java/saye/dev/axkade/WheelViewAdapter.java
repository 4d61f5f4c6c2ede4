package saye.dev.axkade;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. Views passed back as cachedView may be reused instead of
 * inflating new ones.
 */
public interface WheelViewAdapter
{
    public int getItemsCount();
    /***** @return Wheel View with the specified index**Cached can be used for reusing early created View**/
    public View getItem(int index, View cachedView, ViewGroup parent);
    /***** @return View that will show above and below wheel items when it's cycled*/
    public View getEmptyItem(View cachedView, ViewGroup parent);
    /**
     * Observers are told when the data changes so the wheel can rebuild its items.
     */
    public void registerDataSetObserver(DataSetObserver observer);
    public void unregisterDataSetObserver(DataSetObserver observer);
}

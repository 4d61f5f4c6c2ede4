/*
 * Gives wheel views an abstract View base that is built from a Context alone.
 */
package saye.dev.axkade;

import android.content.Context;
import android.view.View;

/**
 * The wheel view that the OnWheel*Listener callbacks name as their wheel.
 */
public abstract class AbstractWheel extends View {

	public AbstractWheel(Context context) {
		super(context);
	}
}

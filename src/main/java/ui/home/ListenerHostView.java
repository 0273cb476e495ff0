/*
 * Abstract LinearLayout base that keeps a public list of item-click callbacks, an item view and a
 * selected index for subclasses; getMyActivity returns the hosting MainActivityNew, or null for
 * any other context.
 */
package ui.home;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

public abstract class ListenerHostView extends LinearLayout {
	public ArrayList<ItemListener> listeners = new ArrayList<ItemListener>();
	public View itemView;
	public int selectedIndex = 0;

	public ListenerHostView(Context context) {
		super(context);
	}

	public MainActivityNew getMyActivity() {
		if (getContext() instanceof MainActivityNew)
			return (MainActivityNew) getContext();
		return null;
	}

	public void addListener(ItemListener listener) {
		listeners.add(listener);
	}

	public interface ItemListener {
		void onItemClick(AudioData song, int selectedIndex, String view);
	}
}

/*
 * ArrayAdapter whose rows are inflated from one layout and filled by a ViewBinder: for each row,
 * every id in toViewIds that the layout holds is passed to the binder along with the row's item.
 * The items come from ArrayAdapter's own list; without a binder, rows are shown as inflated.
 */
package info.obteto.android.widgethelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * A list adapter of typed items: each row is the item layout, and the ViewBinder fills each of its views named in toViewIds.
 */
public class TypedAdapter<T> extends ArrayAdapter<T> {

	private int itemLayoutResId;
	private int[] toViewIds;
	private ViewBinder<T> viewBinder;

	public TypedAdapter(Context ctx, int itemLayoutResId, int[] toViewIds) {
		// The layout is passed to ArrayAdapter as well, but getView here never uses ArrayAdapter's
		// own text binding.
		super(ctx, itemLayoutResId);
		this.itemLayoutResId = itemLayoutResId;
		this.toViewIds = toViewIds;
	}

	public void setViewBinder(ViewBinder<T> viewBinder) {
		this.viewBinder = viewBinder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row each time: the binders set a view's state one way only, as on a fresh row.
		View view = LayoutInflater.from(getContext()).inflate(itemLayoutResId, parent, false);
		T data = getItem(position);
		if (viewBinder != null) {
			for (int id : toViewIds) {
				// Ids missing from the layout are skipped, and the binder's return value is not
				// used.
				View v = view.findViewById(id);
				if (v != null)
					viewBinder.setViewValue(v, data);
			}
		}
		return view;
	}

	/**
	 * Fills one view of a row with an item.
	 */
	public interface ViewBinder<T> {
		/**
		 * @return true if the view was filled, false if it was not handled
		 */
		boolean setViewValue(View view, T data);
	}
}

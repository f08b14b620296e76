package com.Dordavex.Dordavex.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a ListAdapter and adds one trailing pending row; showing that row starts a background load
 * of more data.
 */
public abstract class EndlessAdapter extends AdapterWrapper {
	private Context context;
	private View pendingView = null;
	/**
	 * Written and read on the UI thread. Once false, the pending row is dropped and no further
	 * loads start.
	 */
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private int pendingResource = -1;

	/**
	 * Constructor wrapping a supplied ListAdapter
	 */
	public EndlessAdapter(Context context, ListAdapter wrapped,
			int pendingResource) {
		super(wrapped);
		this.context = context;
		this.pendingResource = pendingResource;
	}

	/**
	 * Constructor wrapping a supplied ListAdapter
	 */
	public EndlessAdapter(ListAdapter wrapped) {
		super(wrapped);
	}

	/**
	 * @return Number of wrapped items, plus one for the pending view while
	 *         more data may be appended
	 */
	public int getCount() {
		// With 20 wrapped items while appending, this returns 21, and position 20 is the pending
		// row.
		return (keepOnAppending.get() ? super.getCount() + 1 : super.getCount());
	}

	/**
	 * @return -1 for the pending view position, otherwise the wrapped
	 *         adapter's view type
	 */
	public int getItemViewType(int position) {
		// -1 is AdapterView's ignore type, so the pending view is never recycled into the wrapped
		// adapter's getView as convertView.
		return (position == getWrappedAdapter().getCount() ? -1 : super
				.getItemViewType(position));
	}

	/**
	 * @return Total number of view types in the adapter
	 */
	public int getViewTypeCount() {
		// One extra type for the pending row.
		return (super.getViewTypeCount() + 1);
	}

	/**
	 * @return View to be shown in AdapterView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		if (position == super.getCount() && keepOnAppending.get()) {
			// A non-null pendingView means a load is already running, so rebinding the last row
			// during loading does not start a second task.
			if (pendingView == null) {
				pendingView = getPendingView(parent);
				new AppendTask().execute();
			}

			result = pendingView;
		} else {
			result = super.getView(position, convertView, parent);
		}

		return (result);
	}

	/**
	 * Called if an exception is raised while doing background work. Return true
	 * if you want to try again with the next request, or false to leave it
	 * dead. Default implementation returns false.
	 */
	protected boolean onException(View pendingView, Exception e) {
		Log.e("EndlessAdapter", "Exception in cacheInBackground()", e);

		return (false);
	}

	/**
	 * Called when the data is already added to underlying Apapter.Enable it to
	 * append into display
	 */
	protected abstract void appendCachedData();

	/**
	 * Override this to perform the operation that will result in the new data.
	 * The return value of this method should be True if you were successful at
	 * adding data AND THERE IS MORE DATA AVAILABLE, or False if there is no
	 * more data available. For example, if you are downloading results from a
	 * Web service, you should return False if the Web service reports that you
	 * have reached the end of the dataset. This method will be called on a
	 * background thread, so it should do all its data appending work here--just
	 * don't touch the UI. Add the new data to the original ListAdapter you
	 * provided in the constructor.
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/*
	 * Subclass of AsyncTask that uses cacheInBackground() to get new records,
	 * then appendCachedData() or onException() on the UI thread.
	 */
	class AppendTask extends AsyncTask<Void, Void, Exception> {
		private boolean more;

		protected Exception doInBackground(Void... params) {
			Exception result = null;

			try {
				// The returned flag alone decides whether the pending row stays after this load; it
				// takes effect on the UI thread, where the list is told of the change.
				more = cacheInBackground();
			} catch (Exception e) {
				result = e;
			}

			return (result);
		}

		protected void onPostExecute(Exception e) {
			// Append cached data to ListAdapter
			if (e == null) {
				keepOnAppending.set(more);
				appendCachedData(); // Add new records to display
			} else {
				// This method call will decide if you want to extend or not
				keepOnAppending.set(onException(pendingView, e));
			}
			// Cleared after every load so the next time the last row is shown a fresh pending view
			// is made and the next task starts.
			pendingView = null;
			// Notify the ListAdpter that there are new records added
			notifyDataSetChanged();
		}
	}

	/**
	 * Inflates pending view using the pendingResource supplied in constructor
	 * if not overridden
	 */
	protected View getPendingView(ViewGroup parent) {
		// Context is null only when the single-argument constructor was used.
		if (context == null) {
			throw new RuntimeException(
					"You must either override getPendingView() or "
							+ "supply a pending View resource via the constructor");
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return (inflater.inflate(pendingResource, parent, false));
	}

	protected Context getContext() {
		return (context);
	}
}

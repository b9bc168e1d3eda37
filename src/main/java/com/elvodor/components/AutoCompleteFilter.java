/*
 * Wraps a one-line search box (AutoCompleteTextView) with a small spinner that is visible while a
 * suggestion lookup runs. Typed text goes from the text view to the private adapter's Filter,
 * which asks the OnChange callback for matches. The results come back into the adapter's list, and
 * the text view shows them as a dropdown. The same callback builds each dropdown row and hears
 * about taps, so init must be called before any filtering, row drawing or item click reaches
 * _onChange.
 */
package com.elvodor.components;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivo.utils.convertors.Convertor;
import com.elvodor.R;

import java.util.Vector;

public class AutoCompleteFilter extends RelativeLayout implements
		AdapterView.OnItemClickListener {

	/**
	 * Text view that ties the outer spinner to the filter lifecycle: it shows the spinner when a
	 * lookup starts and hides it when results arrive.
	 */
	public class AutoCompleteLoadding extends AutoCompleteTextView {

		public AutoCompleteLoadding(Context context) {
			super(context);
		}

		@Override
		protected void performFiltering(CharSequence text, int keyCode) {
			// Shown before delegating, so the spinner is already up while the Filter works off the
			// UI thread.
			progress.setVisibility(View.VISIBLE);
			// call the original code to perform filtering
			super.performFiltering(text, keyCode);
		}

		@Override
		public void onFilterComplete(int count) {
			// INVISIBLE rather than GONE keeps the spinner's slot in the layout after the first
			// lookup.
			progress.setVisibility(View.INVISIBLE);
			// let the original code show the filtered results
			super.onFilterComplete(count);
		}

	}

	/**
	 * Callback that supplies the data and the row views. getFilter must return a Vector of items,
	 * or null for no matches.
	 */
	public interface OnChange {
		public Object getFilter(String text);

		public void onItemSelected(View item);

		public View getView(Object item, View convertView);
	}

	private int padding;
	private AutoCompleteLoadding ediText;
	private ProgressBar progress;
	private EtAdapter adapter;
	private OnChange _onChange;


	/**
	 * Keeps the inner text view's background the same colour as the container.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		ediText.setBackgroundColor(color);
	}
	
	public AutoCompleteFilter(Context context, AttributeSet attrs) {
		super(context, attrs);

		ediText = new AutoCompleteLoadding(context);
		this.addView(ediText);
		// The text is right-aligned across the full width, so the spinner placed at the left edge
		// overlaps the empty side of the field.
		ediText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ediText.setGravity(Gravity.RIGHT);
		
		ediText.setOnItemClickListener(this);
		ediText.setHint(R.string.search_hint);
		ediText.setSingleLine(true);
		ediText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		adapter = new EtAdapter();
		ediText.setAdapter(adapter);
		
		progress = new ProgressBar(context);
		// padding is 10dp, the same value the spinner's default left margin gets below.
		padding = Convertor.dp2px(10, context);
		int psize = Convertor.dp2px(20, context);
		// The spinner is a 20dp square inset by half its size (10dp) from the left and centred
		// vertically.
		LayoutParams pParam = new RelativeLayout.LayoutParams(psize, psize);
		pParam.leftMargin = psize / 2;
		pParam.addRule(RelativeLayout.CENTER_VERTICAL);

		progress.setLayoutParams(pParam);

		progress.setVisibility(GONE);
		this.addView(progress);

	}

	public void init(OnChange onChange) {
		_onChange = onChange;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// Passes only the tapped row view; the position and adapter are not forwarded.
		_onChange.onItemSelected(v);
	}

	public String getText() {
		return ediText.getText().toString();
	}

	public void setText(String text) {
		ediText.setText(text);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener onItemClick) {
		ediText.setOnEditorActionListener(onItemClick);
	}

	/**
	 * Adapter whose list is swapped wholesale on each published result. Item ids are simply
	 * positions.
	 */
	private class EtAdapter extends BaseAdapter implements Filterable {

		private Vector<Object> resultList;

		public EtAdapter() {
			super();
			resultList = new Vector<Object>();
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public Object getItem(int index) {
			return resultList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return _onChange.getView(getItem(position), convertView);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					// At least three characters are needed. For example, "ab" leaves count at 0,
					// so publishResults takes the invalidate branch and no callback is made.
					if (constraint != null && constraint.length() > 2) {
						// Retrieve the autocomplete results.
						Vector<Object> items = (Vector<Object>) _onChange
								.getFilter(constraint.toString());

						// Assign the data to the FilterResults
						filterResults.values = items;
						// A null Vector from the callback counts as zero matches.
						filterResults.count = (items == null) ? 0
								: items.size();
					}
					return filterResults;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {

					// With no matches, the previous resultList is kept, but the view is told the
					// data is invalid, which hides the dropdown.
					if (results != null && results.count > 0) {
						resultList = (Vector<Object>) results.values;
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

			};

			return filter;
		}

	}

	public void addTextChangedListener(TextWatcher watcher) {
		ediText.addTextChangedListener(watcher);
	}

	/**
	 * Rebuilds the spinner's layout params from scratch at the same 20dp size and vertical
	 * centring, with only the left margin changed.
	 */
	public void setProgressLMargin(int margin) {
		int psize = Convertor.dp2px(20, getContext());
		LayoutParams pParam = new RelativeLayout.LayoutParams(psize, psize);
		pParam.leftMargin = margin;
		pParam.addRule(RelativeLayout.CENTER_VERTICAL);

		progress.setLayoutParams(pParam);
	}

}

/*
 * Backs a list view of map shapes taken from ShapeStore. The shapes are copied and sorted
 * according to SortSettings, narrowed by a prefix filter, and drawn into rows whose icon, text and
 * background reflect each shape and its group. The items field is the list on screen, and both
 * sortItems and filter results replace it as a whole. unfilteredItems is the snapshot the filter
 * searches, and it is reset whenever the list is rebuilt. selectedPosition marks one highlighted
 * row and is cleared on refresh, on clear and on every call to the overridden
 * notifyDataSetChanged.
 */
package com.eldarex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.geo.MapShape;
import com.eldarex.geo.ShapeStore;
import com.eldarex.groups.GroupRegistry;
import com.eldarex.settings.SortSettings;
import com.eldarex.settings.SortSettings.SortOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AddressListAdapter extends ArrayAdapter<MapShape> {
	private final Context context;
	private ArrayList<MapShape> items;
	/**
	 * This is the filter snapshot. While it is null, the next filter first copies items into it,
	 * so after filtering it still holds the full list while items holds only the matches.
	 */
	private ArrayList<MapShape> unfilteredItems;
	private int layoutResId;
	/**
	 * -1 means no row is highlighted. The value is compared with getView positions, which index
	 * the current items list, so it no longer points at the same shape once a filter changes that
	 * list.
	 */
	private int selectedPosition = -1;
	/**
	 * This sets the floor for getCount. With 30 rows and 4 shapes, the adapter still reports 30
	 * rows, and getView draws rows 4 to 29 blank.
	 */
	private int minimumCount;

	public AddressListAdapter(final Context context) {
		super(context, R.layout.addresslistview_item_row);
		this.context = context;
		layoutResId = R.layout.addresslistview_item_row;
		items = new ArrayList<MapShape>();
		// Fills items from ShapeStore during construction, so the list is populated before the
		// first draw.
		sortItems();
		minimumCount = 30;
	}

	/**
	 * Rebuilds items from the store and drops the filter snapshot, so the next filter starts from
	 * the fresh list. The lists a running filter may read are replaced, never cleared.
	 */
	private void sortItems() {
		unfilteredItems = null;
		final ArrayList<MapShape> items = new ArrayList<MapShape>();

		for (MapShape l : ShapeStore.INSTANCE.toArray()) {
			items.add(l);
		}

		// FIFTH keeps the store's order and also skips the reversal below.
		if (SortSettings.INSTANCE.sortBy != SortOption.FIFTH) {
			Collections.sort(items, new Comparator<MapShape>() {
				@Override
				public int compare(MapShape lhs, MapShape rhs) {
					try {

						if (SortSettings.INSTANCE.sortBy == SortOption.FIRST) {
							return compareNullsFirst(lhs.title, rhs.title);
						}
						if (SortSettings.INSTANCE.sortBy == SortOption.SECOND) {
							return compareNullsFirst(lhs.created, rhs.created);
						}
						if (SortSettings.INSTANCE.sortBy == SortOption.THIRD) {
							return compareNullsFirst(lhs.modified, rhs.modified);
						}
						if (SortSettings.INSTANCE.sortBy == SortOption.FOURTH) {
							return lhs.groupId - rhs.groupId;
						}

					} catch (Exception ex) {
					}
					// Unknown options and any exception in a comparison give -1. A null title or
					// date sorts first.
					return -1;
				}
			});
			// Reversal happens after sorting, so with FIRST a reversed list runs from Z to A and
			// puts null titles last.
			if (SortSettings.INSTANCE.sortReversed) {
				Collections.reverse(items);
			}
		}
		this.items = items;
	}

	/**
	 * Puts null before any value and otherwise uses compareTo; two nulls compare equal.
	 */
	private static <T extends Comparable<T>> int compareNullsFirst(T a, T b) {
		return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
	}

	/**
	 * Scans the whole list, so if several shapes share the key, the last matching index wins. With
	 * no match, -1 is selected, which clears the highlight, and that index is returned.
	 */
	public int selectByKey(String key) {
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).uid.equals(key))
				index = i;
		}
		setSelectedPosition(index);
		return index;

	}

	public void refresh() {
		// sortItems rebuilds the list from the store, so any filter result is dropped along with
		// the highlight before the redraw.
		selectedPosition = -1;
		sortItems();
		super.notifyDataSetChanged();
	}

	public void setSelectedPosition(int index) {
		selectedPosition = index;
		// Calls the superclass notify so that the override, which resets selectedPosition, does
		// not undo the new selection.
		super.notifyDataSetChanged();
	}

	/**
	 * Gives null for an out-of-range index or a null entry, which covers the blank padding rows
	 * beyond items.size().
	 */
	public String getKeyAt(int index) {
		try {
			MapShape l = items.get(index);
			if (l != null)
				return l.uid;
		} catch (IndexOutOfBoundsException ex) {
		}
		return null;
	}

	@Override
	public void clear() {
		super.clear();
		// Besides the base adapter's own storage, this resets the shown list, the filter snapshot
		// and the highlight.
		items = new ArrayList<MapShape>();
		unfilteredItems = null;
		selectedPosition = -1;

	}

	// the list always shows at least minimumCount rows; missing ones are drawn empty
	@Override
	public int getCount() {
		return items.size() > minimumCount ? items.size() : minimumCount;
	}

	@Override
	public Filter getFilter() {
		return (new Filter() {
			@Override
			protected FilterResults performFiltering(
					final CharSequence constraint) {
				final FilterResults results = new FilterResults();
				final List<MapShape> filteredItems = new ArrayList<MapShape>();
				// The first filter after a rebuild copies the current items as the snapshot. Later
				// filters search that same snapshot, so narrowing the text and then widening it
				// brings hidden shapes back.
				ArrayList<MapShape> unfilteredItems = AddressListAdapter.this.unfilteredItems;
				if (unfilteredItems == null)
					AddressListAdapter.this.unfilteredItems = unfilteredItems = new ArrayList<MapShape>(items);
				// A null or empty constraint returns the snapshot itself, which shows the full
				// list again.
				if ((constraint == null) || (constraint.length() == 0)) {
					results.count = unfilteredItems.size();
					results.values = unfilteredItems;
				} else {
					final CharSequence lowerCaseConstraint = constraint
							.toString().toLowerCase();
					// Matching is a case-insensitive prefix test on the field chosen by filterBy.
					// For example, "ba" matches the title "Bakery" but not "Old Bakery". Dates are
					// matched against their formatted text.
					for (int i = 0; i < unfilteredItems.size(); i++) {
						MapShape item = unfilteredItems.get(i);
						// An exception while matching, such as one caused by a null title, only
						// leaves that shape out of the results.
						try {
							if (SortSettings.INSTANCE.filterBy == SortOption.FIRST) {
								if (item.title.toLowerCase().startsWith(
										lowerCaseConstraint.toString())) {
									filteredItems.add(item);
								}
							} else if (SortSettings.INSTANCE.filterBy == SortOption.SIXTH) {
								if (item.description.toLowerCase().startsWith(
										lowerCaseConstraint.toString())) {
									filteredItems.add(item);
								}
							} else if (SortSettings.INSTANCE.filterBy == SortOption.SECOND) {
								if (AppUtils.formatDate(item.created)
										.toLowerCase().startsWith(
												lowerCaseConstraint.toString())) {
									filteredItems.add(item);
								}
							} else if (SortSettings.INSTANCE.filterBy == SortOption.THIRD) {
								if (AppUtils.formatDate(item.modified)
										.toLowerCase().startsWith(
												lowerCaseConstraint.toString())) {
									filteredItems.add(item);
								}
							} else {
								// Any other filterBy value falls back to matching on the title.
								if (item.title.toLowerCase().startsWith(
										lowerCaseConstraint.toString())) {
									filteredItems.add(item);
								}
							}
						} catch (Exception ex) {
						}
					}
					results.count = filteredItems.size();
					results.values = filteredItems;
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(final CharSequence constraint,
					final FilterResults results) {
				// Android runs this on the UI thread. The overridden notifyDataSetChanged also
				// clears the highlight, because positions have changed.
				items = (ArrayList<MapShape>) results.values;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder viewHolder;
		// Row views are recycled, and the ViewHolder stored as the tag saves the view lookups when
		// a row is reused.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutResId, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) view
					.findViewById(R.id.imgIconAddressList);
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.txtTitleAddressList);
			viewHolder.descriptionView = (TextView) view
					.findViewById(R.id.txtDescritpionAddressList);
			viewHolder.infoView = (TextView) view
					.findViewById(R.id.txtinfoRightSmallAddressList);
			viewHolder.statusView = (TextView) view
					.findViewById(R.id.txtStatusAddressList);
			view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) view.getTag();

		MapShape item = null;
		// Positions past the end of items exist only because of the getCount minimum, and they get
		// a blank row.
		if (items.size() > position)
			item = items.get(position);

		if (item == null) {
			viewHolder.titleView.setText("");
			viewHolder.descriptionView.setText("");
			viewHolder.infoView.setText("");
			viewHolder.iconView.setImageBitmap(null);
			viewHolder.statusView.setText("");
		} else {
			viewHolder.titleView.setText(item.title);
			viewHolder.descriptionView.setText(item.description);
			viewHolder.infoView.setText(item.note);

			if (!item.isMarker()) {
				Bitmap bitmap = Bitmap.createBitmap(20, 5,
						Bitmap.Config.ARGB_8888);
				// Non-marker shapes show a 20x5 swatch filled with their line colour.
				bitmap.eraseColor(Color.parseColor(item.lineColor));
				viewHolder.iconView.setImageBitmap(bitmap);
			} else {
				viewHolder.statusView.setText("");
				// Markers show their group's icon instead of a colour swatch.
				int mResource = GroupRegistry.INSTANCE.getIconResource(item.groupId);
				viewHolder.iconView.setImageResource(mResource);
			}
		}
		// Only markers depend on group visibility; other shapes and blank rows count as
		// displayable.
		boolean canDisplay = true;
		if (item != null && item.isMarker())
			canDisplay = GroupRegistry.INSTANCE.groupFor(item.groupId).isVisible();
		// The selection highlight takes precedence over the grey used for markers in hidden
		// groups, and all other rows are white.
		if (position == selectedPosition) {
			view.setBackgroundColor(context.getResources().getColor(
					R.color.OliveDrab));
		} else {
			if (item != null && !canDisplay)
				view.setBackgroundColor(context.getResources().getColor(
						R.color.light_iron));
			else
				view.setBackgroundColor(context.getResources().getColor(
						R.color.white));
		}
		return view;
	}

	static final class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView descriptionView;
		TextView infoView;
		TextView statusView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Any content change makes the old positions invalid, so the highlight is dropped first.
		selectedPosition = -1;
		super.notifyDataSetChanged();
	}
}

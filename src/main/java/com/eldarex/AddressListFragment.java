/*
 * Shows a filterable, sortable list of addresses and passes taps to the hosting activity, which
 * must implement AddressActionListener. onActivityCreated builds the adapter and hooks two views
 * in the activity's header: typing in the filter field filters the list, and the header button
 * opens a dialog for sort column, filter column and reverse order. The dialog's choices go through
 * SortSettings.save and load, then the adapter is refreshed and any typed filter is applied again.
 * Selection, clearing and resets bring the list back into view through scrollToPosition.
 */
package com.eldarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.eldarex.settings.SortSettings;

public class AddressListFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
	private AddressActionListener listener;
	private AddressListAdapter adapter;
	/**
	 * Set while the filter text is changed from code, so the text watcher does not refilter for
	 * that change.
	 */
	private boolean ignoreTextChange;
	private EditText filterEditText;
	private RadioGroup sortGroup;
	private RadioGroup filterGroup;
	private CheckBox sortTypeCheckBox;
			
	/**
	 * Implemented by the hosting activity; both callbacks get the adapter key of the touched row.
	 */
	public interface AddressActionListener {
		public void onAddressSelected(String key);
		public void onAddressLongClicked(String key);
	}
	
	/**
	 * Moves the list only when the position is off screen, placing it two rows below the top; for
	 * example position 7 selects 5, while 1 and 0 both select 0.
	 */
	private void scrollToPosition(int position) {
		/* scroll to some position if not visible */
		int first_pos = getListView().getFirstVisiblePosition();
		int last_index = getListView().getLastVisiblePosition();
		if (first_pos > position || position > last_index) {
			int pos = 0;
			if (position != 0) {
				if (position == 1)
					pos = 0;
				else if (position - 2 >= 0)
					pos = position - 2;
				else
					pos = position;
				
			}
			getListView().setSelection(pos);
		}
	}
	
	/**
	 * Indexes at or past the adapter count are ignored, and any exception, such as one from an
	 * unset listener, is swallowed, which leaves the row unmarked.
	 */
	private void selectItem(int index, boolean openDetails)  {
		try {
			if (index < adapter.getCount()) {
				if (openDetails)
					listener.onAddressSelected(adapter.getKeyAt(index));
				adapter.setSelectedPosition(index);
			}
		}
		catch (Exception e) {}
	}
	
	private void clearFilterText() {
		try {
			EditText s = (EditText)getActivity().findViewById(R.id.headerFilter);
			ignoreTextChange = true;
			// The finally block lowers the flag again even if setText throws.
			s.setText("");
		} finally {
			ignoreTextChange = false;
		}
	}
	
	/**
	 * Drops the checked rows, blanks the filter without a refilter, and empties the adapter if it
	 * exists.
	 */
	public final synchronized void clear() {
		getListView().clearChoices();
		clearFilterText();
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	}
	
	public final synchronized void scrollToItem(String key) {
		// selectByKey returns -1 when no row has the key, and then the list does not scroll.
		int index = adapter.selectByKey(key);
		if (index != -1)
			scrollToPosition(index);
	}

	public final synchronized void reset() {
		clearFilterText();
		if (adapter != null)
			adapter.refresh();
		scrollToPosition(0);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		adapter = new AddressListAdapter(getActivity());
		setListAdapter(adapter);
		getListView().setOnItemLongClickListener(this);
		// The filter field and button live in the activity's layout, not in this fragment's view,
		// so they are looked up through getActivity().
		filterEditText = (EditText)getActivity().findViewById(R.id.headerFilter);
		ignoreTextChange = false;
		filterEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit typed by the user refilters with the whole current text and jumps back
				// to the top.
				if (!ignoreTextChange) {
					adapter.getFilter().filter(s.toString());
					scrollToPosition(0);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		ImageButton filterbtn =  (ImageButton)getActivity().findViewById(R.id.headerFilterBtn);
		filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Each tap builds a new dialog, and the sortGroup, filterGroup and
            	// sortTypeCheckBox fields are reassigned to its views so the close handler reads
            	// the dialog on screen.
            	LayoutInflater factory = LayoutInflater.from(getActivity());               
                View filterView = factory.inflate(R.layout.list_filter_adv, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(filterView);
                builder.setTitle("Filter configuration");
                builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int sortpos = sortGroup.getCheckedRadioButtonId();
						View radioButton = sortGroup.findViewById(sortpos);
						// The checked button's id becomes its child index, which the mappings
						// below work from.
						sortpos = sortGroup.indexOfChild(radioButton);
						int filterPos = filterGroup.getCheckedRadioButtonId();
						radioButton = filterGroup.findViewById(filterPos);
						filterPos = filterGroup.indexOfChild(radioButton);
						boolean reverse = sortTypeCheckBox.isChecked();
						int sortBy = 0;
						// Child indexes 0 to 3 map to the first four sort options; any other index
						// maps to FIFTH.
						if (sortpos == 0)
							sortBy = SortSettings.SortOption.FIRST;
						else if (sortpos == 1)
							sortBy = SortSettings.SortOption.SECOND;
						else if (sortpos == 2)
							sortBy = SortSettings.SortOption.THIRD;
						else if (sortpos == 3)
							sortBy = SortSettings.SortOption.FOURTH;
						else
							sortBy = SortSettings.SortOption.FIFTH;
						
						int filterBy = 0;
						// The filter group's order differs from the sort group's: index 1 is SIXTH
						// and index 2 is SECOND.
						if (filterPos == 0)
							filterBy = SortSettings.SortOption.FIRST;
						else if (filterPos == 1)
							filterBy = SortSettings.SortOption.SIXTH;
						else if (filterPos == 2)
							filterBy = SortSettings.SortOption.SECOND;
						else if (filterPos == 3)
							filterBy = SortSettings.SortOption.THIRD;
						else
							filterBy = SortSettings.SortOption.FIFTH;
						
						SortSettings sortSettings = SortSettings.INSTANCE;
						// Each option value is stored less one; load then refreshes the INSTANCE
						// fields that the next dialog reads back.
						SortSettings.save(sortBy - 1, filterBy - 1, reverse);
						sortSettings.load();
						
						if (adapter != null) {
							adapter.refresh();
							// After refresh, a non-empty filter text is applied again so the list
							// still matches the header field.
							if (filterEditText.getText().toString() != null&& filterEditText.getText().toString().length() > 0)
								adapter.getFilter().filter(filterEditText.getText().toString());
						}	
						scrollToPosition(0);
					}
                });
                
                AlertDialog dialog = builder.create();
                // show comes before the findViewById calls because the dialog's content views
                // exist only once it is shown.
                dialog.show();
                sortGroup = (RadioGroup)dialog.findViewById(R.id.filter_radio_sort);
                filterGroup = (RadioGroup)dialog.findViewById(R.id.filter_radio_filter);
                sortTypeCheckBox = (CheckBox)dialog.findViewById(R.id.filter_checkbox_sort_type);
                
                int sortBy = SortSettings.INSTANCE.sortBy;
            	int index = 0;
            	// Sort options FIRST to FOURTH preselect children 0 to 3, and any other value
            	// preselects child 4.
            	if (sortBy == SortSettings.SortOption.FIRST)
            		index = 0;
            	else if (sortBy == SortSettings.SortOption.SECOND)
            		index = 1;
            	else if (sortBy == SortSettings.SortOption.THIRD)
            		index = 2;
            	else if (sortBy == SortSettings.SortOption.FOURTH)
            		index = 3;
            	else
            		index = 4;
            	RadioButton radioButton = (RadioButton)sortGroup.getChildAt(index);
            	radioButton.setChecked(true);
            	
            	int filterBy = SortSettings.INSTANCE.filterBy;
                index = 0;
                // Filter values SIXTH, SECOND and THIRD preselect children 1 to 3; FIRST and any
                // other value preselect child 0.
                if (filterBy == SortSettings.SortOption.FIRST)
                	index = 0;
            	else if (filterBy == SortSettings.SortOption.SIXTH)
            		index = 1;
            	else if (filterBy == SortSettings.SortOption.SECOND)
            		index = 2;
            	else if (filterBy == SortSettings.SortOption.THIRD)
            		index = 3;
            	else
            		index = 0;
                radioButton = (RadioButton)filterGroup.getChildAt(index);
            	radioButton.setChecked(true);
            	
            	boolean reverse = SortSettings.INSTANCE.sortReversed;
            	sortTypeCheckBox.setChecked(reverse);
            } 
        });    	
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement AddressActionListener, the cast fails, a toast is
			// shown and listener stays unset.
			listener = (AddressActionListener)activity;
		}
		catch (Exception ex) {
			Toast.makeText(activity.getBaseContext(), R.string.exception, Toast.LENGTH_SHORT).show(); 
		}
	}
    	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_list, null);
        view.setLongClickable(true);
        return view;
    }
    
	@Override
	public synchronized boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
		if (view != null) {
			selectItem(index, false);
			listener.onAddressLongClicked(adapter.getKeyAt(index));
			return true;
		}
		return false;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A normal tap selects the row and asks the listener to open its details.
		selectItem(position, true);
	}
}

/*
 * Lists the stored projects and returns the one the user taps to the caller as "MAPID" with
 * RESULT_OK. If MapListAdapter's static listChanged flag shows the list was edited, a tap or Back
 * first clears the flag, shows a progress dialog and starts a full sync. onActivityResult then
 * reports how the sync went and finishes, returning the map remembered in pendingMapId, or no
 * result if the user pressed Back.
 */
package com.eldarex.mymaps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.eldarex.App;
import com.eldarex.R;
import com.eldarex.adapter.MapListAdapter;
import com.eldarex.client.SyncLauncher;
import com.eldarex.database.ItemRecord;
import com.eldarex.database.ProjectStore;
import com.eldarex.model.TimeRange;
import com.eldarex.util.DialogHelper;

import java.util.ArrayList;

/**
 * Shows list of maps
 *
 */
public class MapListActivity extends AppCompatActivity {

	private static final String TAG = MapListActivity.class.getSimpleName();

	private ProgressDialog progressDialog;

	private ListView listView;
	private ArrayList<ItemRecord> maps;
	/**
	 * -1 means no map has been chosen; a tap sets this before the sync so that onActivityResult
	 * can still return the map.
	 */
	private int pendingMapId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_list);

		maps = ProjectStore.listProjects(this);

		final Intent launchIntent = getIntent();
		// The TimeRange the caller passed under "smapdata", which is handed on to the adapter.
		final TimeRange requestData = (TimeRange) launchIntent.getSerializableExtra("smapdata");

		listView = (ListView) findViewById(R.id.ml_list);
		final MapListAdapter listAdapter = new MapListAdapter(this, maps, requestData, false);

		listView.setAdapter(listAdapter);

		this.pendingMapId = -1;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final int mapId = maps.get(position).id;

				MapListActivity.this.pendingMapId = mapId;

				// The flag is cleared before syncing, so a second tap or Back during the sync does
				// not start another one.
				if (MapListAdapter.listChanged) {
					MapListAdapter.listChanged = false;

					startSync();

				} else {

					finishWithMap(mapId);

				}
			}

		});

	}

	private void startSync() {
		final Resources rs = getResources();

		// The dialog is indeterminate and cancelable, with no cancel listener; onActivityResult
		// dismisses it.
		progressDialog = ProgressDialog.show(
				MapListActivity.this,
				null,
				rs.getText(R.string.pd_synchronization),
				true,
				true,
				null);

		SyncLauncher.INSTANCE.startFullSync(this);
	}

	@Override
	public void onBackPressed() {
		// pendingMapId is still -1 here unless a map was tapped, so after the sync the activity
		// finishes without a map.
		if (MapListAdapter.listChanged) {
			MapListAdapter.listChanged = false;
			startSync();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Only results with request code 4 are handled; any other result leaves the dialog and the
		// activity as they are.
		if (requestCode != 4) {
			return;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Code 0 reports success and code 2 shows the "error" extra in a dialog; other codes go
		// straight on to finishing.
		switch (resultCode) {
			case 0:
				invalidateOptionsMenu();
				Toast.makeText(getBaseContext(), R.string.sync_status_completed, Toast.LENGTH_LONG).show();
				break;
			case 2:
				final String error = resultData.getStringExtra("error");
				Toast.makeText(getBaseContext(), R.string.sync_status_failed, Toast.LENGTH_LONG).show();
				DialogHelper.INSTANCE.showMessage(
						this,
						App.getAppContext().getResources().getString(R.string.sync_status_failed),
						error);
				break;
			default:
				break;
		}

		if (pendingMapId != -1) {
			finishWithMap(pendingMapId);
		} else {
			// Not selecting the map
			finish();
		}
	}

	// Finish and return the selected map id
	private void finishWithMap(int mapId) {
		final Intent returnIntent = new Intent();
		returnIntent.putExtra("MAPID", mapId);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
}

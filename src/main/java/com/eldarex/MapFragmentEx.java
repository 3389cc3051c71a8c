/*
 * Adds an overlay of stop, cancel and centre buttons over the map's own view for figure editing.
 * Stop and cancel report to listener, which must be set before either is tapped, and then hide all
 * three buttons. The centre button switches between two labels. showButtons, hideButtons and
 * toggleMode use the buttons found in onCreateView, so they work only after it has run.
 */
package com.eldarex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.MapFragment;

public class MapFragmentEx extends MapFragment {
	EditFinishedListener listener;
	int modeIndex;
	private Button stopButton;
	private Button cancelButton;
	private Button centerButton;
	/**
	 * Built when the fragment is constructed, so App.onCreate must already have stored the
	 * context.
	 */
	private String[] labels = {App.getAppContext().getResources().getString(R.string.center_radius), 
		App.getAppContext().getResources().getString(R.string.radius_center) };
	
	final public void toggleMode() {
		// modeIndex alternates 0, 1, 0, and so on, indexing labels.
		modeIndex = (modeIndex + 1) % 2;
		centerButton.setText(labels[modeIndex]);
	}
	
	final public void showButtons(boolean enableCenterBtn) {
		stopButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		if (enableCenterBtn) {
			centerButton.setVisibility(View.VISIBLE);
			modeIndex = 0;
			centerButton.setText(labels[modeIndex]);
		}
		else
			centerButton.setVisibility(View.GONE);
	}
	
	final public void hideButtons() {
		stopButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		centerButton.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_figure, null);
		modeIndex = 0;
		stopButton = (Button)view.findViewById(R.id.btn_editfigure_stop);
		cancelButton = (Button)view.findViewById(R.id.btn_editfigure_cancel);
		centerButton = (Button)view.findViewById(R.id.btn_editfigure_center);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true marks the edit as canceled; the stop button passes false.
				listener.onEditFinished(true);
				hideButtons();
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEditFinished(false);
				hideButtons();
			}
		});
		centerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMode();
				centerButton.setText(labels[modeIndex]);
			}
		});
		
		/* add edit figure component to layout */
		View v = super.onCreateView(inflater, container, savedInstanceState);
		((ViewGroup)v).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}
	
	public interface EditFinishedListener {
		void onEditFinished(boolean canceled);
	}
}

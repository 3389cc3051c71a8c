/*
 * Shows a list of timed markers as rows with a title, a creation date and an optional due date, in
 * reverse list order. The constructor gives the same list to ArrayAdapter and also keeps it in
 * tasks. getView reads positions from that list backwards, so the list must stay in step with the
 * adapter's count. Row views are reused through a ViewHolder stored as the view's tag.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldarex.AppUtils;
import com.eldarex.R;
import com.eldarex.marker.TimedMarker;

import java.util.ArrayList;

public  final class TaskRowAdapter extends ArrayAdapter<TimedMarker> {
    Context context;
    ArrayList<TimedMarker> tasks = null;
    int rowLayout = R.layout.task_row;

    /**
     * Caches the three row TextViews so a reused row skips findViewById.
     */
    static final class ViewHolder {
        TextView title;
        TextView timestamp;
        TextView when;
        
    }

    public TaskRowAdapter(Context context, ArrayList<TimedMarker> tasks) {
        super(context, R.layout.task_row, tasks);
        this.context = context;
        this.tasks = tasks;
    }
    
    /**
     * Maps position p to index size - p - 1. With 5 tasks, position 0 shows tasks.get(4) and
     * position 4 shows tasks.get(0).
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(rowLayout, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.txtTextTask);
            holder.timestamp = (TextView) view.findViewById(R.id.txtinfoRightSmallTimestampTask);
            holder.when = (TextView) view.findViewById(R.id.txtinfoRightSmallWhenTask);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // Newest tasks first
        TimedMarker marker = tasks.get(tasks.size() - position - 1);
        holder.title.setText(marker.title);
        holder.timestamp.setText(AppUtils.formatDate(marker.createdAt));
        // A reused row may still show another task's date, so a missing date sets the text to
        // empty instead of leaving it as it was.
        if(marker.date == null) {
            holder.when.setText("");
        } else {
            holder.when.setText(AppUtils.formatDate(marker.date));
        }
        return view;
    }
}

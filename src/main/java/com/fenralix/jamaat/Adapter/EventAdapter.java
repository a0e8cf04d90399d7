/*
 * Shows Event objects in a list using the event_item row, filling in the date, time, title and
 * description text from each event. The strings are shown as given, so any formatting must be done
 * before the list is built.
 */
package com.fenralix.jamaat.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenralix.jamaat.Model.Event;
import com.fenralix.jamaat.R;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<Event> {

    private ArrayList<Event> datasource;
    private LayoutInflater mInflater;
    private Context context;

    public EventAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Event> objects) {
        super(context, resource, objects);
        // This is the same list object that the superclass counts, so getView reads the rows that
        // the ListView asks for.
        this.datasource = objects;
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {

        ViewHolder holder;
        // Rows are recycled. A row is inflated and its four text views cached in a ViewHolder tag
        // only when convertView is null; otherwise the cached holder is reused, so every field
        // must be set again on each call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_item, parent, false);
            holder = new ViewHolder();
            holder.date = convertView.findViewById(R.id.event_date);
            holder.time = convertView.findViewById(R.id.event_time);
            holder.desc = convertView.findViewById(R.id.event_desc);
            holder.title = convertView.findViewById(R.id.event_title);
            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title and description views carry the row position as their tag, and it is set again
        // on each call so a recycled row never keeps an older position.
        holder.title.setTag(position);
        holder.desc.setTag(position);

        Event e = datasource.get(position);
        holder.date.setText(e.getDate());
        holder.time.setText(e.getTime());
        holder.title.setText(e.getTitle());
        holder.desc.setText(e.getDesc());
        return convertView;
    }

    private static class ViewHolder {
        TextView date;
        TextView desc;
        TextView time;
        TextView title;
    }
}

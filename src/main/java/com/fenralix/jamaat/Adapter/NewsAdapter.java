/*
 * Lists News items with the listview_item row, showing each item's description and a small picture
 * that Picasso fetches from the item's URL.
 */
package com.fenralix.jamaat.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenralix.jamaat.Model.News;
import com.fenralix.jamaat.R;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<News> {

    private ArrayList<News> mDataSource;
    private Context mContext;
    private LayoutInflater mInflater;


    public NewsAdapter(Context context, ArrayList<News> items){
        super(context, 0 , items);
        this.mContext = context;
        this.mDataSource = items;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is read from the same list that was handed to the superclass, so it follows
        // any changes made to that list.
        return mDataSource.size();
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through a ViewHolder kept as the view's tag. Inflating with no parent
        // means the layout attributes on the row's root are not turned into layout params.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item, null);
            holder = new ViewHolder();

            holder.text = convertView.findViewById(R.id.news_text);
            holder.icon =  convertView.findViewById(R.id.news_pic);
            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        News news = mDataSource.get(position);
        holder.text.setText(news.getDescription());
        // The picture is scaled to fit within 75 by 75 pixels without cropping. The placeholder
        // logo shows while it loads, which also hides the old picture on a recycled row.
        Picasso.with(mContext).load(news.getUrl()).resize(75, 75).centerInside()
                .placeholder(R.drawable.ji_logo).into(holder.icon);

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }
}

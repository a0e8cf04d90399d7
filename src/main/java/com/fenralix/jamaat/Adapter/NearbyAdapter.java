/*
 * Lists nearby users in the nearbylistviewitem row, each showing a picture, name, location and
 * distance, plus a new-message icon that follows the friend's isnew flag. Each row's send button
 * is tagged with its position and wired to the NearByFragment given to the constructor, so that
 * fragment handles the button clicks for every row.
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
import com.fenralix.jamaat.Fragment.NearByFragment;
import com.fenralix.jamaat.Model.NearbyFriend;
import com.fenralix.jamaat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NearbyAdapter extends ArrayAdapter<NearbyFriend>  {


    private ArrayList<NearbyFriend> datasource;
    private LayoutInflater mInflater;
    private Context context;
    private ImageView new_chat_icon;
    private boolean  new_chat;

    /**
     * This is the click listener for every row's send button, so it must implement
     * View.OnClickListener.
     */
    NearByFragment fragment;

    public NearbyAdapter(@NonNull Context context, NearByFragment  f, int resource, ArrayList<NearbyFriend> objects, boolean new_chat) {
        super(context, resource , objects);
        this.datasource = objects;
        this.context = context;
        this.new_chat = new_chat;
        this.fragment = f;
    }


    @NonNull
    @Override
    public View getView(int position,   View convertView,  @NonNull final ViewGroup parent) {


        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call, so the visibility and text set below start from the
        // layout's defaults.
        View rowView = mInflater.inflate(R.layout.nearbylistviewitem, parent , false);

        TextView name_view = rowView.findViewById(R.id.name_nearbyitem);
        TextView location_view = rowView.findViewById(R.id.location_nearbyitem);
        TextView distance_view = rowView.findViewById(R.id.distance_nearbyitem);
        CircleImageView dp = rowView.findViewById(R.id.profile_image_listitem);
        new_chat_icon = rowView.findViewById(R.id.new_message);

        Picasso.with(context).load(datasource.get(position).getDp_url()).error(R.drawable.userdefualt).placeholder(R.drawable.userdefualt).into(dp);

        final NearbyFriend f = datasource.get(position);

       // The icon shows only for friends flagged as new; all others get it set to INVISIBLE.
       if(f.isnew()){
           new_chat_icon.setVisibility(View.VISIBLE);
           new_chat = false;
       }
       else {
           new_chat_icon.setVisibility(View.INVISIBLE);
       }

       // A name that is the literal text "null" is replaced by the jamaat_user string resource.
       if(f.getName().equals("null")){
           name_view.setText(R.string.jamaat_user);
       }
       else {
           name_view.setText(f.getName());
       }
        location_view.setText(f.getLocation());
        // Same two-decimal rounding as the chats list: 3.14159 becomes 314.159, rounds to 314, and
        // shows as "3.14 m".
        distance_view.setText(Math.round(f.getDistance() *100.0)/100.0 + " m");
        TextView send = rowView.findViewById(R.id.btnsend_sms);
        // The row position stored as the tag travels with the clicked view into the fragment's
        // click handler, which is the same object for every row.
        send.setTag(position);
        send.setOnClickListener(fragment);
        return rowView;
    }

}

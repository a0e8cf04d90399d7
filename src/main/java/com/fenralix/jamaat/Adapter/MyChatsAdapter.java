/*
 * Lists NearbyFriend entries for the chats screen in the nearbylistviewitem row, showing each
 * friend's picture, name and distance, with the new-message icon always hidden.
 */
package com.fenralix.jamaat.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenralix.jamaat.Model.NearbyFriend;
import com.fenralix.jamaat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyChatsAdapter extends ArrayAdapter<NearbyFriend> {

    private Context context;
    private LayoutInflater inflater;
    private boolean new_chat;
    private ArrayList<NearbyFriend> datasource;

    public MyChatsAdapter(@NonNull Context context, int resource, ArrayList<NearbyFriend> list) {
        super(context, resource, list);
        this.context = context;
        datasource = list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        inflater = LayoutInflater.from(context);
        // A new row is inflated on every call instead of reusing convertView.
        View view = inflater.inflate(R.layout.nearbylistviewitem, parent, false);
        ImageView new_chat_icon = view.findViewById(R.id.new_message);
        new_chat_icon.setVisibility(View.INVISIBLE);
        TextView name_view = view.findViewById(R.id.name_nearbyitem);
        TextView location_view = view.findViewById(R.id.location_nearbyitem);
        TextView distance_view = view.findViewById(R.id.distance_nearbyitem);
        CircleImageView dp = view.findViewById(R.id.profile_image_listitem);
        // Picasso loads the picture from the friend's URL without blocking and shows the
        // userdefualt drawable both while it loads and when the load fails.
        Picasso.with(context).load(datasource.get(position).getDp_url()).error

                (R.drawable.userdefualt).placeholder(R.drawable.userdefualt).into(dp);
        NearbyFriend f = datasource.get(position);
        name_view.setText(f.getName());
        // Rounds to two decimals. 12.3456 times 100 is 1234.56, which rounds to 1235, and dividing
        // by 100 gives 12.35, shown as "12.35 m". Trailing zeros are dropped, so 12.5 shows as
        // "12.5 m".
        distance_view.setText(Math.round(f.getDistance() *100.0)/100.0 + " m");

        return view;
    }
}

/*
 * Shows chat messages in a list and picks one of two row layouts for each message by its sender
 * value: a sender of 0 gets custom_row, and any other value gets custom_row_2.
 */
package com.fenralix.jamaat.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenralix.jamaat.Model.Message;
import com.fenralix.jamaat.R;

import java.util.ArrayList;

public class ChatMessageAdapter extends ArrayAdapter<Message> {

    Context context;
    ArrayList<Message> vals;
    /**
     * The -1 layout id given to the superclass is never used, because getView inflates its own
     * layouts.
     */
    public ChatMessageAdapter(@NonNull Context context,  ArrayList<Message> src) {
        super(context, -1, src);
        this.context = context;
        vals = src;
    }

    @NonNull
    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {

        TextView txtmessage;
        View customview;
        // Each call inflates a new row and ignores convertView, so a row's layout always matches
        // its own message's sender.
        LayoutInflater myinflate  = LayoutInflater.from(context);
        Message m = vals.get(position);
        if(m.getSender() != 0){
            customview = myinflate.inflate(R.layout.custom_row_2, parent, false);
            txtmessage = customview.findViewById(R.id.txtmesg_custom_2);
            txtmessage.setText(m.getMsg());

        }
        else {

            customview = myinflate.inflate(R.layout.custom_row, parent, false);
            txtmessage = customview.findViewById(R.id.txtmesg);
            txtmessage.setText(m.getMsg());

        }
        return customview;
    }

}

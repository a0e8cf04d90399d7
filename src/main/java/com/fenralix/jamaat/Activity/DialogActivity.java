/*
 * Builds a non-cancelable alert dialog showing the text given to setMessage, or a default loading
 * text if none was set before the dialog is created.
 */
package com.fenralix.jamaat.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogActivity extends DialogFragment{
    String message;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(message == null){
            builder.setMessage("Loading......");
        }else {
            builder.setMessage(message);
        }
        setCancelable(false);
        return builder.create();
    }

    /**
     * Takes effect only if called before onCreateDialog runs.
     */
    public void setMessage(String message){
        this.message = message;
    }

}

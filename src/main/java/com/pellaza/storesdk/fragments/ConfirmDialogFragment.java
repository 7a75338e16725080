package com.pellaza.storesdk.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ConfirmDialogFragment extends DialogFragment {

	private EditText input;
	public interface InputTextDialogListener {
	    void onConfirmEmail(String userResponseForAlertDialog);
	}

	InputTextDialogListener inputTextDialogListener = null;

	// Setter for the input dialog to set this activity
	// in it's listener
	public void setInputTextDialogListener(InputTextDialogListener inputTextDialogListener) {
	    this.inputTextDialogListener = inputTextDialogListener;
	}
	
	@Override
	public void onStart() {
	    super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	    AlertDialog d = (AlertDialog) getDialog();
	    if(d != null)
	    {
	        // The positive button gets its own click listener here so that an invalid email leaves
	        // the dialog open. getButton only returns the button once the dialog is shown, which
	        // happens in super.onStart().
	        Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
	        positiveButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if (input != null) {
	            		if(isValidEmail(input.getText().toString())) {
	            			
		        	         // When no listener is set, a valid email does nothing and the dialog
		        	         // stays open.
		        	         if(null != inputTextDialogListener)
		        				{
		        	        	 	//      Close the dialog after getting values
		        					dismiss();
		        					  
		        					//      Return input text back to activity through the implemented listener
		        					inputTextDialogListener.onConfirmEmail(input.getText().toString());
		        					
		        				}
	          			}
	            		else
	            		{
	            			// The dialog stays open so the user can correct the address.
	            			Toast.makeText( getActivity(), "Please enter valid email", Toast.LENGTH_LONG).show();
	            		}
	    	            //else dialog stays open. Make sure you have an obvious way to close the dialog especially if you set cancellable to false.
	    			}
	            }
	        });
	    }
	}
	
	// Build AlertDialog using AlertDialog.Builder
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	input = new EditText(getActivity());
    	input.setSingleLine();
    	input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        return new AlertDialog.Builder(getActivity())
        .setView(input)
        .setCancelable(false)
        .setTitle("Insert email")
        .setPositiveButton("OK", null)
        .create();
    }
    
	/**
	 * Null and empty input return false before the pattern is tried.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    if (TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}

}

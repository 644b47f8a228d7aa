/*
 * Checks whether the device has a usable network connection and, when it doesn't, shows a dialog
 * that offers to open the wireless settings. The dialog's "No" button closes the calling activity.
 * Both methods are static and take the activity whose context, screen and lifecycle they use.
 */
package it.qualador.senosederespalla.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;

import it.qualador.senosederespalla.R;

public class ControlloConnessione {
	
	public static boolean controllaConnessione(Activity activity) {
		ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);	
		// Short-circuit evaluation means a null active network returns false before isAvailable or
		// isConnected is called; connectivity counts only if both are true.
		return (conMgr.getActiveNetworkInfo() != null 
			&& conMgr.getActiveNetworkInfo().isAvailable() 
			&& conMgr.getActiveNetworkInfo().isConnected());
	}
	
	public static void lanciaNotifica(final Activity activity) {

		Log.e("NetworkInfo","Connessione non disponibile. Lancio l'avviso...");
		
		// One listener serves both buttons and tells them apart by the button constant in which.
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						activity.startActivity(intent);
						break;
					// Declining ends the calling activity, so the screen that needed the network
					// doesn't stay open without it.
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						activity.finish();
						break;
				}
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// setCancelable(false) stops the back key from dismissing the dialog, so the user has to
		// choose one of the two buttons.
		builder.setMessage("Connessione non disponibile.\nAprire le impostazioni di rete?").setPositiveButton("Si", dialogListener).setNegativeButton("No", dialogListener)
		.setTitle("Impostazioni").setIcon(R.drawable.settings).setCancelable(false);
		builder.show();
		
	}

}

/*
 * Wraps one row view and looks up its image and title children lazily. Each lookup happens on the
 * first getter call and is cached for later calls.
 */
package it.qualador.senosederespalla.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.qualador.senosederespalla.R;

public class PackViewCache {
	
	private View 		view;
	private ImageView 	img;
	private TextView	titolo;

	public PackViewCache(View view) {
		this.view = view;
	}

	// Restituisco l'imageview dell'oggetto
	public ImageView getImg() {
		// findViewById runs only while the field is still null.
		if(this.img == null)
			this.img = (ImageView) this.view.findViewById(R.id.pack_img);
		
		return img;
	}

	// Restituisco la textview dell'oggetto
	public TextView getTvTitolo() {
		if(this.titolo == null)
			this.titolo = (TextView) this.view.findViewById(R.id.pack_name);

		return titolo;
	}
	
}

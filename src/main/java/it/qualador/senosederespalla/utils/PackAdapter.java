/*
 * Binds a list of Pack objects to rows inflated from a layout resource, showing each pack's image
 * and its title in a custom font. New rows get a PackViewCache stored in the view's tag, and
 * recycled rows reuse it, so the child views are looked up only once per row.
 */
package it.qualador.senosederespalla.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class PackAdapter extends ArrayAdapter<Pack> {
	
	private LayoutInflater mInflater;
	private int				mResource;
	private Typeface font;
	
	/**
	 * The typeface is loaded from assets once per adapter and shared by every row.
	 */
	public PackAdapter(Context context, int resourceId, List<Pack> objects) {
		super(context, resourceId, objects);
		mResource = resourceId;
		mInflater = LayoutInflater.from(context);
		this.font = Typeface.createFromAsset(context.getAssets(), "fonts/FromWhereYouAre.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Pack pack = getItem(position);
		
		RelativeLayout packView;
		PackViewCache packViewCache;
		
		// Verifico che convertView non sia nullo
		if(convertView == null){
			// Inflate della view
			packView = (RelativeLayout)mInflater.inflate(mResource, null);
			
			// Creazione del holder
			packViewCache = new PackViewCache(packView);
			// Storing the holder as the tag is what lets the recycled branch below cast getTag
			// back to PackViewCache.
			packView.setTag(packViewCache);
		}else{
			// Recupero holder
			packView = (RelativeLayout) convertView;
			packViewCache = (PackViewCache) packView.getTag();
		}
		
		ImageView img = packViewCache.getImg();
		// A null bitmap, from a failed load or a deserialized pack, leaves the row with no image.
		img.setImageBitmap(pack.getImgBitmap());
		
		TextView titolo = packViewCache.getTvTitolo();
		// The font is reapplied on every bind, so recycled rows always show it.
		titolo.setTypeface(this.font);
		titolo.setText(pack.getTitolo());
		
		return packView;
	}

}

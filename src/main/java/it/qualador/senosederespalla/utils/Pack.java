/*
 * Holds a pack's title together with an image decoded either from a local file path or from a URL.
 * The serializable title and path can be passed between components, while the decoded image stays
 * in memory only.
 */
package it.qualador.senosederespalla.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

public class Pack implements Serializable {
	
	private static final long serialVersionUID = 8628752030086028277L;
	
	private String titolo;
	private String imgPath;
	// Bitmap is not serializable: a deserialized pack keeps its title and path, not its image
	private transient Bitmap imgBitmap;
	
	public Pack(String titolo, String imgPath){
		this.titolo = titolo;
		this.imgPath = imgPath;
		// BitmapFactory.decodeFile returns null when the file can't be decoded, so the image may
		// be null.
		this.imgBitmap = BitmapFactory.decodeFile(imgPath);
	}
	
	/**
	 * The image is downloaded synchronously inside the constructor, and imgPath is left empty for
	 * packs built from a URL.
	 */
	public Pack(String titolo, URL imgPath){
		this.titolo = titolo;
		this.imgPath = "";
		this.imgBitmap = loadImageFromWebOperations(imgPath);
	}
	
	public String getTitolo() {
		return this.titolo;
	}
	
	public String getImgPath() {
		return this.imgPath;
	}
	
	public Bitmap getImgBitmap() {
		return this.imgBitmap;
	}
	
	/**
	 * Any exception while fetching or decoding yields a null bitmap, and the finally block closes
	 * the stream whether or not decoding succeeds.
	 */
	private Bitmap loadImageFromWebOperations(URL url) {
        try {
            InputStream is = (InputStream) url.getContent();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

}

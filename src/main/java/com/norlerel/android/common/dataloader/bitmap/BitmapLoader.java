/*
 * Loads bitmaps for ImageViews from three kinds of source, each encoded as a URI scheme: a contact
 * photo row id, a contact phone number, or a local file path with the requested width and height
 * as query parameters. The public load methods build that URI, show the default loading drawable
 * at once and hand a DataSpec holding a soft reference to the view to the inherited load().
 * loadData later switches on the scheme to a private loader. setViewData then shows the result, or
 * the error drawable. A failed load is stored in the cache as a shared one-pixel sentinel bitmap,
 * so a later cache hit also shows the error drawable.
 */
package com.norlerel.android.common.dataloader.bitmap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.norlerel.android.common.Log;
import com.norlerel.android.common.cache.Cache;
import com.norlerel.android.common.dataloader.DataSpec;
import com.norlerel.android.common.dataloader.DataViewLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

/**
 * Loader that produces Bitmap data for ImageView targets using BitmapLoadingOptions.
 */
public class BitmapLoader extends DataViewLoader<Bitmap, BitmapLoadingOptions, ImageView> {
	
	private static final String TAG = "BitmapLoader";
	private static final boolean DEBUG = false;
	
	/** special scheme to load contact avatar */
	private static final String SCHEME_CONTACT_PHOTO_ID = "contactSmallPhotoId";
	private static final String SCHEME_CONTACT_PHOTO_PHONE_NUMBER = "contactSmallPhotoPhoneNumber";
	/** address only, including folder names and file name, extra parameters are allowed */
	private static final String SCHEME_FILE = "file";
	
	@Override
	public Bitmap loadData(DataSpec<Bitmap, BitmapLoadingOptions, SoftReference<ImageView>> spec) {
		//dispatch by url scheme
		Bitmap bitmap = null;
		Uri uri = spec.getUri();
		// Any scheme other than these three leaves bitmap null.
		if(SCHEME_CONTACT_PHOTO_ID.equals(uri.getScheme())) {
			bitmap = doLoadImageForContact(spec);
		}
		else if(SCHEME_CONTACT_PHOTO_PHONE_NUMBER.equals(uri.getScheme())) {
			bitmap = doLoadImageForContactPhone(spec);
		}
		else if(SCHEME_FILE.equals(uri.getScheme())) {
			bitmap = doLoadImageFromFile(spec);
		}
		return bitmap;
	}
	

	/**
	 * Sentinel stored in the cache under a failed URI; setViewData compares by identity, so it
	 * must stay a single shared instance.
	 */
	private static final Bitmap mErrorFlagBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
	@Override
	public void setViewData(ImageView view, Bitmap data, DataSpec<Bitmap, BitmapLoadingOptions, SoftReference<ImageView>> spec, Throwable error) {
		BitmapLoadingOptions opt = spec.getDataLoadingOptions();
		if(data != null && error == null) {
			// A cached sentinel means an earlier attempt for this URI failed, so the error
			// drawable is shown instead of the one-pixel bitmap.
			if(data != mErrorFlagBitmap)
				view.setImageBitmap(data);
			else
				view.setImageDrawable(opt.getErrorDrawable());
		}
		else {
			// Null data or a non-null error records the failure under the URI string, provided a
			// cache is set.
			Cache<Object> cache = getCache();
			if(cache != null)
				cache.put(spec.getUri().toString(), mErrorFlagBitmap, this);
			view.setImageDrawable(opt.getErrorDrawable());
		}
		
	}

	@Override
	public int getDataSize(Object data) {
		int dataSize = 0;
		if(data instanceof Bitmap) {
			Bitmap bitmap = (Bitmap) data;
			// Byte estimate for the cache: for example, a 100x100 ARGB_8888 bitmap has 400 row
			// bytes, giving 40000.
			dataSize = bitmap.getRowBytes() * bitmap.getHeight();
		}
		return dataSize;
	}
	
	@Override
	public void writeToStream(OutputStream stream, Object data) {
		
	}

	@Override
	public Object readFromStream(InputStream stream) {
		return null;
	}

	/**
	 * Load small avatar image for specific contact.
	 * @param view ImageView
	 * @param photoId Contact's photo Id
	 */
	public void loadSmallImageForContact(ImageView view, long photoId) {
		// The photo id becomes the URI path; doLoadImageForContact parses it back.
		Uri uri = new Uri.Builder().scheme(SCHEME_CONTACT_PHOTO_ID).
				path(Long.toString(photoId)).build();
		// The view is held softly, so a view that has been collected makes the loaders return null
		// instead of being kept alive.
		SoftReference<ImageView> presetTarget = (view != null) ? new SoftReference<ImageView>(view) : null;
		//show loading drawable of default options
		if(view != null)
			view.setImageDrawable(getDefaultLoadingOptions().getLoadingDrawable());
		// Options are passed as null, the same as in the other public load methods.
		load(new DataSpec<Bitmap, BitmapLoadingOptions, SoftReference<ImageView>>(uri, null, presetTarget, null));
	}
	
	private Bitmap doLoadImageForContact(DataSpec<Bitmap, BitmapLoadingOptions, SoftReference<ImageView>> spec) {
		ImageView view = (spec.getTarget() != null) ? spec.getTarget().get() : null;
		if(view == null)
			return null;
		// Drops the first character of the path, the leading separator, before parsing the id.
		long photoId = Long.parseLong(spec.getUri().getPath().substring(1));
		return loadBitmaForPhotoId(view.getContext(), photoId);
	}

	
	/**
	 * Reads the Photo.PHOTO blob of the Data row whose _ID matches and decodes it. Returns null
	 * when there is no row, the blob is empty, or decoding fails.
	 */
	private Bitmap loadBitmaForPhotoId(Context context, long photoId) {
		Bitmap bitmap = null;
		//load from db
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, 
			    new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, 
			    ContactsContract.Data._ID + "=" + Long.toString(photoId), null, null);
		if(cursor != null)
		{
		    try {
		        if(cursor.moveToFirst()) {
		        	//decode the stored photo blob
		        	byte[] photo = cursor.getBlob(0);
		        	if(photo != null && photo.length > 0)
		        		bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		        }   
		    } finally
		    {
		        // The finally block closes the cursor even if reading or decoding throws.
		        if(cursor != null)	        
		            cursor.close();
		    }
		}
		return bitmap;
	}
	
	/**
	 * Load small avatar image for the contact with the given phone number.
	 * @param view ImageView
	 * @param phoneNumber Contact's phone number
	 */
	public void loadSmallImageForContactPhone(ImageView view, String phoneNumber) {
		Uri uri = new Uri.Builder().scheme(SCHEME_CONTACT_PHOTO_PHONE_NUMBER).
				path(phoneNumber).build();
		SoftReference<ImageView> presetTarget = (view != null) ? new SoftReference<ImageView>(view) : null;
		//show loading drawable of default options
		if(view != null)
			view.setImageDrawable(getDefaultLoadingOptions().getLoadingDrawable());
		load(new DataSpec<Bitmap, BitmapLoadingOptions, SoftReference<ImageView>>(uri, null, presetTarget, null));
	}
	
	/**
	 * Looks up the phone number through PhoneLookup's filter URI and takes PHOTO_ID from the first
	 * match. It then reuses loadBitmaForPhotoId for that id.
	 */
	private Bitmap doLoadImageForContactPhone(DataSpec<Bitmap, BitmapLoadingOptions, SoftReference<ImageView>> spec) {
		Bitmap bitmap = null;
		ImageView view = (spec.getTarget() != null) ? spec.getTarget().get() : null;
		if(view != null) {
			//try find contact by phone number
	        final Uri phoneLookupUri = Uri.withAppendedPath(
	        		ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
	                Uri.encode(spec.getUri().getPath().substring(1)));
	        final Cursor cursor = view.getContext().getContentResolver().query(
	                phoneLookupUri, 
	                new String[]{ContactsContract.PhoneLookup.PHOTO_ID}, null, null, null);
	        // -1 marks "no photo": no cursor, no matching row, or a null PHOTO_ID column.
	        long photoId = -1;
	        if(cursor != null) {
	            try {
	                if(cursor.moveToFirst() && !cursor.isNull(0)) {
	                    photoId = cursor.getLong(0);
	                }
	            } finally {
	                cursor.close();
	            }
	        }
	    	if(photoId != -1) {
	    		bitmap = loadBitmaForPhotoId(view.getContext(), photoId);
	    	}
		}
		return bitmap;
	}
	
	/**
	 * Load image from a local file, scaled down to the requested size.
	 * @param view ImageView
	 * @param fileName path of the local file
	 * @param reqW requested width
	 * @param reqH requested height
	 */
	public void loadImageFromLocalFile(ImageView view, String fileName, int reqW, int reqH) {
		// reqW and reqH travel in the query so that doLoadImageFromFile can read them back from
		// the URI alone.
		Uri uri = new Uri.Builder().scheme(SCHEME_FILE).path(fileName).
				appendQueryParameter("reqW", reqW+"").
				appendQueryParameter("reqH", reqH+"").build();
		SoftReference<ImageView> presetTarget = (view != null) ? new SoftReference<ImageView>(view) : null;
		//show loading drawable of default options
		if(view != null)
			view.setImageDrawable(getDefaultLoadingOptions().getLoadingDrawable());
		load(new DataSpec<Bitmap, BitmapLoadingOptions, SoftReference<ImageView>>(uri, null, presetTarget, null));
	}
	
	/**
	 * Returns defaultValue when the parameter is missing or not a valid integer.
	 */
	private int getIntQueryParam(Uri uri, String param, int defaultValue) {
		String str = uri.getQueryParameter(param);
		if(str != null) {
			try {
				defaultValue = Integer.parseInt(str);
			}
			catch(Exception e) {}
		}
		return defaultValue;
	}
	
	/**
	 * Returns the largest power of two that still leaves both halved dimensions above the request.
	 * For example, a 4000x3000 image with a 800x600 request gives halves of 2000x1500: the factor
	 * goes 1 to 2 (1000x750 is still larger), then stops at 4 (500x375 is not).
	 */
	public int calculateInSampleSizePower2(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
	    //image dimension will be rotated if necessary based on image and ImageView dimensions
	    if((reqWidth > reqHeight && imageWidth < imageHeight) || (reqHeight > reqWidth && imageHeight < imageWidth)) {
	    	int temp = reqWidth;
	    	reqWidth = reqHeight;
	    	reqHeight = temp;
	    }
	    int inSampleSize = 1;
	    if (imageHeight > reqHeight || imageWidth > reqWidth) {
	        final int halfHeight = imageHeight / 2;
	        final int halfWidth = imageWidth / 2;
	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}

	/**
	 * For e.g. scaled 0.95 from original size, but sampling size is 1/2, more accurate result will be get from this scaling
	 * @return scale factor, less than or equal to 1.0
	 */
	public float calculateScale(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
	    //image dimension will be rotated if necessary based on image and ImageView dimensions
	    if((reqWidth > reqHeight && imageWidth < imageHeight) || (reqHeight > reqWidth && imageHeight < imageWidth)) {
	    	int temp = reqWidth;
	    	reqWidth = reqHeight;
	    	reqHeight = temp;
	    }
		float scale = 1.0f;
	    if (imageWidth > reqWidth || imageHeight > reqHeight) {
	        scale = Math.min(((float)reqWidth / (float)imageWidth), ((float)reqHeight / (float)imageHeight));
	    }
	    return scale;
	}
	
	/**
	 * Decodes in steps: bounds only, sampled decode, exact downscale, then an optional EXIF
	 * rotation. Rotating last means the smaller bitmap is the one rotated.
	 */
	private Bitmap doLoadImageFromFile(DataSpec<Bitmap, BitmapLoadingOptions, SoftReference<ImageView>> spec) {
		Bitmap bitmap = null;
		ImageView view = (spec.getTarget() != null) ? spec.getTarget().get() : null;
		if(view != null) {
			//just decode file
			Uri uri = spec.getUri();
			String localFile = uri.getPath();
			// Missing or non-numeric size parameters become 0.
			int reqWidth = getIntQueryParam(uri, "reqW", 0);
			int reqHeight = getIntQueryParam(uri, "reqH", 0);
			
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localFile, options);
			int originWidth = options.outWidth;
			int originHeight = options.outHeight;
			
			options.inSampleSize = calculateInSampleSizePower2(originWidth, originHeight, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(localFile, options);
			float scale = calculateScale(bitmap.getWidth(), bitmap.getHeight(), reqWidth, reqHeight);
			if(scale < 1.0f) {
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 
						Math.round(bitmap.getWidth() * scale), 
						Math.round(bitmap.getHeight() * scale), false);
				// createScaledBitmap can return the same instance when the size does not change,
				// so the source is recycled only if a new bitmap was made.
				if(scaledBitmap != bitmap) {
					bitmap.recycle();
					bitmap = scaledBitmap;
				}
			}
			if(spec.getDataLoadingOptions() != null && spec.getDataLoadingOptions().isFixImageOrientation()) {
				bitmap = fixBitmapOrientation(localFile, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Only the 90, 180 and 270 EXIF values rotate. Every other value, including 0 for unknown or
	 * unreadable EXIF, returns the bitmap unchanged.
	 */
	private Bitmap fixBitmapOrientation(String localFile, Bitmap bitmap) {
		int exifOrientation = getExifOrientation(localFile);
		int rotate = 0;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotate = 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotate = 270;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotate = 180;
		}
		if (rotate > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotate);
			try {
				// The filter flag smooths the rotated pixels. The original is recycled only when a
				// distinct bitmap comes back.
				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (newBitmap != bitmap) {
					bitmap.recycle();
					bitmap = newBitmap;
				}
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "fixBitmapOrientation", e);
			}
		}
		return bitmap;
	}

	/**
	 * 0 for unknown
	 * 
	 * <pre>
	 * 1:正常
	 * 3:顶倒
	 * 6:右转后旋转90度
	 * 8:左转后旋转270度
	 * </pre>
	 */
	private int getExifOrientation(String localFile) {
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(localFile);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		} catch (IOException e) {
		}
		return orientation;
	}
}

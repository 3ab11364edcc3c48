/*
 * Loads PNG images from the app's assets into ImageViews off the UI thread, and keeps the decoded
 * bitmaps in a MemoryCache keyed by MemoryCacheKey. DisplayImage shows a cached bitmap at once. On
 * a miss it shows a placeholder and queues a PhotosLoader on a five-thread pool, which decodes the
 * asset, caches it and posts a BitmapDisplayer to the UI thread. Run as an AsyncTask,
 * doInBackground lists each asset folder and queues low-priority preloads, which the shared
 * priority queue hands out only after queued display loads. Once the preload flagged last has
 * loaded, finished stops further queuing and a miss just keeps the placeholder.
 */
package com.vallavik.notebook.android2.ListViewAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallavik.notebook.android2.Frame.Frame;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader extends AsyncTask<Void, Integer, Long>
{
	MemoryCache                             memoryCache;
	/**
	 * Holds the latest key asked for by each view, so a loader can tell whether a recycled view
	 * now wants another image. Weak keys let views that are no longer referenced drop out.
	 */
	private Map<ImageView, Object>          imageViews;
	private Frame                           frame;
	private Context                         context;
	int                                     REQUIRED_WIDTH;
	ThreadPoolExecutor                      threadPoolExecutor;
	PriorityBlockingQueue<Runnable>         queue;
	private Bitmap	                        dummy_bitmap;
	private AssetManager                    am;
	/**
	 * Set by the preload flagged last; from then on DisplayImage stops queuing loads and a cache
	 * miss keeps the placeholder.
	 */
	private boolean                         finished;

	public ImageLoader(Context c)
	{
	    memoryCache = new MemoryCache();
		imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());
		am = c.getAssets();
		// The frame only serves to report load errors from getBitmap.
		if (c instanceof Frame)
		    frame = (Frame)c;
		context = c;
		finished = false;
        try {
            // Placeholder shown while a load is pending and returned by getBitmap when an asset
            // can't be read; if this open fails it stays null.
            InputStream is = am.open("logo/dummy.png");
            dummy_bitmap = decodeFile(is);
        } catch (IOException e) {
            e.printStackTrace();
        } 

		// Orders HIGH before LOW. Any other pair, including two of the same priority, compares as
		// 0, so the queue gives no order among them.
		Comparator<Runnable> comp = new Comparator<Runnable>()
		{
            @Override
            public int compare(Runnable lhs, Runnable rhs)
            {
                int x = 0;

                if ((lhs instanceof PriorityBlockingQueueElemet) && (rhs instanceof PriorityBlockingQueueElemet))
                {
                    if (((PriorityBlockingQueueElemet) lhs).getPriority() == PriorityInQueue.HIGH && ((PriorityBlockingQueueElemet) rhs).getPriority() == PriorityInQueue.LOW)
                        x = -1;
                    else if (((PriorityBlockingQueueElemet) lhs).getPriority() == PriorityInQueue.LOW && ((PriorityBlockingQueueElemet) rhs).getPriority() == PriorityInQueue.HIGH)
                        x = 1;

                }
                return x;
            }
        };

		// 10000 is only the starting capacity; a PriorityBlockingQueue grows, so execute never
		// rejects a task for lack of room.
		queue = new PriorityBlockingQueue<Runnable>(10000, comp);

		// Until five threads exist, execute starts a thread with the task directly; after that,
		// tasks wait in the priority queue.
		threadPoolExecutor = new ThreadPoolExecutor(5, 5, 300, TimeUnit.SECONDS, queue);
	}

	public void DisplayImage(MemoryCacheKey data, ImageView imageView)
	{
		// Recorded first so that a loader already queued for this view sees the new key and drops
		// its result.
		imageViews.put(imageView, data);
		Bitmap bitmap = memoryCache.get(data);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
		{
		    // Each miss is queued again, even when a load for the same key is pending; the
		    // placeholder covers the view until a result is posted.
		    if (!finished) {
		        queuePhoto(data, imageView);
                imageView.setImageBitmap(dummy_bitmap);
		    }
		    else
		        imageView.setImageBitmap(dummy_bitmap);
		}
	}
	public boolean isFinished() {
	    return finished;
	}
	public void DisplayImage(MemoryCacheKey data, ImageView imageView, Activity a)
	{
		// Also replaces context, so later asset reads in getBitmap go through this activity; the
		// loader posts its result with the activity's runOnUiThread.
		context = a;
		imageViews.put(imageView, data);
		Bitmap bitmap = memoryCache.get(data);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
		{
            if (!finished) {
                queuePhoto(data, imageView, a);
                imageView.setImageBitmap(dummy_bitmap);
            }
            else
                imageView.setImageBitmap(dummy_bitmap);
		}
	}


	/**
	 * Uses the given dummy as placeholder instead of the shared one. On a hit the view is sized to
	 * width; on a miss the loader takes its width from the view's layout params, not from width.
	 */
	public void DisplayImage(MemoryCacheKey data, ImageView imageView, Bitmap dummy, int width)
	{

		imageViews.put(imageView, data);
		Bitmap bitmap = memoryCache.get(data);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = width;
			// Keeps the bitmap's aspect ratio: width 300 with a 200x100 bitmap gives 300*100/200 =
			// 150.
			lp.height = lp.width*bitmap.getHeight()/bitmap.getWidth();
			imageView.setLayoutParams(lp);
		}
		else {
            if (!finished) {
                queuePhoto(data, imageView);
                imageView.setImageBitmap(dummy);
            }
            else
                imageView.setImageBitmap(dummy);
		}
	}

	public void DisplayImage(MemoryCacheKey data, ImageView imageView, int width)
	{

		imageViews.put(imageView, data);
		Bitmap bitmap = memoryCache.get(data);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = width;
			lp.height = lp.width*bitmap.getHeight()/bitmap.getWidth();
			imageView.setLayoutParams(lp);
		}
		else
		{
		    if (!finished) {
                // The width goes to the loader, so the view is sized the same way once the image
                // arrives.
                queuePhoto(data, imageView, width);
                imageView.setImageBitmap(dummy_bitmap);
		    }
		    else
		        imageView.setImageBitmap(dummy_bitmap);
		}
	}

	private void queuePhoto(MemoryCacheKey obj, ImageView imageView)
	{
		PhotoToLoad p = new PhotoToLoad(obj, imageView);
		threadPoolExecutor.execute(new PhotosLoader(p));
	}

	private void queuePhoto(MemoryCacheKey obj, ImageView imageView, Activity a)
	{
		PhotoToLoad p = new PhotoToLoad(obj, imageView);
		threadPoolExecutor.execute(new PhotosLoader(p, a));
	}

	private void queuePhoto(MemoryCacheKey obj, ImageView imageView, int width)
	{
		PhotoToLoad p = new PhotoToLoad(obj, imageView);
		threadPoolExecutor.execute(new PhotosLoader(p, width));
	}
	// task for the queue
	class PhotoToLoad
	{
		public MemoryCacheKey obj;
		public ImageView      imageView;

		public PhotoToLoad(MemoryCacheKey obj, ImageView i)
		{
			this.obj = obj;
			this.imageView = i;
		}
	}

	/**
	 * Display load, always HIGH priority, so it is taken ahead of any queued preload.
	 */
	class PhotosLoader implements Runnable, PriorityBlockingQueueElemet
	{
		PhotoToLoad photoToLoad;
		int         width;
		Activity    a;

		PhotosLoader(PhotoToLoad photoToLoad)
		{
			this.photoToLoad = photoToLoad;
			// Read from the layout params at queue time; it may be a negative MATCH_PARENT or
			// WRAP_CONTENT value, for which BitmapDisplayer uses a WRAP_CONTENT height.
			width = photoToLoad.imageView.getLayoutParams().width;
			// Collapses the view's height to 0 until BitmapDisplayer sizes it.
			photoToLoad.imageView.getLayoutParams().height = 0;
		}

		PhotosLoader(PhotoToLoad photoToLoad, int width)
		{
			this.photoToLoad = photoToLoad;
			this.width = width;
			photoToLoad.imageView.getLayoutParams().height = 0;
		}

		PhotosLoader(PhotoToLoad photoToLoad, int width, Activity a)
		{
			this(photoToLoad, width);
			this.a = a;
		}

		PhotosLoader(PhotoToLoad photoToLoad, Activity a)
		{
			this(photoToLoad);
			this.a = a;
		}

		@Override
		public void run()
		{
			// Skips the decode if the view was rebound to another key while this task waited in
			// the queue.
			if (imageViewReused(photoToLoad))
				return;
			Bitmap bmp = getBitmap(photoToLoad.obj);
			// Cached even if the view has moved on, so the work still serves later requests for
			// the same key.
			memoryCache.put(photoToLoad.obj, bmp);
			if (bmp != null)
			{
				// Checked again because the view may have been rebound during the decode.
				if (imageViewReused(photoToLoad))
					return;
				BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
				bd.width = width;
				// Views may only be changed on the UI thread; with no activity, a handler on the
				// main looper posts the result.
				if (a != null) {
					a.runOnUiThread(bd);
				}
				else
					new Handler(Looper.getMainLooper()).post(bd);
			}
		}

        @Override
        public PriorityInQueue getPriority()
        {
            return PriorityInQueue.HIGH;
        }
	}

	/**
	 * Preload queued by doInBackground, LOW priority so display loads go first; it only fills the
	 * cache and touches no view.
	 */
	class LowPriorityLoad implements PriorityBlockingQueueElemet
	{
	    private MemoryCacheKey key;
	    private boolean        last;

	    public LowPriorityLoad(String id, MemoryCacheObjectLib type)
	    {
	        key = new MemoryCacheKey(id, type);
	        last = false;
	    }

	    public LowPriorityLoad(String id, MemoryCacheObjectLib type, boolean last)
	    {
	        this(id, type);
	        this.last = last;
	    }

	    public MemoryCacheKey getMemoryCacheKey()
	    {
	        return key;
	    }

        @Override
        public PriorityInQueue getPriority()
        {
            return PriorityInQueue.LOW;
        }

        @Override
        public void run()
        {
            // Keys already cached, for example by a display load, are skipped.
            if (!memoryCache.contains(key))
            {
                Bitmap bmp = getBitmap(key);
                memoryCache.put(key, bmp);
                // Only the task created for the final listed file has last set; finished is raised
                // after its bitmap is cached.
                if (last)
                {
                    finished = true;
                }

            }
        }

	}

	private Bitmap decodeFile(InputStream is)
	{

		return BitmapFactory.decodeStream(is);
	}

	/**
	 * Builds the path from the type's folder and the id: folder img and id 42 give img/42.png,
	 * with the slash added when the folder lacks one.
	 */
	private Bitmap getBitmap(MemoryCacheKey obj)
	{
		Bitmap bitmap;

		try {
            am = context.getAssets();
            String       ad = obj.type.getAddress();
            if (!ad.endsWith("/")) {
                ad += "/";
            }
            String       fname = ad + obj.id + ".png";
            InputStream  is = am.open(fname);
            bitmap = decodeFile(is);
		} catch (Exception ex) {
			// Any failure is logged, passed to the Frame when the context is one, and answered
			// with the shared placeholder.
			Log.e(getClass().getName(), "getBitmapError", ex);
			if (frame != null)
			    frame.e(ex);
			ex.printStackTrace();
			bitmap = dummy_bitmap;
		}

		return bitmap;
	}


	/**
	 * Runs on the UI thread to set the bitmap and size the view; the loader fills in width after
	 * construction.
	 */
	class BitmapDisplayer implements Runnable
	{
		Bitmap      bitmap;
		PhotoToLoad photoToLoad;
		int         width;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p)
		{
			bitmap = b;
			photoToLoad = p;
		}

		@Override
		public void run()
		{
			if (bitmap != null) {
				photoToLoad.imageView.setImageBitmap(bitmap);
				// the loader set the height to 0 while loading: size it as a cached image is sized
				ViewGroup.LayoutParams lp = photoToLoad.imageView.getLayoutParams();
				lp.width = width;
				lp.height = width > 0 ? lp.width*bitmap.getHeight()/bitmap.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
				photoToLoad.imageView.setLayoutParams(lp);
			}
		}
	}

	/**
	 * True when the view's current key is gone or differs from the task's key, so the result is
	 * for an image the view no longer shows.
	 */
	boolean imageViewReused(PhotoToLoad photoToLoad)
	{
		Object obj = imageViews.get(photoToLoad.imageView);
		if (obj == null || !obj.equals(photoToLoad.obj))
			return true;
		return false;
	}

	public void clearCache()
	{
		memoryCache.clear();
	}

    @Override
    protected Long doInBackground(Void... params)
    {
        // For each type, lists its asset folder and queues a preload for each file named as digits
        // plus .png, e.g. 17.png gives id 17; a folder that can't be listed is logged and skipped.
        for (int i=0; i<MemoryCacheObjectLib.values().length; i++) {
            MemoryCacheObjectLib o = MemoryCacheObjectLib.values()[i];
            String[]    files = null;
            try {
                files = am.list(o.getAddress());
            } catch (IOException e) {
                Log.e("ImageLoader", "WTF", e);
            } catch (Exception e) {
                Log.e("ImageLoader", "WTF", e);
            }
            if (files != null && files.length > 0) {
                for (int j=0; j<files.length; j++) {
                    String  file = files[j];
                    if (file.endsWith(".png") && file.replace(".png", "").matches("[\\d]+"))
                    {
                        LowPriorityLoad lpl;
                        // The last flag goes to the final entry of the final type's listing.
                        if (i==MemoryCacheObjectLib.values().length-1 && j==files.length-1)
                            lpl = new LowPriorityLoad(file.replace(".png", ""), o, true);
                        else
                            lpl = new LowPriorityLoad(file.replace(".png", ""), o);
                        threadPoolExecutor.execute(lpl);
                    }
                }
            }
        }
        return null;
    }

}

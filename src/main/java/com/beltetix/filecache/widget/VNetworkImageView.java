package com.beltetix.filecache.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.beltetix.filecache.VCacheSDK;
import com.beltetix.filecache.utils.Utils;

import java.util.HashMap;

public class VNetworkImageView extends ImageView {

	public int index = 0;

	private ImageLoader imageLoader;

	/** The URL of the network image to load */
	private String url;

	private String argbColor;

	/**
	 * Resource ID of the image to be used as a placeholder until the network
	 * image is loaded.
	 */
	private int defaultImageResId;

	/**
	 * Resource ID of the image to be used if the network response fails.
	 */
	private int errorImageResId;

	private Bitmap currentBitmap;

	private ImageLoader.ImageContainer imageContainer;

	/** A value of "false" when the view is detached from the window. */
	private boolean active = true;

	/** URL that was loading when the view was detached, restored on reattach. */
	private String detachedUrl;

	private OnLoadedListener onLoadedListener;

	/**
	 * Callback invoked after a loaded image or placeholder has been set on
	 * the view.
	 */
	public interface OnLoadedListener {
		void onLoaded(VNetworkImageView vNetworkImageView);
	}

	private Thread loadingThread;

	private boolean laidOut;
	private boolean delaying = false;
	private long delayMillis = 0;

	public VNetworkImageView(Context context) {
		super(context);
		defaultImageResId = 0;
		currentBitmap = null;
		laidOut = false;
	}

	public VNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImageResId = 0;
		currentBitmap = null;
		laidOut = false;
	}

	public VNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImageResId = 0;
		currentBitmap = null;
		laidOut = false;
	}

	/**
	 * Sets URL of the image that should be loaded into this view. Note that
	 * calling this will immediately set either the color placeholder or the
	 * default image specified by
	 * {@link VNetworkImageView#setDefaultImageResId(int)} on the view.
	 * 
	 * NOTE: If applicable,
	 * {@link VNetworkImageView#setDefaultImageResId(int)} and
	 * {@link VNetworkImageView#setErrorImageResId(int)} should be called prior
	 * to calling this function.
	 * 
	 * @param url
	 *            The URL that should be loaded into this ImageView.
	 * @param argbColor
	 *            Placeholder color shown while the image is loading.
	 */
	public void setImageUrl(String url, String argbColor) {
		setImageUrl(url, argbColor, VCacheSDK.imageLoader);
	}

	private boolean hasUrlAndColor() {
		return !TextUtils.isEmpty(argbColor) && !TextUtils.isEmpty(url);
	}

	/**
	 * Sets the default image resource ID to be used for this view until the
	 * attempt to load it completes.
	 */
	public void setDefaultImageResId(int defaultImage) {
		defaultImageResId = defaultImage;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each layout pass calls loadImage; a repeat for the same URL with a live bitmap only
		// notifies the listener.
		laidOut = true;
		loadImage();
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event
	 * that the image requested fails to load.
	 */
	public void setErrorImageResId(int errorImage) {
		errorImageResId = errorImage;
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 */
	private void loadImage() {
		if (!active) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		boolean isFullyWrapContent = getLayoutParams() != null
				&& getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
				&& getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
		// Without a size there is nothing to load for yet; onLayout calls back here once the view
		// is measured. Fully wrap_content views load anyway since their size depends on the image.
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old
		// requests and clear the
		// currently loaded image.
		if (TextUtils.isEmpty(url)) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			showPlaceholder();
			return;
		}

		// if there was an old request in this view, check if it needs to be
		// canceled.
		if (imageContainer != null && imageContainer.getRequestUrl() != null) {
			// The same URL with a usable bitmap counts as already loaded: only the listener is
			// notified, with no placeholder flash and no new request.
			if (imageContainer.getRequestUrl().equals(url)) {
				if (currentBitmap != null && !currentBitmap.isRecycled()) {
					if (onLoadedListener != null) {
						onLoadedListener.onLoaded(this);
					}
					return;
				}
			}
			// a different URL or a bitmap that is not available: cancel it.
			imageContainer.cancelRequest();
		}

		// Show the placeholder, then load the image from the cache or the
		// network.
		showPlaceholder();
		// A previous task still sleeping out its delay is woken so it re-checks the URL and
		// returns early instead of fetching a stale image.
		if (delaying && delayMillis > 0) {
			delaying = false;
			loadingThread.interrupt();
		}
		Utils.asyncTaskExec(new AsyncTask<Object, Object, Object>() {
			String requestUrl;
			{
				requestUrl = url;
			}

			@Override
			protected Object doInBackground(Object... params) {
				loadingThread = Thread.currentThread();
				delaying = true;
				Utils.sleep(delayMillis);
				delaying = false;
				// The URL is re-checked after the delay; a newer setImageUrl or a detach during
				// the sleep makes this task do nothing.
				if (active && requestUrl.equals(url)) {
					return imageLoader.getCacheImageContainer(url);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				ImageLoader.ImageContainer cacheImageContainer = (ImageLoader.ImageContainer) result;
				// Checked again on the main thread because the URL or active flag may have changed
				// while the cache lookup ran.
				if (active && requestUrl.equals(url)) {
					if (cacheImageContainer != null) {
						imageListener.onResponse(cacheImageContainer, true);
						imageContainer = cacheImageContainer;
					} else {
						if (imageContainer != null) {
							imageContainer.cancelRequest();
							imageContainer = null;
						}
						ImageLoader.ImageContainer newContainer = imageLoader.get(requestUrl,
								imageListener);

						// update the ImageContainer to be the new bitmap
						// container.
						imageContainer = newContainer;
					}
				}
			}

		});
	}

	private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Runs at most once; the loop exists only so an immediate response on a laid-out view
			// can skip to the same checks with isImmediate cleared. Nothing is set when there is
			// neither a bitmap nor a default resource.
			for (; response.getBitmap() != null || defaultImageResId != 0;) {
				// Drops responses for a URL this view no longer shows, as happens when the view is
				// recycled with a new URL before the old request finishes.
				if (!url.equals(response.getRequestUrl())) {
					break;
				}
				if (isImmediate && laidOut) {
					isImmediate = false;
					continue;
				}
				if (response.getBitmap() != null && !response.getBitmap().isRecycled()) {
					currentBitmap = response.getBitmap();
					setImageReal(currentBitmap);
				} else if (defaultImageResId != 0) {
					setImageReal(defaultImageResId);
				} else {
					setImageReal(null);
				}
				if (onLoadedListener != null) {
					onLoadedListener.onLoaded(VNetworkImageView.this);
				}
				break;
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (errorImageResId != 0) {
				setImageReal(errorImageResId);
			}
		}
	};

	private ColorDrawable colorDrawable = new ColorDrawable();;

	private static final String IMAGE_VIEW_CLASS_NAME = ImageView.class.getName();

	private HashMap<String, Object> tagMap;

	@Override
	public void setImageURI(Uri uri) {
		setImageRaw(uri);
	}

	@Override
	public void setImageResource(int resId) {
		setImageRaw(Integer.valueOf(resId));

	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageRaw(bm);

	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		setImageRaw(drawable);
	}

	/**
	 * Greatest common divisor by Euclid's method, e.g. divisor(1920, 1080) is 120. Returns 1 when
	 * n is 0.
	 */
	public static int divisor(int m, int n) {
		int r = 0;
		while (true) {
			if (n == 0)
				return 1;

			r = m % n;
			if (r != 0) {
				m = n;
				n = r;
			} else {
				return n;
			}
		}
	}

	private void setImageRaw(Object drawable) {
		// Walks the current call stack: if any frame belongs to ImageView itself, the call came
		// from the framework (for example inflation or state restore), not from app code. Only an
		// app-level call stops network loading.
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();

		boolean setFromUser = true;
		for (StackTraceElement stackTraceElement : elements) {
			if (IMAGE_VIEW_CLASS_NAME.equals(stackTraceElement.getClassName())) {
				setFromUser = false;
				break;
			}
		}
		// App code setting an image directly takes ownership of the view: loading is disabled
		// until setImageUrl is called again, and the pending request is dropped so a late response
		// cannot overwrite that image.
		if (setFromUser) {
			// cancel the unfinished request
			active = false;
			detachedUrl = null;
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
		}
		setImageReal(drawable);
	}

	private void setImageReal(Object drawable) {
		if (drawable == null) {
			super.setImageBitmap(null);
		} else if (drawable instanceof Bitmap) {
			super.setImageBitmap((Bitmap) drawable);
		} else if (drawable instanceof Drawable) {
			super.setImageDrawable((Drawable) drawable);
		} else if (drawable instanceof Integer) {
			super.setImageResource((Integer) drawable);
		} else if (drawable instanceof Uri) {
			super.setImageURI((Uri) drawable);
		}
	}

	/**
	 * Turns "#"/"0x" hex into 8-digit AARRGGBB, or null if unusable. Examples: "abc" becomes
	 * "ffaabbcc", "1234" becomes "11223344", "123456" becomes "ff123456", "12345" becomes
	 * "ff012345". Up to two digits gives fully transparent "00000000"; more than eight gives null.
	 */
	private void normalizeColor(String color) {
		if (color == null) {
			argbColor = null;
			return;
		}
		color = color.replace("0x", "");
		color = color.replace("#", "");
		int len = color.length();
		switch (len) {
		// Falls through to case 8 after padding to eight digits.
		case 7:
			color = "0" + color;
		case 8:
			break;
		case 6:
			color = "ff" + color;
			break;
		case 5:
			color = "ff0" + color;
			break;
		case 4: {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				sb.append(color.charAt(i));
				sb.append(color.charAt(i));
			}
			color = sb.toString();
		}
			break;
		case 3: {
			StringBuilder sb = new StringBuilder();
			sb.append("ff");
			for (int i = 0; i < 3; i++) {
				sb.append(color.charAt(i));
				sb.append(color.charAt(i));
			}
			color = sb.toString();
		}
			break;
		case 2:
		case 1:
		case 0:
			color = "00000000";
			break;
		default:
			color = null;
			break;
		}
		argbColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// While loading with a color placeholder, or after loading is disabled, the view draws
			// normally; otherwise it skips drawing only when the loaded bitmap has been recycled,
			// so a recycled bitmap is never drawn. Draw errors are swallowed.
			if (!active || hasUrlAndColor()) {
				super.onDraw(canvas);
				return;
			}
			if (currentBitmap == null || !currentBitmap.isRecycled()) {
				super.onDraw(canvas);
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	public Bitmap getBitmapColor() {
		try {
			if (!hasUrlAndColor()) {
				return null;
			}
			String color = argbColor;
			int width = getWidth();
			int height = getHeight();
			if (width == 0 || height == 0) {
				return null;
			}
			switch (getScaleType()) {
			case FIT_START:
			case FIT_END:
			case FIT_CENTER:
				divisor(width, height);
				break;
			default:
				break;
			}
			int len = color.length();
			// Reads blue, green and red from the last six hex digits and alpha from what precedes
			// them, so argbColor must already be normalized.
			int b = Integer.parseInt(color.substring(len - 2, len), 16);
			int g = Integer.parseInt(color.substring(len - 4, len - 2), 16);
			int r = Integer.parseInt(color.substring(len - 6, len - 4), 16);
			int a = Integer.parseInt(color.substring(0, len - 6), 16);
			// May return null when the view has no size, there is no URL and color, or parsing or
			// allocation fails.
			Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawARGB(a, r, g, b);
			return bmp;
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
		}
		return null;
	}

	private void showPlaceholder() {
		// The color placeholder is used only when both a URL and a color are set; an unparsable
		// color leaves the current image unchanged.
		if (hasUrlAndColor()) {
			try {
				colorDrawable.setColor(Color.parseColor("#" + argbColor));
				setImageReal(colorDrawable);
			} catch (Exception e) {
			}
		} else if (defaultImageResId != 0) {
			setImageReal(defaultImageResId);
		} else {
			setImageReal(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The request is cancelled only while active; afterwards the view is cleared and the URL
		// emptied, so a callback that arrives later matches no URL.
		if (active) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
		}
		detachedUrl = active ? url : null;
		active = false;
		setImageReal(null);
		currentBitmap = null;
		url = "";

		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!active && !TextUtils.isEmpty(detachedUrl)) {
			url = detachedUrl;
			detachedUrl = null;
			active = true;
			laidOut = false;
			loadImage();
		}
	}

	public void setTagObj(String key, Object tag) {
		if (tagMap == null) {
			tagMap = new HashMap<String, Object>();
		}
		tagMap.put(key, tag);
	}

	public Object getTagObj(String key) {
		if (tagMap != null) {
			return tagMap.get(key);
		}
		return null;
	}

	public Object removeTagObj(String key) {
		if (tagMap != null) {
			return tagMap.remove(key);
		}
		return null;
	}

	/**
	 * Drops all tags at once; the map is created again on the next setTagObj.
	 */
	public void cleanTagObj() {
		tagMap = null;
	}

	public void setDelayLoadNetworkImage(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
		this.onLoadedListener = onLoadedListener;
	}

	/**
	 * Non-network URLs are ignored and the previous state is left as it is. A valid URL re-enables
	 * loading and resets laidOut, so an immediate cache hit is shown at once until the next
	 * layout.
	 */
	public void setImageUrl(String url, String color, ImageLoader imageLoader) {
		if (!Utils.isNetworkUrl(url)) {
			Log.v("VNetworkImageView", "VNetworkImageView url is invalid:" + url);
			return;
		}
		this.url = url;
		normalizeColor(color);
		this.imageLoader = imageLoader;
		active = true;
		laidOut = false;
		loadImage();
	}
}

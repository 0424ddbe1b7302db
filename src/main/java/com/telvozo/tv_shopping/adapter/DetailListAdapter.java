/*
 * Shows one image per URL in the array as rows of a list widget, each row set to a fixed width
 * read from a dimension resource. getView returns an empty ImageView at once and starts an
 * asynchronous download with file caching. The download callback fills the view later, deriving
 * the height from the bitmap's aspect ratio, or sets a placeholder background when no bitmap
 * arrives.
 */
package com.telvozo.tv_shopping.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.net.AsyncImageLoader;

import io.vov.vitamio.utils.Log;

public class DetailListAdapter extends BaseAdapter {

	private Context mContext;

	private Resources mRes;

	private AsyncImageLoader loader;
	
	private String[] imageList;
	private int width;

	public DetailListAdapter(Context context, String[] imageList) {
		mContext = context;
		mRes = mContext.getResources();

		loader = new AsyncImageLoader(mContext);

		this.imageList = imageList;
		// Read once here and shared by every row; only the height varies per bitmap.
		width = (int)mRes.getDimension(R.dimen.float_float_detail_image_width);
	}

	@Override
	public int getCount() {
		return imageList.length;
	}

	@Override
	public Object getItem(int position) {
		return imageList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view argument is ignored, so each call creates a new ImageView.
		final ImageView image = new ImageView(mContext);
		loader.setCache2File(true);
		loader.downloadImage(
				imageList[position], true,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							// For example, a 400x600 bitmap with width 300 gives scale 1.5 and
							// height 450.
							float scale = (float)bitmap.getHeight()/(float)bitmap.getWidth();
							int height = (int)(width*scale);
							Log.i(scale+"--"+height, "");
							AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
							image.setLayoutParams(lp);
							image.setScaleType(ImageView.ScaleType.FIT_XY);
							image.setImageBitmap(bitmap);
						} else {
							Drawable remmandIcon = mRes
									.getDrawable(R.drawable.replace);
							image.setBackgroundDrawable(remmandIcon);
						}
					}
				});
		return image;
	}

}

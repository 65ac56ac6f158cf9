/*
 * Stand-in for the Universal Image Loader example's ImagePagerActivity (not served by any
 * registry): pages through the image addresses given in the IMAGES extra, starting at
 * IMAGE_POSITION, each loaded by UIL's ImageLoader (initialised here with defaults if the app
 * has not done it).
 */
package com.nostra13.example.universalimageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jallatix.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class ImagePagerActivity extends Activity {

	public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		String[] urls = getIntent().getStringArrayExtra(IMAGES);
		final String[] images = urls == null ? new String[0] : urls;
		final ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// Only memory and disc caching are set here. The library's sample pager also sets a fail
		// image through showImageOnFail, so a page that fails to load there shows that image. Here
		// it shows nothing but the spinner being hidden and the toast.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
				ImageView image = (ImageView) page.findViewById(R.id.image);
				final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
				imageLoader.displayImage(images[position], image, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE);
						// Every failure gives this same toast, whatever failReason holds. The
						// library's sample activity instead picks its message by
						// failReason.getType(), with separate messages for an I/O error, a
						// decoding error, a denied network and running out of memory.
						Toast.makeText(ImagePagerActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
					}
				});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		int position = savedInstanceState != null ? savedInstanceState.getInt(IMAGE_POSITION)
				: getIntent().getIntExtra(IMAGE_POSITION, 0);
		pager.setCurrentItem(position);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(IMAGE_POSITION, pager.getCurrentItem());
	}
}

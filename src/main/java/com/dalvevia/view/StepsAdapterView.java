/*
 * A LinearLayout that inflates the step-page layout once, at construction, and fills it from a
 * Steps object. All four constructors end in init, so the child views exist before any setter
 * runs. setSteps writes the step text, then either hands the image URL to the shared Universal
 * Image Loader instance or shows the default large image. setIndexText sets the index label on its
 * own and does not depend on the Steps object.
 */
package com.dalvevia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.cook.Steps;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StepsAdapterView extends LinearLayout {
	
	private TextView step, index;
	private ImageView img;
	/**
	 * Holds the last value passed to setSteps, only so getSteps can return it; it is stored even
	 * when null.
	 */
	private Steps steps;
	private Context context;
	
	public StepsAdapterView(Context context) {
		super(context);
		init(context);
	}

	public StepsAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StepsAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public StepsAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	
	/**
	 * Inflating with a null parent drops the XML root's layout params, so addView gives the
	 * inflated view full-size params, and the step page fills the pager.
	 */
	private void init(Context context){
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.view_steps, null);
		step = (TextView) v.findViewById(R.id.step);
		index = (TextView) v.findViewById(R.id.index);
		img = (ImageView) v.findViewById(R.id.img);
		addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public Steps getSteps() {
		return steps;
	}

	/**
	 * A null argument is stored but leaves the views untouched, so the previous step's text and
	 * image stay on screen.
	 */
	public void setSteps(Steps steps) {
		this.steps = steps;
		if(steps != null){
			step.setText(steps.getStep());
			// A null or zero-length image string takes the else branch and sets the default
			// drawable directly. Without it, the reused view could keep the previous step's
			// picture.
			if(steps.getImg() != null && steps.getImg().length() > 0){
				// The same default drawable covers loading, an empty URI and a failed load. Images
				// are cached in memory only, not on disk, and RGB_565 stores 2 bytes per pixel
				// instead of the 4 bytes of ARGB_8888.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_large_default)
				.showImageForEmptyUri(R.drawable.image_large_default)
				.showImageOnFail(R.drawable.image_large_default)
				.cacheInMemory(true).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				ImageLoader.getInstance().displayImage(steps.getImg(), img , options);
			}else{
				img.setImageResource(R.drawable.image_large_default);
			}
		}
 	}

	/**
	 * Independent of setSteps, so the caller can set the index label before or after the content.
	 */
	public void setIndexText(String text){
		index.setText(text);
	}
	
}

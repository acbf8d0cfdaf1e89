/*
 * Compound layout that inflates include_play_background into itself and fills its left and right
 * image views with fixed background drawables. Each of the four constructors calls initViews, so
 * the images are set whether the view is made in code or from XML. AvatarLoader.isDirectLoad
 * decides whether the drawables are set straight on the ImageViews or passed to
 * AvatarLoader.loadImage.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.R;

import unnamed.AvatarLoader;

public class PlayBackground extends RelativeLayout {
	public PlayBackground(Context context) {
		super(context);
		initViews();
	}

	public PlayBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@TargetApi(11)
	public PlayBackground(Context context, AttributeSet attrs,  int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * The four-argument RelativeLayout constructor exists only from API 21, so this overload must
	 * only be called on those versions.
	 */
	@TargetApi(21)
	public PlayBackground(Context context, AttributeSet attrs,  int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.include_play_background, this);
		// Both ids must exist in include_play_background; otherwise findViewById returns null and
		// the image calls below throw.
		ImageView leftImgView = (ImageView)findViewById(R.id.img_play_left);
		ImageView rightImgView= (ImageView)findViewById(R.id.img_play_right);

		if(AvatarLoader.isDirectLoad()) {
			leftImgView.setImageResource(R.drawable.bg_play_left);
			rightImgView.setImageResource(R.drawable.bg_play_right);
		}else{
			AvatarLoader.loadImage(R.drawable.bg_play_left,leftImgView);
			AvatarLoader.loadImage(R.drawable.bg_play_right,rightImgView);
		}
	}
}

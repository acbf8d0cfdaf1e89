/*
 * Pages through picker images in a ViewPager, one inflated page per image. In multi-select mode
 * each page shows a check mark that reflects SelectedImages.paths and toggles through the
 * OnSelectListener. When config.needCamera is set, the first list entry is the camera cell. The
 * page count then drops by one, and each page position is shifted by one to index the list.
 */
package com.belvilor.android.general_child.imgsel.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.general_child.R;

import java.util.List;

import unnamed.ImageItem;
import unnamed.PickerImageLoader;
import unnamed.ImagePickerConfig;
import unnamed.OnSelectListener;
import unnamed.SelectedImages;

public class PreviewAdapter extends PagerAdapter {
	private Activity activity;
	private List<ImageItem> imageList;
	private ImagePickerConfig config;

	private OnSelectListener onSelectListener;

	public PreviewAdapter(Activity activity, List<ImageItem> imageList, ImagePickerConfig config) {
		this.activity = activity;
		this.imageList = imageList;
		this.config = config;
	}

	@Override
	public int getCount() {
		// Example: with needCamera and 10 list entries there are 9 pages, and page 0 shows entry
		// 1.
		if (config.needCamera) {
			return imageList.size() - 1;
		} else {
			return imageList.size();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPageView(container, position);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// A page is keyed by its own view, since instantiateItem returns the view it added.
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public View createPageView(ViewGroup container, final int position) {
		View view = View.inflate(activity, R.layout.item_pager_img_sel, null);
		final ImageView imageView = view.findViewById(R.id.ivImage);

		// The check view is bound only in multi-select mode; its callbacks receive the page
		// position, while the item comes from the shifted list index.
		final ImageView checkView = view.findViewById(R.id.ivPhotoCheaked);
		if (config.multiSelect) {
			checkView.setVisibility(View.VISIBLE);
			int index = position;
			if (config.needCamera) {
				index = position + 1;
			}
			final ImageItem item = imageList.get(index);
			if (SelectedImages.paths.contains(item.path)) {
				checkView.setImageResource(R.drawable.ic_imgsel_checked);
			} else {
				checkView.setImageResource(R.drawable.ic_imgsel_uncheck);
			}
			checkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onSelectListener != null) {
						// After the listener updates SelectedImages, a return code of 1 makes the
						// icon reread the set.
						int code = onSelectListener.onCheckClick(position, item);
						// 返回1时刷新勾选状态
						if (code == 1) {
							if (SelectedImages.paths.contains(item.path)) {
								checkView.setImageResource(R.drawable.ic_imgsel_checked);
							} else {
								checkView.setImageResource(R.drawable.ic_imgsel_uncheck);
							}
						}
					}
				}
			});

			// Image taps are reported only in multi-select mode; in single-select mode no click
			// listener is attached.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onSelectListener != null) {
						onSelectListener.onItemClick(position, item);
					}

				}
			});
		} else {
			checkView.setVisibility(View.GONE);
		}

		// MATCH_PARENT makes the page fill the pager. The view must be added
		// before it is returned for isViewFromObject to match it.
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// The needCamera shift is recomputed here because the earlier index exists only inside the
		// multi-select branch.
		int index = position;
		if (config.needCamera) {
			index = position + 1;
		}
		// 加载图片
		loadImage(imageView, imageList.get(index).path);

		return view;
	}

	private void loadImage(ImageView imageView, String path) {
		PickerImageLoader.getInstance().displayImage(activity, path, imageView);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
}

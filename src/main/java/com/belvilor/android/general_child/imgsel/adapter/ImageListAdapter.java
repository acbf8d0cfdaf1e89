/*
 * Binds image items into a RecyclerView grid for an image picker. Position 0 can be a take-photo
 * cell, and multi-select mode shows a check mark on each image. Selection lives in the shared
 * SelectedImages.paths set, which the listener changes; the adapter only reads it to pick the
 * check icon. Clicks are forwarded to the OnSelectListener with the adapter position and item.
 */
package com.belvilor.android.general_child.imgsel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.imgsel.easyadapter.recyclerview.EasyRVAdapter;
import com.belvilor.android.general_child.imgsel.easyadapter.recyclerview.EasyRVHolder;

import java.util.List;

import unnamed.ImageItem;
import unnamed.PickerImageLoader;
import unnamed.ImagePickerConfig;
import unnamed.OnSelectListener;
import unnamed.SelectedImages;

public class ImageListAdapter extends EasyRVAdapter<ImageItem> {
    private Context context;

    /**
     * Both default to false and are read on every bind, so a change shows only on cells bound
     * after it.
     */
    private boolean showTakePhoto;
    private boolean multiSelect;

    private ImagePickerConfig config;

    private OnSelectListener onSelectListener;

    public ImageListAdapter(Context context, List<ImageItem> list, ImagePickerConfig config) {
        // The image layout is passed first and the take-photo layout second, matching view types 0
        // and 1 from getItemViewType.
        super(context, list, R.layout.item_img_sel,R.layout.item_img_sel_take_photo);
        this.context = context;
        this.config = config;
    }

    @Override
    protected void convert(final EasyRVHolder holder, final int position, final ImageItem item) {
        // With showTakePhoto on, list item 0 is drawn as the take-photo cell, and a tap reports
        // position 0 through onItemClick rather than a separate callback.
        if(position == 0 && showTakePhoto)
        {
            ImageView ivTakePhoto = ((ImageView) holder.getView(R.id.ivTakePhoto));
            ivTakePhoto.setImageResource(R.drawable.ic_imgsel_take_photo);
            ivTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSelectListener != null) onSelectListener.onItemClick(position, item);
                }
            });
        }else {
            if (multiSelect) {
                holder.getView(R.id.ivPhotoCheaked).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onSelectListener != null) {
                            // Only a return code of 1 redraws the icon, read back from
                            // SelectedImages.paths after the listener has updated it; any other
                            // code leaves the icon as it was.
                            int code = onSelectListener.onCheckClick(position, item);
                            // 返回1时刷新勾选状态
                            if (code == 1) {
                                if (SelectedImages.paths.contains(item.path)) {
                                    holder.setImageResource(R.id.ivPhotoCheaked, R.drawable.ic_imgsel_checked);
                                } else {
                                    holder.setImageResource(R.id.ivPhotoCheaked, R.drawable.ic_imgsel_uncheck);
                                }
                            }
                        }
                    }
                });
            }

            holder.setOnItemViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSelectListener != null) onSelectListener.onItemClick(position, item);
                }
            });

            ImageView ivImage = (ImageView) holder.getView(R.id.ivImage);
            PickerImageLoader.getInstance().displayImage(context, item.path, ivImage);

            // The check icon is set on every bind because holders are recycled; otherwise a reused
            // holder would show the previous image's state.
            if (multiSelect) {
                holder.setVisible(R.id.ivPhotoCheaked, true);
                if (SelectedImages.paths.contains(item.path)) {
                    holder.setImageResource(R.id.ivPhotoCheaked, R.drawable.ic_imgsel_checked);
                } else {
                    holder.setImageResource(R.id.ivPhotoCheaked, R.drawable.ic_imgsel_uncheck);
                }
            } else {
                // In single-select mode the check is hidden and no check listener is set, so only
                // whole-item clicks are reported.
                holder.setVisible(R.id.ivPhotoCheaked, false);
            }
        }
    }

    public void setShowTakePhoto(boolean showTakePhoto) {
        this.showTakePhoto = showTakePhoto;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with convert: both treat only position 0 with showTakePhoto as the take-photo
        // cell.
        if (position == 0 && showTakePhoto) {
            return 1;
        } else
            return 0;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

}

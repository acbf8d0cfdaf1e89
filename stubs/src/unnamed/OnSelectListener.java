package unnamed;

/**
 * Stands in for the image picker library's OnItemClickListener (ImageSelector): a tap on an image,
 * and a tap on its check box, which answers 1 when the check state changed.
 */
public interface OnSelectListener {
	void onItemClick(int position, ImageItem image);

	int onCheckClick(int position, ImageItem image);
}

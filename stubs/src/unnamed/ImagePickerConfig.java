package unnamed;

/**
 * Stands in for the image picker library's ImgSelConfig and its Builder (ImageSelector).
 */
public class ImagePickerConfig {
	public final boolean multiSelect;
	public final boolean needCamera;
	public final int maxNum;
	public final String btnText;
	public final int btnTextColor;
	public final int toolbarBgColor;
	public final int backResId;
	public final String title;
	public final int titleBgColor;
	public final int titleColor;
	public final String allImagesText;
	public final boolean needCrop;
	public final int aspectX, aspectY, outputX, outputY;
	public final boolean needCompress;

	private ImagePickerConfig(Builder builder) {
		multiSelect = builder.multiSelect;
		needCamera = builder.needCamera;
		maxNum = builder.maxNum;
		btnText = builder.btnText;
		btnTextColor = builder.btnTextColor;
		toolbarBgColor = builder.toolbarBgColor;
		backResId = builder.backResId;
		title = builder.title;
		titleBgColor = builder.titleBgColor;
		titleColor = builder.titleColor;
		allImagesText = builder.allImagesText;
		needCrop = builder.needCrop;
		aspectX = builder.aspectX;
		aspectY = builder.aspectY;
		outputX = builder.outputX;
		outputY = builder.outputY;
		needCompress = builder.needCompress;
	}

	public static class Builder {
		private boolean multiSelect = true;
		private boolean needCamera = true;
		private int maxNum = 9;
		private String btnText;
		private int btnTextColor;
		private int toolbarBgColor;
		private int backResId;
		private String title;
		private int titleBgColor;
		private int titleColor;
		private String allImagesText;
		private boolean needCrop;
		private int aspectX = 1, aspectY = 1, outputX = 400, outputY = 400;
		private boolean needCompress;

		public Builder multiSelect(boolean multiSelect) {
			this.multiSelect = multiSelect;
			return this;
		}

		public Builder maxSize(int maxNum) {
			this.maxNum = maxNum;
			return this;
		}

		public Builder btnText(String btnText) {
			this.btnText = btnText;
			return this;
		}

		public Builder btnTextColor(int btnTextColor) {
			this.btnTextColor = btnTextColor;
			return this;
		}

		public Builder toolbarBgColor(int toolbarBgColor) {
			this.toolbarBgColor = toolbarBgColor;
			return this;
		}

		public Builder backResId(int backResId) {
			this.backResId = backResId;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder titleBgColor(int titleBgColor) {
			this.titleBgColor = titleBgColor;
			return this;
		}

		public Builder titleColor(int titleColor) {
			this.titleColor = titleColor;
			return this;
		}

		public Builder allImagesText(String allImagesText) {
			this.allImagesText = allImagesText;
			return this;
		}

		public Builder needCrop(boolean needCrop) {
			this.needCrop = needCrop;
			return this;
		}

		public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			this.outputX = outputX;
			this.outputY = outputY;
			return this;
		}

		public Builder needCompress(boolean needCompress) {
			this.needCompress = needCompress;
			return this;
		}

		public ImagePickerConfig build() {
			return new ImagePickerConfig(this);
		}
	}
}

/*
 * Renders topic rows with an icon and an optional name. The icon comes from a bundled drawable for
 * cid "2" and from a URL built from the cid otherwise. Callers set two flags, enabled and
 * showTitle, which change how every row is drawn on its next getView; the setters do not refresh
 * the list. Rows are recycled through a ViewHolder that also saves each row's original background
 * and text colors.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.R;

public class TopicAdapter extends ItemAdapter<Topic> {

	/**
	 * When false, rows get a transparent background and a fixed text color from resources instead
	 * of their defaults.
	 */
	private boolean enabled = true;
	private boolean showTitle = false;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public TopicAdapter(Context context) {
		super(context);
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_main_topic, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_topic_name);
			holder.topicLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_topic_pic);
			holder.picView = (ImageView) convertView.findViewById(R.id.cir_topic_pic);
			// Saved from the freshly inflated row before anything changes it. This lets an enabled
			// row be restored after the same view was drawn disabled.
			holder.defaultBackground = holder.topicLayout.getBackground();
			holder.defaultTextColors = holder.nameView.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Topic topic = getItems().get(position);
		holder.nameView.setText(topic.name);
		// Any other cid is formatted into topicIconUrl, and topic_default_square is passed as the
		// third argument to the loader.
		if ("2".equals(topic.cid)) {
			AvatarLoader.loadResource(R.drawable.ic_headline, holder.picView);
		} else {
			AvatarLoader.loadUrl(String.format(AppUrls.getInstance().topicIconUrl, topic.cid), holder.picView, R.drawable.topic_default_square);
		}
		// Both branches set the background and the text color, so a recycled view never carries
		// the previous row's look.
		if (!enabled) {
			holder.topicLayout.setBackgroundResource(R.drawable.transparent);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.color_66));
		} else {
			holder.topicLayout.setBackgroundDrawable(holder.defaultBackground);
			holder.nameView.setTextColor(holder.defaultTextColors);
		}
		// GONE also removes the name's space from the layout, unlike INVISIBLE.
		if (showTitle) {
			holder.nameView.setVisibility(View.VISIBLE);
		} else {
			holder.nameView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView picView;
		RelativeLayout topicLayout;
		TextView nameView;
		Drawable defaultBackground;
		ColorStateList defaultTextColors;
	}

}

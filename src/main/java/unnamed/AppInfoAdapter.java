package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.general_child.R;

/**
 * Shows installed-app entries, each row with an icon and a label, read by position from the list
 * held in ItemAdapter.
 */
public class AppInfoAdapter extends ItemAdapter<AppInfo> {

	public AppInfoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so rows are never
		// reused. With a null parent, the layout params from the row's root are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_apps, null);

		((ImageView)view.findViewById(R.id.img_icon)).setImageDrawable(items.get(position).icon);
		((TextView)view.findViewById(R.id.tv_name)).setText(items.get(position).label);

		return view;
	}

}

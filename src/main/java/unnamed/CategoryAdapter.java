/*
 * Shows Category names in list rows inflated from list_item_market_category, reusing rows through
 * a holder stored as the view tag. Each name is cut to at most four characters, and a
 * four-character result is split over two lines.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.general_child.R;

public class CategoryAdapter extends ItemAdapter<Category> {

	public CategoryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_market_category, null);

			holder = new CategoryHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_category_name);

			// The holder is stored as the tag so a recycled row skips findViewById on later calls.
			convertView.setTag(holder);
		}else{
			holder = (CategoryHolder) convertView.getTag();
		}

        Category category = getItems().get(position);

		String txt = category.name;
		// Example: "ABCDE" becomes "ABCD", then length 4 > 3 splits it into "AB\nCD"; names of
		// three characters or fewer stay on one line.
		if(category.name.length() > 4){
			txt = category.name.substring(0, 4);

		}
		if(txt.length() > 3){
			txt = txt.substring(0, 2) + "\n" + txt.substring(2, txt.length());
		}

		holder.nameView.setText(txt);

        return convertView;
    }

	class CategoryHolder{
		TextView nameView;
	}
}

/*
 * Fixed ten-row adapter showing digits in keypad order. Rows 0 to 8 show 1 to 9 and the last row
 * shows 0. It ignores the item list and reuses rows through a ViewHolder tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

public class NumberAdapter extends ItemAdapter {

	public NumberAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return 10;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is given. Its TextView is cached in the tag
		// so that recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_number_layer, null);
			holder.numberView = (TextView)convertView.findViewById(R.id.tv_number);
					
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Position 9 equals getCount() - 1, so it shows "0"; position 4 shows "5".
		if (position == getCount() - 1) {
			holder.numberView.setText("0");
		} else {
			holder.numberView.setText(String.valueOf(position + 1));
		}
		
		return convertView;
	}
	
	class ViewHolder {
		public TextView numberView;
	}

}

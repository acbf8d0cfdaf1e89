/*
 * List adapter that shows DmrDevice entries by their toString text, colouring the one equal to
 * DlnaManager's current device blue and every other one black. It keeps its own reference to the
 * list given to ArrayAdapter, and the count, items and row views all read that reference.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter {

    final class ViewHolder {
        private TextView nameText;

        private ViewHolder() {}
    }

    private LayoutInflater inflater;
    private List<DmrDevice> devices;

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    public DeviceListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Unchecked assignment from the raw list, so every element must be a DmrDevice or getView
        // throws ClassCastException.
        this.devices = objects;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    public DmrDevice getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a new row is inflated and gets a holder caching its name view; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dmr_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.dmr_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DmrDevice device = devices.get(position);
        holder.nameText.setText(device.toString());

        if (null != DlnaManager.getInstance().currentDevice
                && DlnaManager.getInstance().currentDevice.equals(device)) {
            holder.nameText.setTextColor(getContext().getResources().getColor(
                    R.color.blue_normal));
        } else {
            holder.nameText.setTextColor(getContext().getResources().getColor(
                    R.color.black));
        }

        return convertView;
    }

}

/*
 * Feeds a list of Address items into AddressItemView rows, reusing each row through its tag. The
 * delete listener and source string from the second constructor go to every row it creates; the
 * one-argument constructor leaves both null.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.market.extendviews.AddressItemView;
import com.belvilor.android.general_child.market.model.Address;

public class AddressAdapter extends ItemAdapter<Address> {

    private AddressItemView.OnAddressDeleteListener listener;
    private String source;

    public AddressAdapter(Context context) {
        super(context);
    }

    public AddressAdapter(Context context, AddressItemView.OnAddressDeleteListener listener, String source) {
        super(context);
        this.source = source;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // The row is its own tag, so a recycled row keeps the listener and source it was built
            // with and only its data changes below.
            AddressItemView itemView = new AddressItemView(context, listener, source);
            convertView = itemView;
            convertView.setTag(itemView);
        }

        AddressItemView addressItemView = (AddressItemView) convertView.getTag();
        Address address = getItems().get(position);
        addressItemView.setData(address);
        return convertView;
    }

}

/*
 * Shows a list of android.location.Address objects in a RecyclerView, one row per address with its
 * first two address lines, and reports a tapped row's Address to the listener given at
 * construction. The adapter stores the caller's list reference, so getItemCount and binding read
 * whatever that list holds at the time they run, and the view holder looks up the clicked address
 * by its current adapter position in the same list.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnAddressClickListener listener;
    private List addresses;

    public AddressAdapter(Context context, OnAddressClickListener listener, List addresses) {
        this.context = context;
        this.listener = listener;
        this.addresses = addresses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate
        View view = LayoutInflater.from(context).inflate(LayoutRes.item_address, parent, false);
        // return the view holder
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddressViewHolder) {
            AddressViewHolder addressHolder = (AddressViewHolder)holder;
            Address address = (Address) addresses.get(position);
            addressHolder.line1.setText(address.getAddressLine(0));
            // A missing or empty second line is cleared explicitly because the holder may be
            // recycled from a row that showed one; without the else branch an old address line
            // would reappear.
            if (!TextUtils.isEmpty(address.getAddressLine(1))) {
                addressHolder.line2.setText(address.getAddressLine(1));
            } else {
                addressHolder.line2.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public interface OnAddressClickListener {
        void onAddressSelected(Address address);
    }

    private class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView line1;
        TextView line2;

        public AddressViewHolder(View itemView) {
            super(itemView);
            // Clicks are taken on the address_layout container, and onClick checks that id before
            // acting, so taps on other views in the row do nothing.
            line1 = (TextView) itemView.findViewById(ViewIds.address_1);
            line2= (TextView) itemView.findViewById(ViewIds.address_2);
            ((RelativeLayout)itemView.findViewById(ViewIds.address_layout)).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.address_layout) {
                int position = getAdapterPosition();
                // getAdapterPosition is negative while a row is being removed or its layout is
                // pending, so such clicks are dropped, and a null listener turns selection off
                // entirely.
                if (position >= 0 && listener != null) {
                    listener.onAddressSelected((Address)addresses.get(position));
                }
            }
        }
    }
}

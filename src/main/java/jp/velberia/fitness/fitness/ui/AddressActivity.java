/*
 * Lists addresses handed over by the calling screen and returns the one the user picks. The caller
 * supplies a parcelable list under str_addresses, which is shown in a vertical RecyclerView. A tap
 * reaches onAddressSelected, which sends back the address's first line as str_address with
 * RESULT_OK and closes the screen.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.AddressAdapter;
import unnamed.LayoutRes;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class AddressActivity extends BaseActivity implements AddressAdapter.OnAddressClickListener {
    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes without setting a result, so the caller receives
                // RESULT_CANCELED.
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setText(getString(StringResourceIds.moment_address_dialog));
        RecyclerView addressList = (RecyclerView) findViewById(ViewIds.address_list);
        addressList.setLayoutManager(new LinearLayoutManager(this));
        // The list is taken straight from the starting intent; nothing here filters or copies it
        // before it reaches the adapter.
        AddressAdapter adapter =
                new AddressAdapter(this, this,
                        getIntent().getParcelableArrayListExtra("str_addresses"));
        addressList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_address);
        initViews();
    }

    @Override
    public void onAddressSelected(Address address) {
        Intent result = new Intent();
        // Only line index 0 of the chosen Address is returned; any further address lines are
        // dropped.
        result.putExtra("str_address", address.getAddressLine(0));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}

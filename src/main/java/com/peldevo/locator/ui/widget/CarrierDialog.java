/*
 * Lists the carriers known for one country and reports the user's choice. setCountry loads a map
 * from carrier name to record from PublicResource and fills the list adapter with the map's keys.
 * Tapping a name passes the country name and the matching record to the OnCarrierSelection
 * listener, while the manual button passes a null country with a blank manual record. Either
 * choice dismisses the dialog, and setCountry must run before a list tap because taps look the
 * name up in the map it loaded.
 */
package com.peldevo.locator.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.peldevo.locator.R;
import com.peldevo.locator.model.CarrierRecord;
import com.peldevo.locator.utils.PublicResource;

import java.util.Map;

public class CarrierDialog extends AlertDialog
{
    public interface OnCarrierSelection
    {
        void didSelectedCarrier(String countryName, CarrierRecord record);
    }

    ArrayAdapter                                adapter;
    Button                                      manuallyButton;
    ListView                                    carrierList;
    /**
     * Null or empty when the country has no carriers; the list is then empty, so no tap can look
     * into it.
     */
    Map<String, CarrierRecord>                  carrierMap;
    private OnCarrierSelection onCarrierSelection;
    private String countryCode;
    private String countryName;

    public void setOnCarrierSelection(OnCarrierSelection onCarrierSelection)
    {
        this.onCarrierSelection = onCarrierSelection;
    }

    public void setCountry(String countryName, String countryCode)
    {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.carrierMap = PublicResource.getInstance().carrierForCountryCode(countryCode);
        // Clearing first keeps the previous country's carriers from staying in the list; the new
        // rows follow the map's key iteration order.
        adapter.clear();
        if (this.carrierMap != null && this.carrierMap.size() > 0)
        {
            for (String carrierName : this.carrierMap.keySet())
            {
                adapter.add(carrierName);
            }
            // Both branches re-enable change notification, so later adapter edits redraw the list
            // on their own.
            adapter.setNotifyOnChange(true);
        }
        else
        {
            adapter.setNotifyOnChange(true);
        }
    }

    public CarrierDialog(Context context)
    {
        super(context);

        if (adapter == null)
        {
            adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1);
        }

        View root = this.getLayoutInflater().inflate(R.layout.dialog_carrier_selector, null);

        manuallyButton = root.findViewById(R.id.apn_carrier_manually_input);
        manuallyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onCarrierSelection != null)
                {
                    // Selecting manual entry needs no country, so the country name is passed as
                    // null.
                    onCarrierSelection.didSelectedCarrier(null, CarrierRecord.ManuallyRecord());
                }
                dismiss();
            }
        });
        carrierList = root.findViewById(R.id.apn_Carrier_List);
        carrierList.setAdapter(adapter);
        carrierList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row text is the map key, so the lookup gets back the record loaded by
                // setCountry.
                String name = (String) adapter.getItem(position);
                if (onCarrierSelection != null)
                {
                    onCarrierSelection.didSelectedCarrier(countryName, carrierMap.get(name));
                }
                dismiss();
            }
        });
        setView(root);
        setCancelable(false);
    }

    protected CarrierDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    protected CarrierDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }
}

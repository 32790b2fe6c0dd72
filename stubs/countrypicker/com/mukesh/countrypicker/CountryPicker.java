// Stand-in for the com.mukesh country picker: a dialog listing every ISO country by its display name.
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Arrays;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    private static String nameOf(String code) {
        return new Locale("", code).getDisplayCountry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("title"));
        final String[] codes = Locale.getISOCountries();
        Arrays.sort(codes, (a, b) -> nameOf(a).compareTo(nameOf(b)));
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = nameOf(codes[i]);
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCountry(codes[position]);
            }
        });
        return list;
    }

    /**
     * Hands the country with this ISO code (e.g. "CN") to the listener, as a click on its row does.
     */
    public void selectCountry(String code) {
        if (listener != null) {
            // The flag resource id is always 0 in this stub, whereas the library's picker passes
            // the picked country's flag drawable.
            listener.onSelectCountry(nameOf(code), code,
                    "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(code), 0);
        }
    }
}

// Stand-in for the country picker's CountryPickerListener: told which country was picked.
package com.mukesh.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}

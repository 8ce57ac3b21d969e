/*
 * Holds one phone-number country or region: the name shown in lists and the numeric dialling code;
 * the id is stored but has no getter.
 */
package com.obratix.android.model;

/**
 * 手机号的国家/地区：id、名称、区号（country_id）
 */
public class CountryInfo {
    private int id;
    private String name;
    private int countryCode;

    public CountryInfo(int id, String name, int countryCode) {
        this.id = id;
        this.name = name;
        this.countryCode = countryCode;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return name;
    }
}

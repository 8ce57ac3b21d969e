/*
 * Builds, once at class load, a fixed shared list of CountryInfo entries that other code reads
 * through the public static field countries.
 */
package com.obratix.android.utils;

import com.obratix.android.model.CountryInfo;

import java.util.ArrayList;
import java.util.List;

public class CountryCodes {

    /**
     * Raw-typed list filled only by the static initializer below. Insertion order is the order
     * readers see. It is public and mutable, so a change made by any caller is seen by all others.
     */
    public static List countries = new ArrayList();
    public static int countryIndex = 0;

    static {
        // The first constructor argument is not the list position: the hongKong entry uses 5 yet
        // sits second, and the ids skip 17. The third argument repeats (1 for both usa and
        // canada), so lookups must not assume either value is unique or positional.
        CountryInfo mainland = new CountryInfo(1, "\u4e2d\u56fd\u5927\u9646", 86);
        CountryInfo hongKong = new CountryInfo(5, "\u9999\u6e2f\u7279\u522b\u884c\u653f\u533a", 852);
        CountryInfo macao = new CountryInfo(2, "\u6fb3\u95e8\u7279\u522b\u884c\u653f\u533a", 853);
        CountryInfo taiwan = new CountryInfo(3, "\u53f0\u6e7e\u5730\u533a", 886);
        CountryInfo usa = new CountryInfo(4, "\u7f8e\u56fd", 1);
        CountryInfo belgium = new CountryInfo(6, "\u6bd4\u5229\u65f6", 32);
        CountryInfo australia = new CountryInfo(7, "\u6fb3\u5927\u5229\u4e9a", 61);
        CountryInfo france = new CountryInfo(8, "\u6cd5\u56fd", 33);
        CountryInfo canada = new CountryInfo(9, "\u52a0\u62ff\u5927", 1);
        CountryInfo japan = new CountryInfo(10, "\u65e5\u672c", 81);
        CountryInfo singapore = new CountryInfo(11, "\u65b0\u52a0\u5761", 65);
        CountryInfo korea = new CountryInfo(12, "\u97e9\u56fd", 82);
        CountryInfo malaysia = new CountryInfo(13, "\u9a6c\u6765\u897f\u4e9a", 60);
        CountryInfo uk = new CountryInfo(14, "\u82f1\u56fd", 44);
        CountryInfo italy = new CountryInfo(15, "\u610f\u5927\u5229", 39);
        CountryInfo germany = new CountryInfo(16, "\u5fb7\u56fd", 49);
        CountryInfo russia = new CountryInfo(18, "\u4fc4\u7f57\u65af", 7);
        CountryInfo newzealand = new CountryInfo(19, "\u65b0\u897f\u5170", 64);

        // Eighteen entries are added in this fixed order. The mainland entry ends up at index 0,
        // which is also the starting value of countryIndex.
        countries.add(mainland);
        countries.add(hongKong);
        countries.add(macao);
        countries.add(taiwan);
        countries.add(usa);
        countries.add(belgium);
        countries.add(australia);
        countries.add(france);
        countries.add(canada);
        countries.add(japan);
        countries.add(singapore);
        countries.add(korea);
        countries.add(malaysia);
        countries.add(uk);
        countries.add(italy);
        countries.add(germany);
        countries.add(russia);
        countries.add(newzealand);
    }
}

package com.obratix.android.utils;

import com.obratix.android.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class CountryCodes {

    public static List countries = new ArrayList();
    public static int countryIndex = 0;

    static {
        AccountInfo mainland = new AccountInfo(1, "\u4e2d\u56fd\u5927\u9646", 86);
        AccountInfo hongKong = new AccountInfo(5, "\u9999\u6e2f\u7279\u522b\u884c\u653f\u533a", 852);
        AccountInfo macao = new AccountInfo(2, "\u6fb3\u95e8\u7279\u522b\u884c\u653f\u533a", 853);
        AccountInfo taiwan = new AccountInfo(3, "\u53f0\u6e7e\u5730\u533a", 886);
        AccountInfo usa = new AccountInfo(4, "\u7f8e\u56fd", 1);
        AccountInfo belgium = new AccountInfo(6, "\u6bd4\u5229\u65f6", 32);
        AccountInfo australia = new AccountInfo(7, "\u6fb3\u5927\u5229\u4e9a", 61);
        AccountInfo france = new AccountInfo(8, "\u6cd5\u56fd", 33);
        AccountInfo canada = new AccountInfo(9, "\u52a0\u62ff\u5927", 1);
        AccountInfo japan = new AccountInfo(10, "\u65e5\u672c", 81);
        AccountInfo singapore = new AccountInfo(11, "\u65b0\u52a0\u5761", 65);
        AccountInfo korea = new AccountInfo(12, "\u97e9\u56fd", 82);
        AccountInfo malaysia = new AccountInfo(13, "\u9a6c\u6765\u897f\u4e9a", 60);
        AccountInfo uk = new AccountInfo(14, "\u82f1\u56fd", 44);
        AccountInfo italy = new AccountInfo(15, "\u610f\u5927\u5229", 39);
        AccountInfo germany = new AccountInfo(16, "\u5fb7\u56fd", 49);
        AccountInfo russia = new AccountInfo(18, "\u4fc4\u7f57\u65af", 7);
        AccountInfo newzealand = new AccountInfo(19, "\u65b0\u897f\u5170", 64);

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

package com.obratix.android.dc.buvid.file;

// The stored buvid (curBuvid) and the one it replaced (oldBuvid); kept by dc.buvid.BuvidPrefs.
public class BuvidRecord {
    public String curBuvid;
    public String oldBuvid;
}

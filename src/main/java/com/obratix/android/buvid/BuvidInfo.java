package com.obratix.android.buvid;

// The buvid pair of a public environment file: buvid2 is the current one, buvid the one before it.
public class BuvidInfo {
  public String buvid;
  public String buvid2;
}

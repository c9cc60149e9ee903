/*
 * Holds one promoted entry's id, package namespace and draw weight, and asks the package manager
 * whether that package is on the device.
 */
package com.ads;

import android.content.Context;
import android.content.pm.PackageManager;

public class Interstitial {

  public String id;
  public String namespace;
  public int weight;
  
  public Interstitial(String id, String namespace, int weight) {
    this.id = id;
    this.namespace = namespace;
    this.weight = weight;
  }
  
  public boolean isInstalled(Context ctx) {
    PackageManager pm = ctx.getPackageManager();
    boolean installed = false;
    try {
      pm.getPackageInfo(namespace, PackageManager.GET_ACTIVITIES);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }
  
}

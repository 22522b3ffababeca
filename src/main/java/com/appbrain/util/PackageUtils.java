package com.appbrain.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.appbrain.banner.SdkState;

import java.util.List;

/**
 * Looks up the apps installed on the device.
 */
public final class PackageUtils {
  private PackageUtils() {
  }

  private static PackageManager packageManager() {
    return SdkState.getInstance().getContext().getPackageManager();
  }

  /**
   * Returns the installed packages, or null when the query fails.
   */
  @Nullable
  public static List<PackageInfo> getInstalledPackages() {
    // Any RuntimeException from the package manager becomes null, so callers must tell a failed
    // query from an empty list.
    try {
      return packageManager().getInstalledPackages(0);
    } catch (RuntimeException e) {
      return null;
    }
  }

  public static boolean isInstalled(String packageName) {
    // True only when the package manager finds the name, since getInstallTime answers null for an
    // unknown package.
    return getInstallTime(packageName) != null;
  }

  /**
   * Returns when the package was first installed, or null when it is not installed.
   */
  @Nullable
  public static Long getInstallTime(String packageName) {
    try {
      // Only NameNotFoundException is caught here; other runtime exceptions reach the caller,
      // unlike in getInstalledPackages.
      return packageManager().getPackageInfo(packageName, 0).firstInstallTime;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}

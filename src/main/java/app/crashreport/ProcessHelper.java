/*
 * Builds ProcessInfo records for crash reports. getRunningProcesses asks ActivityManager for
 * running processes, keeps those with this app's uid and marks as default the one named like the
 * application's processName. getCurrentProcessInfo searches that list for the current pid and,
 * when it is absent, builds a record from the platform's own process-name API instead.
 */
package app.crashreport;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import checks.Checks;
import collections.CollectionHelpers;

import report.CrashReport.SessionInfo.EventInfo.AppInfo.ProcessInfo;

public final class ProcessHelper {

  public static final ProcessHelper INSTANCE = new ProcessHelper();

  private ProcessHelper() {
  }

  /**
   * The API level chooses the source: above 33 Process.myProcessName, from 28 to 33
   * Application.getProcessName with null mapped to the empty string, and below 28 always the empty
   * string.
   */
  private final String getProcessName() {
    if (Build.VERSION.SDK_INT > 33) {
      String myProcessName = Process.myProcessName();
      return myProcessName;
    }
    if (Build.VERSION.SDK_INT < 28) {
      return "";
    }
    String processName = Application.getProcessName();
    return processName == null ? "" : processName;
  }

  /**
   * Shorthand for buildProcessInfo with isDefaultProcess false.
   */
  public final ProcessInfo createProcessInfo(String processName, int pid, int importance) {
    return buildProcessInfo(processName, pid, importance, false);
  }

  public final ProcessInfo buildProcessInfo(
          String processName,
          int pid,
          int importance,
          boolean isDefaultProcess
  ) {
    return ProcessInfo.builder().setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build();
  }

  public final List getRunningProcesses(Context context) {
    int uid = context.getApplicationInfo().uid;
    String processName = context.getApplicationInfo().processName;
    // A missing service, or one that is not an ActivityManager, leaves processes null, which
    // becomes an empty list and so an empty result.
    Object systemService = context.getSystemService("activity");
    List<RunningAppProcessInfo> processes = null;
    ActivityManager activityManager =
            systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
    if (activityManager != null) {
      processes = activityManager.getRunningAppProcesses();
    }

    Iterable iterable =
            CollectionHelpers.filterNotNull(processes == null ? CollectionHelpers.emptyList() : processes);
    Collection collection = new ArrayList();
    for (Object element : iterable) {
      // Other apps' processes are dropped; only entries sharing this application's uid remain.
      if (((RunningAppProcessInfo) element).uid == uid) {
        collection.add(element);
      }
    }

    iterable = (Iterable) collection;
    collection = new ArrayList(CollectionHelpers.sizeOrDefault((Iterable) iterable, 10));
    for (Object item : iterable) {
      RunningAppProcessInfo runningProcess = (RunningAppProcessInfo) item;
      // The default flag is set by comparing each process name with the application's manifest
      // processName through Checks.areEqual, so the main process gets true and secondary processes
      // like ":remote" ones get false.
      collection.add(
              ProcessInfo.builder()
                      .setProcessName(runningProcess.processName)
                      .setPid(runningProcess.pid)
                      .setImportance(runningProcess.importance)
                      .setDefaultProcess(Checks.areEqual(runningProcess.processName, processName))
                      .build()
      );
    }

    return (List) collection;
  }

  public final ProcessInfo getCurrentProcessInfo(Context context) {
    int pid = Process.myPid();
    // Linear search that stops at the first record whose pid equals this process's pid; obj stays
    // null when none matches.
    Iterator iterator = getRunningProcesses(context).iterator();
    Object obj;
    while (true) {
      if (!iterator.hasNext()) {
        obj = null;
        break;
      }
      obj = iterator.next();
      if (((ProcessInfo) obj).getPid() == pid) {
        break;
      }
    }

    ProcessInfo processInfo = (ProcessInfo) obj;
    if (processInfo != null) {
      return processInfo;
    }
    String processName = getProcessName();
    // Fallback when this pid is not listed, for example when the service returned nothing:
    // importance is 0 and the default flag is false even for the main process.
    return buildProcessInfo(processName, pid, 0, false);
  }

}

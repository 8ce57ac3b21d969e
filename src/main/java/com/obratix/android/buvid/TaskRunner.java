package com.obratix.android.buvid;

public class TaskRunner {

  // Buvid.getBuvid reads the task's result straight after this call, so the task runs before it returns.
  public static void execute(int type, Runnable task) {
    task.run();
  }
}

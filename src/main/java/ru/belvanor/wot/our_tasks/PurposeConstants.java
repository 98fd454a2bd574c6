/*
 * Integer codes for where or how a task is carried out, compared against the purpose field of
 * TaskInfo.
 */
package ru.belvanor.wot.our_tasks;

public class PurposeConstants {
    public static final int TASK_FOR_ANDROID = 0;
    public static final int TASK_FOR_PC = 1;
    public static final int VIDEO_TASK = 2;
    public static final int REWARDED_VIDEO_TASK = 3;
    public static final int AD_IN_TASK = 4;
    public static final int TASK_IN_ANDROID_BROWSER = 5;
}

/*
 * Plain data holder for one task: name, numeric reward, condition text, icon string and a purpose
 * code from PurposeConstants.
 */
package ru.belvanor.wot.our_tasks;

public class TaskInfo {
    public String name;
    public int reward;
    public String condition;
    public String icon;
    public int purpose;
    public int ID;

    /**
     * The constructor takes ID second, unlike the field order.
     */
    public TaskInfo(String name, int ID, int reward, String condition, String icon, int purpose) {
        this.name = name;
        this.reward = reward;
        this.condition = condition;
        this.icon = icon;
        this.purpose = purpose;
        this.ID = ID;
    }
}

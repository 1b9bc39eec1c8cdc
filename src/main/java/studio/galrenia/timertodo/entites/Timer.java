/*
 * Bean for one timer entry: a string id, content text, a start time, and int fields for
 * loop-by-day, type, active state, about-time and priority. The flag-like fields are ints rather
 * than booleans, so any int is accepted and nothing here limits them to 0 and 1. Every int field
 * defaults to 0 until set.
 */
package studio.galrenia.timertodo.entites;

import java.util.Date;

public class Timer {

    private String TimerID;
    private String Content;
    /**
     * Stored by reference, so later edits to the passed Date change this timer's start time.
     */
    private Date StartTime;
    private int IsLoopByDay;
    private int Type;
    private int IsActive;
    private int AboutTime;
    private int Priority;

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int priority) {
        Priority = priority;
    }

    public int getAboutTime() {
        return AboutTime;
    }

    public void setAboutTime(int aboutTime) {
        AboutTime = aboutTime;
    }

    public int getIsActive() {
        return IsActive;
    }

    public void setIsActive(int isActive) {
        IsActive = isActive;
    }

    public String getTimerID() {
        return TimerID;
    }

    public void setTimerID(String timerID) {
        TimerID = timerID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getIsLoopByDay() {
        return IsLoopByDay;
    }

    public void setIsLoopByDay(int isLoopByDay) {
        IsLoopByDay = isLoopByDay;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public Date getStartTime() {
        return StartTime;
    }

    public void setStartTime(Date startTime) {
        StartTime = startTime;
    }
}

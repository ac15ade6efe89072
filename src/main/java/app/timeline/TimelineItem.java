/*
 * Mutable holder for one timeline entry: its time value, date label, day, entry type, position and
 * text color, plus its current and starting x/y coordinates. It has no logic beyond getters and
 * setters.
 */
package app.timeline;

public class TimelineItem {

    /**
     * Values for the type field. A new item has type 0, which equals TYPE_TITLE, so it counts as a
     * title until setType is called; TYPE_NONE is -1.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_NONE = -1;

    private long time;
    private String date;
    /**
     * x and y are public and also have accessors; both ways change the same field.
     */
    public float x;
    public float y;
    private float startX, startY;
    private int day;
    private int type;
    private int position;
    private int textColor;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}

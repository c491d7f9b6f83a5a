/*
 * A mutable holder of one day's values: a long date, integer codes for period start and end,
 * symptoms, flow, mood, sex, pill, mucus and ovulation, doubles for temperature and weight, and a
 * text note. Each field has a plain getter and setter with no checks, so any value is stored
 * exactly as given.
 */
package application.WomanCalendarLite.support.model;

/**
 * One row of Base's table: a day's date and its parameters.
 */
public class DataUnit {
    private long date;
    private int startPeriod;
    private int endPeriod;
    /**
     * Temperature and weight start at 0.0, like every numeric field here starts at zero. A day
     * that was never given a value therefore reads the same as one that was given zero.
     */
    private double temperature;
    private int symptoms;
    private int flow;
    private double weight;
    private int mood;
    private int sex;
    private int pill;
    private int mucus;
    private int ovulation;
    /**
     * The note stays null until setNote is called, unlike the numeric fields, which read as zero.
     */
    private String note;

    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public int getStartPeriod() { return startPeriod; }
    public void setStartPeriod(int startPeriod) { this.startPeriod = startPeriod; }
    public int getEndPeriod() { return endPeriod; }
    public void setEndPeriod(int endPeriod) { this.endPeriod = endPeriod; }
    public double getTemperature() { return temperature; }
    public void setTemperature(double temperature) { this.temperature = temperature; }
    public int getSymptoms() { return symptoms; }
    public void setSymptoms(int symptoms) { this.symptoms = symptoms; }
    public int getFlow() { return flow; }
    public void setFlow(int flow) { this.flow = flow; }
    public double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
    public int getMood() { return mood; }
    public void setMood(int mood) { this.mood = mood; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public int getPill() { return pill; }
    public void setPill(int pill) { this.pill = pill; }
    public int getMucus() { return mucus; }
    public void setMucus(int mucus) { this.mucus = mucus; }
    public int getOvulation() { return ovulation; }
    public void setOvulation(int ovulation) { this.ovulation = ovulation; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
}

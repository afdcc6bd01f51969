package com.jalnoria.eber.driver.models.datamodels;

import java.util.Date;
import java.util.List;

/**
 * Seven values, one a day of the week (a total or a date label); listWeekDate holds the
 * start and end of a week picked on the screen.
 */
public class WeekData {

    private String date1;
    private String date2;
    private String date3;
    private String date4;
    private String date5;
    private String date6;
    private String date7;
    private transient List<Date> listWeekDate;

    public String getDate1() { return date1; }
    public String getDate2() { return date2; }
    public String getDate3() { return date3; }
    public String getDate4() { return date4; }
    public String getDate5() { return date5; }
    public String getDate6() { return date6; }
    public String getDate7() { return date7; }
    public List<Date> getListWeekDate() { return listWeekDate; }
    public void setListWeekDate(List<Date> listWeekDate) { this.listWeekDate = listWeekDate; }
}

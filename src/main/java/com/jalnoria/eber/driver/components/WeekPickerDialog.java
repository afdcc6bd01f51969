package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import com.jalnoria.eber.driver.models.datamodels.WeekData;
import com.jigo.driver.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the weeks of a year up to the current one, newest first, and reports the one tapped as a
 * WeekData whose getListWeekDate() is [first day, last day]. A week starts on the calendar's first
 * day of the week at midnight and ends six days later, as DateHelper's current week does. Close
 * dismisses and then calls back; Back cancels.
 */
public abstract class WeekPickerDialog extends AppCompatDialog {

    public WeekPickerDialog(Context context, int year) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_week_picker);
        final List<WeekData> weeks = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        SimpleDateFormat labelFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Date now = new Date();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, Calendar.JANUARY, 1);
        day.add(Calendar.DAY_OF_MONTH,
                -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        while (day.get(Calendar.YEAR) <= year && !day.getTime().after(now)) {
            Date start = day.getTime();
            day.add(Calendar.DAY_OF_MONTH, 6);
            Date end = day.getTime();
            day.add(Calendar.DAY_OF_MONTH, 1);
            WeekData week = new WeekData();
            week.setListWeekDate(new ArrayList<>(Arrays.asList(start, end)));
            weeks.add(0, week);
            labels.add(0, labelFormat.format(start) + " - " + labelFormat.format(end));
        }
        ListView list = findViewById(R.id.lvWeeks);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, row, position, id) -> onWeekSelected(weeks.get(position)));
        findViewById(R.id.btnDialogClose).setOnClickListener(v -> {
            dismiss();
            onClose();
        });
    }

    public abstract void onWeekSelected(WeekData weekData);

    public abstract void onClose();
}

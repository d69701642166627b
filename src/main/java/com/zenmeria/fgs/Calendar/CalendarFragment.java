/*
 * Calendar tab that fetches one month of events from the calendar API and shows them in a month or
 * week grid with a list below. loadMonth requests the shown year and month. setEvents stores the
 * reply per day and as a deduplicated month list. markDays turns each day's events into a coloured
 * mark on both grids, and showEvents fills the list for the tapped day or the whole month. year,
 * month and selected are the shared state; the month buttons and grid taps change them, then
 * redraw and reload.
 */
package com.zenmeria.fgs.Calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.Calendar.View.BaseView;
import com.zenmeria.fgs.Calendar.View.Calendar;
import com.zenmeria.fgs.Calendar.View.IndexMonthView;
import com.zenmeria.fgs.Calendar.View.IndexWeekView;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.base.BaseLazyFragment;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.CalendarListBean;
import com.zenmeria.fgs.server.model.NewCalendarListBean;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.web.CommonWebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Calendar tab: a month grid (or the week of the selected day) where days with events are
 * marked, one colour per kind and both when a day has both ("Types"); below, the month's events,
 * or the tapped day's. Tapping an event opens its page.
 */
public class CalendarFragment extends BaseLazyFragment {

    /**
     * Action type counted as a course when marking days; every other value counts as the second
     * kind.
     */
    private static final int ACTION_TYPE_COURSE = 2;

    private PreferenceManager pm;
    private IndexMonthView monthView;
    private IndexWeekView weekView;
    private FrameLayout container;
    private TextView monthText;
    private TextView modeText;
    private TextView emptyView;
    private CalendarListAdapter adapter;
    private boolean isWeekMode;
    /**
     * year and month (1 to 12) are the month shown, starting at today's in onCreate.
     */
    private int year;
    private int month;
    /**
     * Null while no day is tapped; every month change clears it.
     */
    private Calendar selected;
    /**
     * Keyed by the date string as the server sends it. markDays needs it to split into three
     * numbers on '-'. showEvents finds it only if it is written year-month-day with zero padding.
     */
    private final Map<String, List<CalendarListBean>> dayEvents = new HashMap<>();
    /**
     * Each event once, ordered by action type.
     */
    private final List<CalendarListBean> monthEvents = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        // java.util.Calendar counts months from 0, hence the +1.
        month = today.get(java.util.Calendar.MONTH) + 1;
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_fragment, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.toolbar_title)).setText(R.string.calendar);
        container = view.findViewById(R.id.calendarContainer);
        monthText = view.findViewById(R.id.calendarMonth);
        modeText = view.findViewById(R.id.calendarMode);
        emptyView = view.findViewById(R.id.calendarEmpty);
        monthView = new IndexMonthView(mContext);
        weekView = new IndexWeekView(mContext);
        // One listener for both grids, so a tap in either selects the same day in the other and
        // refreshes the list.
        BaseView.OnCalendarSelectListener selectListener = new BaseView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar) {
                selected = calendar;
                monthView.setSelectedCalendar(calendar);
                weekView.setSelectedCalendar(calendar);
                showEvents();
            }
        };
        monthView.setOnCalendarSelectListener(selectListener);
        weekView.setOnCalendarSelectListener(selectListener);
        container.addView(monthView);

        RecyclerView list = view.findViewById(R.id.calendarList);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CalendarListAdapter(mContext, new ArrayList<CalendarListBean>());
        adapter.setItemClickListener(new CalendarListAdapter.ItemClickListener() {
            @Override
            public void OnItemClickListener(CalendarListBean bean) {
                // Tapping an event that has no web URL does nothing.
                if (bean.getWebUrl() == null || bean.getWebUrl().isEmpty()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtra(CommonWebActivity.WEB_TYPE, CommonWebActivity.WEB_TYPE_CALENDAR);
                intent.putExtra("web_title", bean.getTitle());
                intent.putExtra(CommonWebActivity.WEB_URL, bean.getWebUrl());
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);

        view.findViewById(R.id.calendarPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        view.findViewById(R.id.calendarNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWeekMode = !isWeekMode;
                // Only one grid sits in the container at a time; modeText then names the mode a
                // tap would switch to.
                container.removeAllViews();
                container.addView(isWeekMode ? weekView : monthView);
                modeText.setText(isWeekMode ? R.string.calendar_month_mode : R.string.calendar_week);
                showGrid();
            }
        });
        // Lays out the grid before any data arrives; while dayEvents is empty, no day is marked.
        showGrid();
    }

    @Override
    protected void initData() {
        loadMonth();
    }

    /**
     * Back on the tab: the month shown is loaded again.
     */
    @Override
    public void onSelected() {
        // The host may call this before the view exists, so the reload waits for it.
        if (isAdded() && getView() != null) {
            loadMonth();
        }
    }

    private void changeMonth(int step) {
        // Wraps across years: stepping back from month 1 gives month 12 of the year before, and
        // stepping forward from 12 gives month 1 of the next.
        month += step;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        // Dropping the selection makes the week fall back to the 1st and lets the list show the
        // whole month once the reply arrives.
        selected = null;
        monthView.setSelectedCalendar(null);
        weekView.setSelectedCalendar(null);
        showGrid();
        loadMonth();
    }

    /**
     * Lays out the grids for the month shown; the week is the selected day's, or the first's.
     */
    private void showGrid() {
        monthText.setText(getString(R.string.calendar_month, year, month));
        monthView.setup(year, month);
        // Only the month is compared, so a tapped day from a neighbouring month's cells gives the
        // week of the 1st.
        weekView.setup(year, month, selected != null && selected.getMonth() == month ? selected.getDay() : 1);
        // Marks are applied again because setup refills the cells with new, unmarked day objects.
        markDays();
    }

    private void loadMonth() {
        // Copied into finals so the reply can be checked against the month shown when it arrives.
        final int loadYear = year;
        final int loadMonth = month;
        // An empty login id is sent as no user id.
        Long userId = pm.getLoginUserId().isEmpty() ? null : Long.valueOf(pm.getLoginUserId());
        // Four-digit year followed by two-digit month, so March ends in 03.
        String date = String.format(Locale.US, "%04d%02d", loadYear, loadMonth);
        ServiceFactory.getInstance().getCalendarApi().getCalendarList(date, userId, pm.getLoginSession(), pm.getLang())
                .enqueue(new SessionCallback<Result<List<NewCalendarListBean>>>(getActivity()) {
                    @Override
                    public void onSessionResponse(Call<Result<List<NewCalendarListBean>>> call, Response<Result<List<NewCalendarListBean>>> response) {
                        // A reply for a month no longer shown is dropped.
                        if (!isAdded() || loadYear != year || loadMonth != month) {
                            return;
                        }
                        Result<List<NewCalendarListBean>> result = response.body();
                        // A reply with no body is ignored without a message.
                        if (result == null) {
                            return;
                        }
                        // Error code 0 with a non-null result counts as success; anything else
                        // shows the generic error toast.
                        if (result.getErrorCode() == 0 && result.getResult() != null) {
                            setEvents(result.getResult());
                        } else {
                            Utils.Toast(getString(R.string.normal_error), getActivity());
                        }
                    }

                    @Override
                    public void onSessionFailure(Call<Result<List<NewCalendarListBean>>> call, Throwable t) {
                        t.printStackTrace();
                        // getString needs the fragment attached, hence the check; the stack trace
                        // is printed either way.
                        if (isAdded()) {
                            Utils.Toast(getString(R.string.normal_error), getActivity());
                        }
                    }
                });
    }

    /**
     * Keeps each day's events, and each event once for the month list, grouped by kind.
     */
    private void setEvents(List<NewCalendarListBean> days) {
        dayEvents.clear();
        monthEvents.clear();
        // Keys already taken into the month list. An event listed under several days has the same
        // start, end and title on each, so it is added only once.
        List<String> seen = new ArrayList<>();
        for (NewCalendarListBean day : days) {
            if (day.getDate() == null || day.getCalendarList() == null) {
                continue;
            }
            // A date that occurs twice keeps the later list.
            dayEvents.put(day.getDate(), day.getCalendarList());
            for (CalendarListBean event : day.getCalendarList()) {
                String key = event.getStartDate() + "|" + event.getEndDate() + "|" + event.getTitle();
                if (!seen.contains(key)) {
                    seen.add(key);
                    monthEvents.add(event);
                }
            }
        }
        // Ascending by action type; Collections.sort is stable, so events of one kind keep the
        // server's order.
        Collections.sort(monthEvents, new Comparator<CalendarListBean>() {
            @Override
            public int compare(CalendarListBean a, CalendarListBean b) {
                return a.getActionType() - b.getActionType();
            }
        });
        markDays();
        showEvents();
    }

    private void markDays() {
        List<Calendar> schemes = new ArrayList<>();
        for (Map.Entry<String, List<CalendarListBean>> entry : dayEvents.entrySet()) {
            String[] parts = entry.getKey().split("-");
            // Dates that do not split into three parts stay unmarked.
            if (parts.length != 3) {
                continue;
            }
            boolean course = false;
            boolean other = false;
            for (CalendarListBean event : entry.getValue()) {
                if (event.getActionType() == ACTION_TYPE_COURSE) {
                    course = true;
                } else {
                    other = true;
                }
            }
            Calendar scheme = new Calendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            // A day with types 2 and 5 becomes "Types" with the course colour, and one with only
            // type 3 gives "1" with the other colour. A day whose list is empty also gets "1",
            // because neither flag is set.
            scheme.setScheme(course && other ? "Types" : String.valueOf(course ? ACTION_TYPE_COURSE : 1));
            scheme.setSchemeColor(ContextCompat.getColor(mContext, course ? R.color.calendar_type1 : R.color.calendar_type2));
            schemes.add(scheme);
        }
        // Both grids get the same list, and each marks only the cells it shows.
        monthView.setSchemes(schemes);
        weekView.setSchemes(schemes);
    }

    /**
     * The tapped day's events, or the whole month's while no day is tapped.
     */
    private void showEvents() {
        List<CalendarListBean> events = monthEvents;
        if (selected != null) {
            // Built as the zero-padded year-month-day form, so day 5 of month 3 ends in -03-05 and
            // must match the server's keys exactly.
            String key = String.format(Locale.US, "%04d-%02d-%02d", selected.getYear(), selected.getMonth(), selected.getDay());
            // A day with no entry shows an empty list.
            events = dayEvents.containsKey(key) ? dayEvents.get(key) : new ArrayList<CalendarListBean>();
        }
        // Passes a copy, so clearing monthEvents later in setEvents does not alter the list handed
        // over.
        adapter.setCalendarDayList(new ArrayList<>(events));
        emptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

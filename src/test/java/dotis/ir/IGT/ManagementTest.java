/*
 * Drives the management screens under Robolectric, signing in first and then building each
 * activity from the intent the previous screen started. Each hop (menu tile, order row, order
 * line) is checked both by its intent extras and by the rows the next screen lists. The helpers
 * work together: menuWith1397 loads the accounting years and picks 1397, open clicks a tile and
 * takes the intent it started, and pickDate works through the date dialog's three number pickers.
 * Two tests point the app at an address where requests fail, and two force a layout pass to catch
 * views still bound to a cleared list.
 */
package dotis.ir.IGT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dotis.ir.IGT.activity.management.CategoryManagementActivity;
import dotis.ir.IGT.activity.management.DetailPrActivity;
import dotis.ir.IGT.activity.management.ProcessingPrActivity;
import dotis.ir.IGT.activity.management.ProcessingSubListActivity;
import dotis.ir.IGT.activity.management.ReportPrActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The management menu (accounting years, tiles), the production and ready lists, the report
 * with a product and a Persian date range, an order's lines and a line's production stages.
 */
public class ManagementTest extends AppTestBase {

    @Test
    public void tilesAreRefusedUntilTheYearsLoad() throws Exception {
        Activity confirm = signIn();
        while (started(confirm) != null) {
            // the home screen and the SMS permission request that signing in started
        }
        // Port 1 on the local host, where nothing answers, so loading the accounting years fails
        // and no year is ever chosen.
        pointAt("http://127.0.0.1:1");
        CategoryManagementActivity menu = Robolectric.buildActivity(CategoryManagementActivity.class).setup().get();
        // The tile is clicked only after the spinner is shown, once the failed load has ended.
        waitFor(() -> menu.findViewById(R.id.spinner_nav).getVisibility() == View.VISIBLE);
        tile(menu, R.string.Production).performClick();
        // With no year chosen the tile starts no screen, and the menu shows the selectAccYear text
        // instead.
        assertNull(started(menu));
        waitFor(() -> hasText(menu.getWindow().getDecorView(), menu.getString(R.string.selectAccYear)));
    }

    @Test
    public void productionAndReadyListsLeadToOrderLinesAndStages() throws Exception {
        // Only the sign-in is needed here; the intent it started is taken and dropped.
        started(signIn());
        CategoryManagementActivity menu = menuWith1397();
        Intent production = open(menu, R.string.Production);
        Bundle extra = production.getBundleExtra("extra");
        // The Production tile passes id 1, the chosen year as key and a two-entry list.
        assertEquals(1, extra.getInt("id"));
        assertEquals("1397", extra.getString("key"));
        assertEquals(2, ((ArrayList<?>) extra.getSerializable("list")).size());
        ProcessingPrActivity processing = Robolectric.buildActivity(ProcessingPrActivity.class, production).setup().get();
        RecyclerView orders = list(processing);
        // Finding both 97003 and 97002 first proves both orders are listed before the count is
        // checked.
        rowWithText(orders, "97003");
        View order = rowWithText(orders, "97002");
        assertEquals(2, orders.getAdapter().getItemCount());

        order.performClick();
        Intent detail = started(processing);
        assertEquals(DetailPrActivity.class.getName(), detail.getComponent().getClassName());
        // Order 97002 carries its id 2 and its name on to the lines screen.
        assertEquals(2, detail.getIntExtra("id", 0));
        assertEquals("Shower screens", detail.getStringExtra("factorName"));
        DetailPrActivity detailPr = Robolectric.buildActivity(DetailPrActivity.class, detail).setup().get();
        RecyclerView lines = list(detailPr);
        View line = rowWithText(lines, "Tempered 10mm");
        // The line's row shows its figures joined as 2000 * 900 - 5.
        assertTrue(hasText(line, "2000 * 900 - 5"));

        line.performClick();
        Intent stages = started(detailPr);
        assertEquals(ProcessingSubListActivity.class.getName(), stages.getComponent().getClassName());
        RecyclerView gates = list(Robolectric.buildActivity(ProcessingSubListActivity.class, stages).setup().get());
        // Of the line's three stages, the Grinding row also shows 60.
        assertTrue(hasText(rowWithText(gates, "Grinding"), "60"));
        assertEquals(3, gates.getAdapter().getItemCount());

        // The Delivery tile opens the same list screen, here holding only the ready order 97001.
        RecyclerView ready = list(Robolectric.buildActivity(ProcessingPrActivity.class, open(menu, R.string.Delivery)).setup().get());
        rowWithText(ready, "97001");
        assertEquals(1, ready.getAdapter().getItemCount());
    }

    @Test
    public void reportFiltersOrdersByProductAndPersianDateRange() throws Exception {
        started(signIn());
        Intent intent = open(menuWith1397(), R.string.Report);
        assertEquals(ReportPrActivity.class.getName(), intent.getComponent().getClassName());
        ReportPrActivity report = Robolectric.buildActivity(ReportPrActivity.class, intent).setup().get();
        RecyclerView orders = list(report);
        // The year's products load and the whole year is searched at once.
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 3);
        // The from-date starts on the chosen year's first day with an unpadded day (1397/01/1),
        // while picked dates come back padded (1397/01/10).
        assertEquals("1397/01/1", ((TextView) report.findViewById(R.id.txt_FromDate)).getText().toString());

        Spinner products = report.findViewById(R.id.sp_type);
        // The product is chosen by its shown label; if two labels matched, the last one would stay
        // selected.
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            if ("Clear 6mm".equals(products.getAdapter().getItem(i).toString())) {
                products.setSelection(i);
            }
        }
        // Months are counted from 1 here, as the dialog's month picker shows them.
        pickDate(report, R.id.txt_FromDate, 1397, 1, 10);
        pickDate(report, R.id.txt_toDate, 1397, 3, 30);
        assertEquals("1397/01/10", ((TextView) report.findViewById(R.id.txt_FromDate)).getText().toString());
        assertEquals("1397/03/30", ((TextView) report.findViewById(R.id.txt_toDate)).getText().toString());
        report.findViewById(R.id.btn_search).performClick();
        // Clear 6mm is in 97001 (1397/01/15) and 97003 (1397/04/03); the range keeps 97001.
        waitFor(() -> orders.getAdapter().getItemCount() == 1 && hasText(rowWithText(orders, "97001"), "97001"));
    }

    @Test
    public void aFailedRefreshLeavesNoClearedYearOnTheSpinner() throws Exception {
        started(signIn());
        CategoryManagementActivity menu = menuWith1397();
        pointAt("http://127.0.0.1:1");
        SwipeRefreshLayout refresh = menu.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no public call that fires its listener, so the listener the menu
        // set is read from the private mListener field and called directly, as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Spinner years = menu.findViewById(R.id.spinner_nav);
        // The spinner is shown again once the failed reload ends.
        waitFor(() -> years.getVisibility() == View.VISIBLE);
        // The spinner lays out again as the next frame does; a cleared year left on it would
        // index the emptied list.
        years.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        years.layout(0, 0, 480, 100);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // After the failed reload the year list stays empty, and the forced layout above must not
        // have thrown.
        assertEquals(0, years.getCount());
    }

    @Test
    public void aNewSearchLeavesNoStaleRowsToTap() throws Exception {
        started(signIn());
        ReportPrActivity report = Robolectric.buildActivity(ReportPrActivity.class, open(menuWith1397(), R.string.Report)).setup().get();
        RecyclerView orders = list(report);
        // The first result has to include 97001 before the search is started again.
        rowWithText(orders, "97001");
        report.findViewById(R.id.btn_search).performClick();
        // The list lays out again as the next frame does; a row of the old result left on it
        // would index the emptied list when tapped.
        orders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        orders.layout(0, 0, 480, 800);
        // Every row that is laid out gets tapped, so a row left from the old result would be
        // clicked; the check below expects none.
        for (int i = 0; i < orders.getChildCount(); i++) {
            orders.getChildAt(i).performClick();
        }
        assertEquals(0, orders.getChildCount());
    }

    @Test
    public void reportWithoutTheMenuLoadsYearsAndTakesThisYearsDates() throws Exception {
        started(signIn());
        // Built with no intent, so the screen has no year from the menu and has to load the years
        // itself.
        ReportPrActivity report = Robolectric.buildActivity(ReportPrActivity.class).setup().get();
        Spinner years = report.findViewById(R.id.spinner_nav);
        waitFor(() -> years.getAdapter() != null && years.getAdapter().getCount() == 2);
        // Today's Persian year: with no year chosen, the from-date starts on its first day.
        int year = new PersianCalendar().getPersianYear();
        assertEquals(year + "/01/1", ((TextView) report.findViewById(R.id.txt_FromDate)).getText().toString());
        pickDate(report, R.id.txt_toDate, year, 1, 1);
        // Picking day 1 gives the padded 01, unlike the unpadded default.
        assertEquals(year + "/01/01", ((TextView) report.findViewById(R.id.txt_toDate)).getText().toString());
    }

    /** The management menu as MainActivity opens it, with the years loaded and 1397 chosen. */
    private static CategoryManagementActivity menuWith1397() throws Exception {
        CategoryManagementActivity menu = Robolectric.buildActivity(CategoryManagementActivity.class).setup().get();
        Spinner years = menu.findViewById(R.id.spinner_nav);
        // Two entries are expected, with 1397 second; the 200 ms idle after selecting it lets the
        // selection reach the menu before any tile is clicked.
        waitFor(() -> years.getAdapter() != null && years.getAdapter().getCount() == 2);
        assertEquals("1397", years.getAdapter().getItem(1).toString());
        years.setSelection(1);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return menu;
    }

    private static View tile(CategoryManagementActivity menu, int name) throws Exception {
        // Tiles are rows of the rvCategory list, found by their label string.
        return rowWithText(menu.findViewById(R.id.rvCategory), menu.getString(name));
    }

    /** Clicks a tile and returns the screen it starts. */
    private static Intent open(CategoryManagementActivity menu, int name) throws Exception {
        tile(menu, name).performClick();
        return started(menu);
    }

    private static RecyclerView list(Activity screen) {
        // The order, line, stage and report screens all list into this id.
        return screen.findViewById(R.id.recyclerview_processing);
    }

    /** Opens the date field's picker, sets year, month (from 1) and day, and presses OK. */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        // The field's picker opens as a dialog, so the latest dialog shown is taken as this
        // field's.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        // The pickers are gathered in view order, which is year, month, day as the dialog adds
        // them.
        collect(dialog.getWindow().getDecorView(), pickers);
        pickers.get(0).setValue(year);
        pickers.get(1).setValue(month);
        pickers.get(2).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener write the field before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first walk that adds each NumberPicker found; a picker's own children are not
     * searched.
     */
    private static void collect(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }
}

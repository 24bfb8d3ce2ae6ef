/*
 * Follows a push alert of type Incentive from AlertActivity to DutyReportActivity. The test builds
 * AlertActivity with the push extras and confirms its dialog. It waits for the report intent and
 * the GetCabInfo request, then builds the report from that same intent. Finally it checks the
 * header, the three month cards and the last row of the first card's table.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The duty report: an "Incentive" push opens AlertActivity, which fetches GetCabInfo into DutyReportActivity. */
public class DutyReportActivityTest extends ServerTestBase {

    @Test
    public void theIncentivePushOpensTheMonthlyReport() throws Exception {
        // commit, unlike apply, writes the car id synchronously, before AlertActivity is built.
        app.getPreferences().edit().putString("car_id", "3001").putString("car_status", "1").commit();
        Intent push = new Intent(app, AlertActivity.class).putExtra("message", "Your incentive summary is ready")
                .putExtra("alert_type", "Incentive").putExtra("id", "77");
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, push).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        await(() -> shadowOf(alert).peekNextStartedActivity() != null
                && DutyReportActivity.class.getName().equals(shadowOf(alert).peekNextStartedActivity().getComponent().getClassName()));
        assertEquals("3001", server.lastReceived("GetCabInfo").get("Carid"));
        // Building from the intent AlertActivity started gives the report exactly the extras
        // AlertActivity passed.
        DutyReportActivity report = Robolectric.buildActivity(DutyReportActivity.class, shadowOf(alert).getNextStartedActivity()).setup().get();

        assertEquals("Registration Number: DL01AB1234", ((TextView) report.findViewById(R.id.registrationNumber)).getText().toString());
        assertEquals("Preferred Partner Incentive Report", ((TextView) report.findViewById(R.id.reportType)).getText().toString());
        RecyclerView months = report.findViewById(R.id.recycler_view);
        assertEquals(3, months.getAdapter().getItemCount());
        // A RecyclerView has no child views until it is measured and laid out. 1080 by 4000 pixels
        // leaves room for the first card's whole table.
        months.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        months.layout(0, 0, 1080, 4000);
        TableLayout table = months.getChildAt(0).findViewById(R.id.tableLayout);
        // The goal row is the table's last child. getVirtualChildAt then reads its cells in order:
        // the label, then the two numbers.
        TableRow goal = (TableRow) table.getChildAt(table.getChildCount() - 1);
        assertEquals("Completed duties", ((TextView) goal.getVirtualChildAt(0)).getText().toString());
        assertEquals("20", ((TextView) goal.getVirtualChildAt(1)).getText().toString());
        assertEquals("2", ((TextView) goal.getVirtualChildAt(2)).getText().toString());
        // After handing off to the report, AlertActivity finishes itself.
        assertTrue(alert.isFinishing());
    }
}

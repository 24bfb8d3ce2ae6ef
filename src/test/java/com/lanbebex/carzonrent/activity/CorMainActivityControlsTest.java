/*
 * Robolectric tests of the chauffeur home's own controls: the ready switch, the help chat link,
 * the language choice, pending receipts and system messages. Before each test a chauffeur is
 * logged in through LoggedInChauffeur, a customer number is stored, and CorMainActivity is opened.
 * The setup then waits until the toolbar shows the duty counts, so the home has finished its first
 * load before a control is touched. Views are read with the text helper of
 * CorMainActivityDutiesTest, which joins shown texts with '|'.
 */
package com.lanbebex.carzonrent.activity;

import static com.lanbebex.carzonrent.activity.CorMainActivityDutiesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.model.UploadReceipt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chauffeur home's own controls. */
public class CorMainActivityControlsTest extends ServerTestBase {

    private CorMainActivity home;

    @Before
    public void openHome() throws InterruptedException {
        LoggedInChauffeur.logIn(server, app);
        // The help link uses this number with everything but digits removed: "011-0000 0000"
        // becomes "01100000000" in the URL checked below.
        app.getPreferences().edit().putString("customer_number", "011-0000 0000").apply();
        home = launch(CorMainActivity.class);
        // The toolbar shows "Accepted:" only after the duty list is loaded, so this wait marks the
        // end of the first load.
        await(() -> text(home.findViewById(R.id.tool_bar)).contains("Accepted:"));
    }

    @Test
    public void readySwitchAndWhatsAppHelp() {
        ((CompoundButton) home.findViewById(R.id.readyNotReadySwitch)).setChecked(false);
        // Unchecking the switch stores not_ready as true and makes the home report itself
        // unavailable.
        assertTrue(app.getPreferences().getBoolean("not_ready", false));
        assertFalse(home.isAvailable());
        assertEquals("Not \nReady", ((TextView) home.findViewById(R.id.readyNotReadyText)).getText().toString());

        home.findViewById(R.id.watsppcontactnum).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // lets ButterKnife's click debouncing enable clicks again
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The chat opens as a plain ACTION_VIEW intent whose data is the send URL with the
        // digits-only number as phone.
        assertEquals("https://api.whatsapp.com/send?phone=01100000000", chat.getDataString());
    }

    @Test
    public void languageChoiceIsKeptAndSentToTheServer() throws InterruptedException {
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            // The language steps sit in their own method so the finally block restores the JVM
            // locale even when an assertion fails.
            chooseHindi();
        } finally {
            java.util.Locale.setDefault(before); // the app sets the JVM's default locale
        }
    }

    private void chooseHindi() throws InterruptedException {
        home.findViewById(R.id.languageButton).performClick();
        // Item 1 of the language dialog is the one stored as "hi".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> "hi".equals(app.getPreferences().getString("language", null)));
        // The server keeps the chosen language per car id, here car 3001.
        assertEquals("hi", server.store().carLanguages.get(3001));
        assertEquals("3001", server.lastReceived("UpdateLanbeBexSettings").get("CarId"));
    }

    @Test
    public void pendingReceiptsOpenTheUploadScreen() throws Exception {
        home.findViewById(R.id.pendingReceiptsButton).performClick();
        // With no stored receipts, the button only shows a toast and opens nothing.
        assertEquals("No pending receipts", ShadowToast.getTextOfLatestToast());

        UploadReceipt receipt = new UploadReceipt();
        receipt.setDutySlipNo(900101);
        receipt.setPassengerName("Priya Mehta (Sharma Travels)");
        receipt.setPickUpDate("2026-12-18T18:30:00");
        receipt.setDate(System.currentTimeMillis());
        // The receipt is saved through the app's own DAO, so the next click finds one pending
        // receipt.
        app.getUploadReceiptsDao().create(receipt);
        home.findViewById(R.id.pendingReceiptsButton).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The row joins the slip number, the passenger name cut before the opening bracket with
        // its trailing space, and the pickup date without its time.
        await(() -> text(dialog.getWindow().getDecorView()).contains("900101|Priya Mehta |2026-12-18|"));
        dialog.findViewById(R.id.dutySlipDetail).performClick();
        Intent upload = shadowOf(home).getNextStartedActivity();
        assertEquals(UploadReceiptActivity.class.getName(), upload.getComponent().getClassName());
        // The slip number reaches the upload screen as the "cor_id" string extra.
        assertEquals("900101", upload.getStringExtra("cor_id"));
    }

    @Test
    public void systemMessagesAreListedNewestFirst() {
        home.findViewById(R.id.systemNotificationButton).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SystemNotificationActivity.class.getName(), open.getComponent().getClassName());
        // The screen is launched directly; with no "gcm_message" stored it shows the empty text.
        SystemNotificationActivity messages = launch(SystemNotificationActivity.class);
        assertTrue(text(messages.getWindow().getDecorView()).contains("No notifications received yet"));

        // Messages are read from the "gcm_message" preference as a JSON array, each with an id, a
        // text and a date in milliseconds held as a string.
        app.getPreferences().edit().putString("gcm_message", "[{\"id\":1,\"message\":\"Older\",\"date\":\"1766000000000\"},"
                + "{\"id\":2,\"message\":\"Newer\",\"date\":\"1766050000000\"}]").apply();
        messages = launch(SystemNotificationActivity.class);
        String shown = text(messages.findViewById(R.id.system_notification_list));
        // "Newer" must appear before "Older"; the shown text is passed as the failure message so a
        // wrong order prints what was listed.
        assertTrue(shown, shown.indexOf("Newer") >= 0 && shown.indexOf("Newer") < shown.indexOf("Older"));
    }
}

/*
 * Tests starting an accepted duty from the home's accepted tab. Pressing Start Duty opens the
 * quality check dialog, which shows its questions as pages of a ViewAnimator and then opens the
 * camera screen for the car's photo. Accepting the photo returns to the home, which reaches the
 * pick-up fragment through delayed posts; awaitDelayed exists for that step. The tests then check
 * the duty status, the answers and photo stored on the server, the application state and the
 * running-duty preferences.
 */
package com.lanbebex.carzonrent.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.gson.Gson;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.NewImageUploadActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.fragment.QualityQuestionsFragment;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.fragment.ShowPhotoFragment;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * "Start Duty" on an accepted duty, the vehicle quality check (answers, photo), then DriverStart; a duty
 * the server lists as offline runs as one.
 */
public class StartDutyTest extends ServerTestBase {

    /**
     * Set by startDuty, or directly by a test, and read by passTheCheck to find the camera intent.
     */
    private CorMainActivity home;

    @Before
    public void signIn() {
        // Signs in chauffeur 4001 on car 3001, whose accepted duties the home lists.
        app.getPreferences().edit().putString("device_id", "DL01AB1234").putString("login_id", "70001")
                .putString("car_id", "3001").putString("car_status", "1")
                .putInt("chauffeur_id", 4001).putInt("chauffeur_status", 1).apply();
        // The photo step needs the camera permission granted in advance.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // JOB_NOT_ASSIGNED makes the home show the duty lists instead of a trip screen.
        RentMeterDBHandler.getInstance(app).updateApplicationState(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED);
    }

    /** Like await(), but lets the app's short delays (Handler.postDelayed) pass too. */
    private void awaitDelayed(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            // Each poll moves the main looper clock forward 300 ms, so delayed posts become due; a
            // plain await would leave them pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    private static View find(View root, String shown) {
        // Depth-first search that returns the first TextView in child order whose text contains
        // the string, or null if none does.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(shown)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), shown);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the home's accepted tab and presses "Start Duty" on the card of the booking. */
    private QualityQuestionsFragment startDuty(String bookingId) throws InterruptedException {
        home = launch(CorMainActivity.class);
        // The toolbar shows "Accepted:" only after the duty counts have loaded.
        await(() -> find(home.findViewById(R.id.tool_bar), "Accepted:") != null);
        // Page 0 is the accepted tab.
        home.setCurrentPage(0);
        await(() -> find(home.getWindow().getDecorView(), bookingId) != null);
        View card = find(home.getWindow().getDecorView(), bookingId);
        while (card.getId() != R.id.cv) card = (View) card.getParent();
        // The Start Duty button uses the reject id, so its label is asserted before it is clicked.
        TextView start = card.findViewById(R.id.reject);
        assertEquals(home.getString(R.string.start_duty), start.getText().toString());
        start.performClick();
        // The quality check is added through the framework fragment manager, not the support one.
        await(() -> home.getFragmentManager().findFragmentByTag(QualityQuestionsFragment.TAG) != null);
        return (QualityQuestionsFragment) home.getFragmentManager().findFragmentByTag(QualityQuestionsFragment.TAG);
    }

    /** Answers the shown question of the dialog. */
    private static void answer(QualityQuestionsFragment questions, int button) {
        ViewAnimator pages = questions.getView().findViewById(R.id.view_animator);
        // Acts only on the page currently shown, so calls must follow the order of the questions.
        pages.getCurrentView().findViewById(button).performClick();
    }

    /** Answers yes and no, takes the car's photo on the camera screen the check opens; the pick-up screen follows. */
    private NewImageUploadActivity passTheCheck(QualityQuestionsFragment questions) throws InterruptedException {
        answer(questions, R.id.txt_yes);
        answer(questions, R.id.txt_no);
        // The camera screen is opened once the last question is answered.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent photos = shadowOf(home).getNextStartedActivity();
        assertEquals(NewImageUploadActivity.class.getName(), photos.getComponent().getClassName());
        // Robolectric does not launch started activities, so the camera screen is built from the
        // queued intent.
        NewImageUploadActivity camera = Robolectric.buildActivity(NewImageUploadActivity.class, photos).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the photo shows ShowPhotoFragment, whose yes view accepts the picture and
        // finishes the camera screen.
        camera.findViewById(R.id.btn_).performClick();
        await(() -> camera.getSupportFragmentManager().findFragmentByTag(ShowPhotoFragment.TAG) != null);
        ((ShowPhotoFragment) camera.getSupportFragmentManager().findFragmentByTag(ShowPhotoFragment.TAG))
                .getView().findViewById(R.id.linear_yes).performClick();
        await(camera::isFinishing);
        awaitDelayed(() -> home.getSupportFragmentManager().findFragmentByTag("PickUpFragment") != null);
        return camera;
    }

    @Test
    public void theQualityCheckSendsAnswersAndPhotoThenTheDutyStartsAtThePickUp() throws Exception {
        QualityQuestionsFragment questions = startDuty("900101");
        assertEquals("3001", server.lastReceived("GetDetailsForCarQualityCheckNewVersion").get("Carid"));
        // Pages count only the screen's questions left after the selfie is removed.
        ViewAnimator pages = questions.getView().findViewById(R.id.view_animator);
        assertEquals(2, pages.getChildCount()); // the selfie question is left out
        NewImageUploadActivity camera = passTheCheck(questions);
        assertEquals("Photo of the car from the front", ((TextView) camera.findViewById(R.id.txt_)).getText().toString());
        Store.Duty duty = server.store().duty(900101);
        assertEquals("Started", duty.status);
        assertEquals("DriverStart", server.lastReceived("UpdateDutyStatus").get("DutyStatus"));
        Set<String> recorded = new TreeSet<>();
        for (Store.QualityAnswer a : server.store().qualityAnswers) {
            // Keeps each answer for booking 900101 as id=answer, or id=photo when an image was
            // sent; the TreeSet sorts them so the expected string is fixed.
            if (Long.valueOf(900101).equals(a.bookingId)) recorded.add(a.questionId + "=" + (a.image != null ? "photo" : a.answer));
        }
        assertEquals("[501=YES, 502=NO, 511=photo]", recorded.toString());
        assertEquals(RentMeterEnums.ApplicationStates.PASSENGER_PICKUP, RentMeterDBHandler.getInstance(app).getApplicationState());
        // After the start, cor_duty_slip holds the booking and running_duty holds the duty's JSON.
        assertEquals("900101", app.getPreferences().getString("cor_duty_slip", ""));
        assertTrue(app.getPreferences().getString("running_duty", "").contains("900101"));
    }

    @Test
    public void aCheckWhoseFirstScreenHoldsOnlyTheSelfieCanBeClosed() throws Exception {
        // Keeps only the selfie on the first screen; because the selfie is left out, that screen
        // then has no pages.
        server.store().qualityQuestions.removeIf(q -> q.screen == 1 && !q.selfie);
        QualityQuestionsFragment questions = startDuty("900101");
        assertEquals(0, ((ViewAnimator) questions.getView().findViewById(R.id.view_animator)).getChildCount());

        // Back must still close the empty check; idling lets the fragment removal run.
        questions.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getFragmentManager().findFragmentByTag(QualityQuestionsFragment.TAG));
    }

    @Test
    public void anOfflineDutyStartsAsOneToRunWithoutNetwork() throws Exception {
        // This moves 900101 off car 3001.
        server.store().duty(900101).carId = 3002; // 900104 is the car's next duty
        passTheCheck(startDuty("900104"));
        // running_duty holds the duty as JSON, and parsing it back shows the offline flag was
        // kept.
        assertTrue(new Gson().fromJson(app.getPreferences().getString("running_duty", null), AcceptedDuty.class).isOfflineDuty());
    }

    @Test
    public void aDutyNoLongerWithTheCarIsNotStarted() throws Exception {
        server.store().duty(900101).carId = 3002;
        home = launch(CorMainActivity.class);
        await(() -> find(home.findViewById(R.id.tool_bar), "Accepted:") != null);
        // Cancelled only after the list has loaded, so the card is still shown and the refusal
        // comes from the server.
        server.store().duty(900104).status = "Cancelled";
        home.setCurrentPage(0);
        await(() -> find(home.getWindow().getDecorView(), "900104") != null);
        View card = find(home.getWindow().getDecorView(), "900104");
        while (card.getId() != R.id.cv) card = (View) card.getParent();
        card.findViewById(R.id.reject).performClick();
        // The refusal toast names the booking and its server status, and no quality check opens.
        await(() -> "Booking 900104 is Cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(home.getFragmentManager().findFragmentByTag(QualityQuestionsFragment.TAG));
        assertEquals("Cancelled", server.store().duty(900104).status);
    }
}

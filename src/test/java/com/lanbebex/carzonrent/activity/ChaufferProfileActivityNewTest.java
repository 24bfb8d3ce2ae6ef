/*
 * Robolectric tests of the chauffeur profile, fed with car 3001's cab information fetched from the
 * test server through the app's own Retrofit client. open launches the profile with that JSON text
 * as the "user_profile" extra. changeMobile drives the two dialogs of a mobile change: the first
 * sends the new number and asks for an OTP, and the second takes a code and sends it for
 * verification. Other tests pick a gallery picture on the edit screen and check the upload, refuse
 * bad numbers and wrong codes, and check the fallback colour when the login status colour is null.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.listener.RestApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The chauffeur's profile (ChaufferProfileActivityNew, its pager, ChaufferDetailFragment, EditProfileAcctivit): mobile change by OTP, photo. */
public class ChaufferProfileActivityNewTest extends ServerTestBase {

    /**
     * Set by open or by the colour test; each test launches its own instance.
     */
    private ChaufferProfileActivityNew profile;

    /** The cab information of car 3001, as the callers of GetCabInfo get it. */
    private String cabInfo() throws Exception {
        // execute runs the call synchronously and body returns the raw string reply, the same text
        // the app's GetCabInfo callers pass on.
        return app.getRetrofitClientForString().create(RestApi.class).getCabInformation("3001", "1").execute().body();
    }

    /** Opens the profile with the cab information of car 3001, as the callers of GetCabInfo hand it on. */
    private void open() throws Exception {
        profile = launch(ChaufferProfileActivityNew.class, new Intent(app, ChaufferProfileActivityNew.class).putExtra("user_profile", cabInfo()));
        // The edit contact view need not exist right after launch, so the test polls until it can
        // be found before any helper clicks it.
        await(() -> profile.findViewById(R.id.editContact) != null);
    }

    /** Asks for an OTP for the new number, then enters the given OTP in the verify dialog. */
    private void changeMobile(String number, boolean rightOtp) throws Exception {
        profile.findViewById(R.id.editContact).performClick();
        // getLatestAlertDialog returns the most recently shown AlertDialog, here the dialog that
        // takes the new number.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.inputContactNumber)).setText(number);
        edit.findViewById(R.id.sendOTPSubmit).performClick();
        // The verify dialog is shown only after the server answers the OTP request, and this toast
        // marks that moment.
        await(() -> "OTP request has been sent to server.".equals(ShadowToast.getTextOfLatestToast()));
        // The verify dialog reuses the input and submit ids of the number dialog, so the same
        // lookups work on it.
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Contact Number: " + number, ((TextView) verify.findViewById(R.id.title_view)).getText().toString());
        // The SMS with the OTP reaches the chauffeur's new phone.
        String otp = server.store().mobileOtps.get(3001).get("OTP");
        ((EditText) verify.findViewById(R.id.inputContactNumber)).setText(rightOtp ? otp : otp.equals("0000") ? "1111" : "0000");
        // The field now holds either the OTP the server stored or a code sure to differ from it:
        // "1111" when the stored OTP is "0000", otherwise "0000".
        verify.findViewById(R.id.sendOTPSubmit).performClick();
        // Two toasts are expected in all, the OTP request notice and the verify answer; waiting
        // for the count keeps callers from reading the first toast as the result.
        await(() -> server.lastReceived("VerifyOTPForChauffeurMobileUpdate") != null && ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void theMobileNumberChangesAfterTheOtp() throws Exception {
        open();
        assertEquals("DL01AB1234", ((TextView) profile.findViewById(R.id.registrationNumber)).getText().toString());
        assertEquals("Ramesh Kumar", ((TextView) profile.findViewById(R.id.chauffeurname)).getText().toString());
        assertEquals("9810000001", ((TextView) profile.findViewById(R.id.contactNumber)).getText().toString());

        changeMobile("9876543210", true);
        assertEquals("OTP is now verified", ShadowToast.getTextOfLatestToast());
        assertEquals("9876543210", ((TextView) profile.findViewById(R.id.contactNumber)).getText().toString());
        // The store's chauffeur for car 3001 must hold the new number, which shows the change
        // reached the server and not only the screen.
        assertEquals("9876543210", server.store().chauffeurOfCar(3001).mobile);
        assertEquals("9876543210", server.lastReceived("SendOTPForChauffeurMobileUpdate").get("NewChauffeurMobileNo"));
    }

    @Test
    public void aPhotoFromTheGalleryBecomesTheProfilePhoto() throws Exception {
        open();
        // Clicking this layout starts the edit screen with the car id in the "CarId" extra,
        // checked next.
        profile.findViewById(R.id.layout1).performClick();
        Intent start = shadowOf(profile).getNextStartedActivity();
        assertEquals("3001", start.getStringExtra("CarId"));
        EditProfileAcctivit edit = launch(EditProfileAcctivit.class, start);
        edit.findViewById(R.id.edit).performClick();
        // Choosing the gallery in the picture source dialog starts a pick intent, which the next
        // lines answer.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.galleryView).performClick();

        // The gallery app hands back a picture.
        File picture = File.createTempFile("gallery", ".png");
        // An actual 64 by 48 PNG is written so the returned uri points at a readable image file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        // receiveResult delivers the gallery's answer to the intent the edit screen started, as if
        // the user had picked this file.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));

        // The edit screen finishes itself once the upload is done, so isFinishing marks the point
        // where the result toast can be read.
        await(edit::isFinishing);
        assertEquals("Profile image uploaded successfully", ShadowToast.getTextOfLatestToast());
        // The upload must reach the server as a SOAP request, which kind() reports as "soap".
        assertEquals("soap", server.lastReceived("UploadChauffeurImage").kind());
        assertTrue(server.store().chauffeurOfCar(3001).photo.length() > 0);
    }

    @Test
    public void badNumbersAndWrongOtpsAreRefused() throws Exception {
        open();
        profile.findViewById(R.id.editContact).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.inputContactNumber)).setText("98765");
        edit.findViewById(R.id.sendOTPSubmit).performClick();
        // Five digits fail the local number check, so the toast appears at once with no server
        // call.
        assertEquals("Please enter a valid contact number.", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.inputContactNumber)).setText("9810000001");
        edit.findViewById(R.id.sendOTPSubmit).performClick();
        // The chauffeur's current number is refused too, before any request is sent.
        assertEquals("Cannot edit because it's the same as old number.", ShadowToast.getTextOfLatestToast());
        // Neither refused number produced a SendOTPForChauffeurMobileUpdate request.
        assertTrue(server.received().stream().noneMatch(r -> r.method().equals("SendOTPForChauffeurMobileUpdate")));
        edit.dismiss();

        // Clearing the toasts lets changeMobile's wait for exactly two toasts count only the ones
        // from this change.
        ShadowToast.reset();
        changeMobile("9876543210", false);
        assertEquals("Invalid OTP. Please try again.", ShadowToast.getTextOfLatestToast());
        // After a wrong OTP the stored mobile keeps its old value.
        assertEquals("9810000001", server.store().chauffeurOfCar(3001).mobile);
    }

    @Test
    public void aProfileWithoutALoginStatusColourShowsItInBlack() throws Exception {
        // LoginStatusDisplayColor is set to JSON null so the screen has no colour to apply.
        JSONObject cabInfo = new JSONObject(cabInfo()).put("LoginStatusDisplayColor", JSONObject.NULL);
        profile = launch(ChaufferProfileActivityNew.class, new Intent(app, ChaufferProfileActivityNew.class).putExtra("user_profile", cabInfo.toString()));
        assertEquals("DL01AB1234", ((TextView) profile.findViewById(R.id.registrationNumber)).getText().toString());
        // With no colour given, the login indicator's GradientDrawable background is black.
        assertEquals(Color.BLACK, ((GradientDrawable) profile.findViewById(R.id.loggedImage).getBackground()).getColor().getDefaultColor());
    }
}

/*
 * Captures a signature and a star rating from zero to five, then returns them to the calling
 * activity. The pad's listener enables Save and Clear and expands the bottom sheet once something
 * is drawn. Clear wipes the pad and resets the timing and stroke counters. Save renders the pad to
 * a PNG, stores it as Base64 in shared preferences and returns the rating, signing time and
 * counters with result code 999. The rating has no field of its own: updateStar shows it through
 * the star images and getNumberOfStarSelected reads it back from them. The back key is blocked, so
 * Save is the way off this screen.
 */
package com.lanbebex.carzonrent.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class SignatureActivity extends AppCompatActivity {

    /**
     * The five star views are bound by ButterKnife.bind in onCreate and tapping them goes through
     * SignatureActivity_ViewBinding; their images also hold the current rating.
     */
    @BindView(R.id.star_1)
    ImageView star_1;
    @BindView(R.id.star_2)
    ImageView star_2;
    @BindView(R.id.star_3)
    ImageView star_3;
    @BindView(R.id.star_4)
    ImageView star_4;
    @BindView(R.id.star_5)
    ImageView star_5;
    /**
     * Container that sheetBehavior controls; it must be bound before BottomSheetBehavior.from is
     * called in onCreate.
     */
    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;

    private SignaturePad mSignaturePad;
    /**
     * Assigned only after the pad listener is registered; this works because the listener's
     * callbacks need user touch, so both buttons are set before they run.
     */
    private Button mSaveButton, mClearButton;
    private BottomSheetBehavior sheetBehavior;

    @Override
    protected void onDestroy() {
        mSignaturePad = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        // Must follow setContentView and come before BottomSheetBehavior.from and updateStar(0),
        // because both use the bound fields.
        ButterKnife.bind(this);

        final LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // BottomSheetBehavior.from throws unless layoutBottomSheet's layout params carry a
        // BottomSheetBehavior.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);


        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        // Gives the pad a background drawable; getBitmapFromView paints it under the strokes, so
        // the saved PNG is white behind the ink rather than transparent.
        mSignaturePad.setBackgroundColor(getResources().getColor(R.color.white));
        // Every star starts off, so the rating is 0 unless the user taps one.
        updateStar(0);
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                // Counts strokes begun since the last Clear.
                fingureTouchcounter++;
                Calendar calendar = Calendar.getInstance();
                // Start times are summed, not replaced. If start and onSigned alternate per
                // stroke, strokes running from 1000 to 2000 and from 5000 to 7000 give a start sum
                // of 6000 and a stop sum of 9000. Their difference, 3000, is the total time spent
                // drawing.
                signaturestartTime = signaturestartTime + calendar.getTimeInMillis();
            }

            @Override
            public void onSigned() {
                LanbeBexLogger.getInstance().getLog().info("Signature is drawn");

                // Save and Clear become usable only after the pad reports a drawn signature.
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                Calendar calendar = Calendar.getInstance();
                signaturestopTime = signaturestopTime + calendar.getTimeInMillis();
                // Recomputed on every onSigned from the two running sums, so it always reflects
                // all strokes since the last Clear.
                totaltimeinSignature = signaturestopTime - signaturestartTime;
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
                // Clearing the pad disables both buttons again and collapses the sheet. The drag
                // handler below never collapses it, so this is the only place that does.
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton = (Button) findViewById(R.id.save_button);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lanbeBexFactory.trackEvent("Signature Screen", "Signature Action", "Clear");
                mSignaturePad.clear();
                // cleartouchpadCounter is never reset, so it counts every Clear over the
                // activity's life, while the timing sums and stroke count restart at zero for the
                // next signature.
                cleartouchpadCounter++;
                signaturestartTime = 0;
                signaturestopTime = 0;
                fingureTouchcounter = 0;
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap matches the pad's current on-screen size; see getBitmapFromView.
                Bitmap signatureBitmap = getBitmapFromView(mSignaturePad);
                lanbeBexFactory.trackEvent("Signature Screen", "Signature Action", "Save");
                if (signatureBitmap == null) {
                    LanbeBexLogger.getInstance().getLog().info("Bitmap is null");
                } else {
                    LanbeBexLogger.getInstance().getLog().info("Bitmap is not null");
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                    // Base64.DEFAULT wraps the output with line breaks, so the stored string
                    // contains newlines.
                    String signatureString = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                    // apply writes asynchronously; the PNG is stored under "guest_signature",
                    // while the rating, time and counters go back only in the result intent.
                    lanbeBexFactory.getPreferences().edit().putString("guest_signature", signatureString).apply();
                    Intent intent = new Intent();
                    intent.putExtra("isSignatureDrawn", true);
                    LanbeBexLogger.getInstance().getLog().info("SignatureAct::Rating is::" + getNumberOfStarSelected());
                    intent.putExtra("rating", getNumberOfStarSelected());
                    intent.putExtra("totaltimeinSigature", totaltimeinSignature);
                    intent.putExtra("fingureTouchcounter", fingureTouchcounter);
                    intent.putExtra("cleartouchpadCounter", cleartouchpadCounter);
                    // The calling activity must check for result code 999, not RESULT_OK, to pick
                    // up these extras.
                    setResult(999, intent);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    finish();
                }

            }
        });

        // Any drag on the sheet forces it back to expanded, so the user cannot drag it shut; only
        // onClear collapses it.
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;

                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Lights the first value stars and turns the rest off. For example, 3 lights star_1 to star_3
     * and dims star_4 and star_5. 0 turns all off, and any value outside 0 to 5, negative ones
     * included, falls to default and lights all five.
     */
    private void updateStar(int value) {
        switch (value) {
            case 0:
                star_1.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_2.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_3.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_4.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_5.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                break;
            case 1:
                star_1.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_2.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_3.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_4.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_5.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                break;
            case 2:
                star_1.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_2.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_3.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_4.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_5.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                break;
            case 3:
                star_1.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_2.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_3.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_4.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                star_5.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                break;
            case 4:
                star_1.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_2.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_3.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_4.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_5.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
                break;
            case 5:
                star_1.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_2.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_3.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_4.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_5.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                break;
            default:
                star_1.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_2.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_3.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_4.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
                star_5.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
        }
    }

    /**
     * Reads the rating back from the images by checking star_5 down to star_1 and returning the
     * first that shows the lit drawable, or 0 if none does. After updateStar(3), star_5 and star_4
     * fail and star_3 matches, so the result is 3. ConstantState is compared because getDrawable
     * builds a new Drawable on each call, while drawables from the same resource share a
     * ConstantState. The null check skips drawables that have none.
     */
    private int getNumberOfStarSelected() {
        if (star_5.getDrawable().getConstantState() != null && star_5.getDrawable().getConstantState().equals(getResources().getDrawable(android.R.drawable.btn_star_big_on).getConstantState())) {
            return 5;
        }
        if (star_4.getDrawable().getConstantState() != null && star_4.getDrawable().getConstantState().equals(getResources().getDrawable(android.R.drawable.btn_star_big_on).getConstantState())) {
            return 4;
        }
        if (star_3.getDrawable().getConstantState() != null && star_3.getDrawable().getConstantState().equals(getResources().getDrawable(android.R.drawable.btn_star_big_on).getConstantState())) {
            return 3;
        }
        if (star_2.getDrawable().getConstantState() != null && star_2.getDrawable().getConstantState().equals(getResources().getDrawable(android.R.drawable.btn_star_big_on).getConstantState())) {
            return 2;
        }
        if (star_1.getDrawable().getConstantState() != null && star_1.getDrawable().getConstantState().equals(getResources().getDrawable(android.R.drawable.btn_star_big_on).getConstantState())) {
            return 1;
        }
        return 0;
    }


    /**
     * Renders the view into a new ARGB_8888 bitmap of its current width and height.
     * Bitmap.createBitmap throws if either is zero, so the view must already be laid out.
     */
    private Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        // With no background the canvas is filled white, so the PNG never has a transparent
        // backdrop.
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sends the same broadcast on resume and on pause, so it fires each time this screen gains
        // or loses the foreground.
        LanbeBexUtility.sendBroadCastToService(this);
    }

    @Override
    protected void onPause() {
        LanbeBexUtility.sendBroadCastToService(this);
        super.onPause();
    }

    /**
     * Each star handler passes its own position, so tapping a star sets the rating to exactly that
     * many stars, lowering it as well as raising it.
     */
    @OnClick(R.id.star_1)
    public void setStar1Selected() {

        updateStar(1);
    }

    @OnClick(R.id.star_2)
    public void setStar2Selected() {
        updateStar(2);

    }

    @OnClick(R.id.star_3)
    public void setStar3Selected() {
        updateStar(3);

    }

    @OnClick(R.id.star_4)
    public void setStar4Selected() {
        updateStar(4);

    }

    @OnClick(R.id.star_5)
    public void setStar5Selected() {
        updateStar(5);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this shows a toast and skips super.onKeyDown, so the default back
        // handling is not started from here; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), "You can not go back by pressing back button", Toast.LENGTH_LONG).show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the pad listener, the Clear button and the Save button. totaltimeinSignature stays
     * 0 until onSigned first fires.
     */
    long signaturestartTime = 0L, signaturestopTime = 0L, totaltimeinSignature;
    /**
     * fingureTouchcounter is reset by Clear but cleartouchpadCounter is not; both go into the
     * result intent.
     */
    int fingureTouchcounter = 0, cleartouchpadCounter = 0;

}

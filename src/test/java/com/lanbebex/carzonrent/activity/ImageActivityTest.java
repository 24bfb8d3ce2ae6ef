/*
 * Opens ImageActivity on the vendor PAN section, passing the extras OnBoardVendorActivity would,
 * with a matching OnBoardVendor row and one page in the local image cache. It then checks three
 * paths. Finishing is refused while the server holds no page. Tapping a thumbnail opens the
 * slideshow dialog fragment. Deleting a page through its menu removes it from the cache, the count
 * label and the server's stored document.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.model.OnBoardImage;
import com.lanbebex.carzonrent.model.OnBoardVendor;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The document pages of vendor, car and chauffeur onboarding: finishing a section and deleting a page need the pages on the server. */
public class ImageActivityTest extends OnboardingTestBase {

    /**
     * The numeric value of the vendor PAN image type. It serves both as the documentType extra and
     * as the cache key for the page.
     */
    private static final int PAN = RentMeterEnums.ImageType.VENDOR_PAN.getValue();

    /** The PAN section of vendor 2002 with one page kept on this device, as OnBoardVendorActivity opens it. */
    private ImageActivity openPanPages() throws Exception {
        OnBoardVendor vendor = new OnBoardVendor();
        vendor.setPanCardState("Document upload pending");
        // The vendor row starts as Document upload pending, and the first test checks that a
        // refused finish leaves it unchanged.
        app.getOnBoardVendorDao().create(vendor);
        OnBoardImage page = new OnBoardImage();
        page.setIdentifier("2002");
        page.setImageType(PAN);
        page.setPageNumber(1);
        page.setUriPath("/sdcard/Pictures/Lanbebex/IMG_1.jpg");
        // The page goes into the image cache as well as into the extras, so the delete test can
        // see the cache empty.
        app.getImageCacheManager().saveImage(page);
        Bundle extras = new Bundle();
        extras.putParcelableArray("onBoardImage", new OnBoardImage[]{page});
        extras.putInt("documentType", PAN);
        extras.putParcelable("page_count", pageCount());
        extras.putString("title", "Vendor Documents");
        extras.putString("identifier", "2002");
        extras.putString("onBoardType", "VENDOR_DOCUMENT");
        return open(ImageActivity.class, extras);
    }

    private void serverHasPanPage() {
        // Builds the server's copy of page 1 for identifier 2002. Its documentType, PANCard, is
        // the name the refusal message uses.
        Store.OnboardingDocument doc = new Store.OnboardingDocument();
        doc.identifier = "2002";
        doc.type = "VENDOR_DOCUMENT";
        doc.documentType = "PANCard";
        doc.pages.put(1, "/9j/4AAQ");
        server.store().onboardingDocuments.add(doc);
    }

    @Test
    public void aSectionWithoutPagesOnTheServerCannotBeFinished() throws Exception {
        ImageActivity pages = openPanPages();
        // Finishing needs pages on the server. None were added here, so the activity stays open
        // and shows a toast.
        pages.findViewById(R.id.ok).performClick();

        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No page of PANCard has been uploaded yet.", ShadowToast.getTextOfLatestToast());
        assertFalse(pages.isFinishing());
        assertEquals("Document upload pending", app.getOnBoardVendorDao().queryForAll().get(0).getPanCardState());
    }

    @Test
    public void tappingAPageShowsItInTheSlideshow() throws Exception {
        ImageActivity pages = openPanPages();
        RecyclerView grid = pages.findViewById(R.id.recycler_view);
        // Idling the main looper binds the grid's rows, so the first view holder exists before it
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The slideshow is a dialog fragment tagged slideshow; its labels count pages from 1.
        DialogFragment slideshow = (DialogFragment) pages.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertEquals("1 of 1", ((TextView) slideshow.getView().findViewById(R.id.lbl_count)).getText().toString());
        assertEquals("Document number: 1", ((TextView) slideshow.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void deletingAPageRemovesItHereAndOnTheServer() throws Exception {
        serverHasPanPage();
        ImageActivity pages = openPanPages();
        RecyclerView grid = pages.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnailMenu).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.findViewById(R.id.delete).performClick();

        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Document is deleted successfully", ShadowToast.getTextOfLatestToast());
        // The count label falls to 0 once the only page is gone.
        assertEquals("Current doc count: 0", ((TextView) pages.findViewById(R.id.currentDocCount)).getText().toString());
        assertTrue(app.getImageCacheManager().getAllImage(PAN, "2002").isEmpty());
        assertTrue(server.store().onboardingDocuments.get(0).pages.isEmpty());
        assertEquals("0", server.lastReceived("DeleteVendorOnboardingDocument").get("PageId"));
    }
}

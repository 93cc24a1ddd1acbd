/*
 * Robolectric tests of GuidelineViewerActivity against the server that AppTestBase starts for each
 * test. open signs in through ApiClient so a session is saved, then launches the viewer with the
 * id and title extras. openSepsis also waits until the page has been loaded and the pager text
 * written back on the main looper. The tests cover the first page, prev/next clamping and close; a
 * missing or unknown id; and pinch zoom and drag pan. For the zoom and pan checks, hand-built
 * MotionEvents go to the ZoomImageView and its image matrix is read back.
 */
package com.renvaren.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidelineViewerActivityTest extends AppTestBase {

    /** Starts the viewer with a saved session, as HomeActivity.openGuideline does. */
    GuidelineViewerActivity open(String id) throws Exception {
        // The base URL is set before login so the login request, and the viewer's later requests,
        // go to the server started for this test.
        api().setBaseUrl(server.baseUrl());
        api().login("amina@medico.test", "staff123");
        // These extra keys are what the viewer reads; the title shows up unchanged in guideTitle,
        // as the first test asserts.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GuidelineViewerActivity.class)
                .putExtra("guideline_id", id).putExtra("guideline_title", "Sepsis bundle");
        // setup() runs the activity through create, start and resume, so the load has begun but
        // usually not finished when this returns.
        return Robolectric.buildActivity(GuidelineViewerActivity.class, i).setup().get();
    }

    GuidelineViewerActivity openSepsis() throws Exception {
        GuidelineViewerActivity a = open("med-sepsis");
        // The pager only reads "Page …" after a successful load; on an error it stays empty, so
        // this condition waits for a drawn page.
        waitFor(() -> text(a, R.id.guidePager).startsWith("Page"));
        return a;
    }

    /**
     * Copies the nine values of the view's current image matrix; callers index them with
     * Matrix.MSCALE_X, MTRANS_X and MTRANS_Y.
     */
    static float[] matrix(View page) {
        float[] v = new float[9];
        ((ZoomImageView) page).getImageMatrix().getValues(v);
        return v;
    }

    /** A touch event with one pointer per x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        // Integer division gives one pointer per pair, so four values make a two-finger event and
        // an odd last value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids stay 0..n-1 across events, so the scale detector sees the same two
            // fingers move from one event to the next.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down and event times are both 0, with no meta or button state, unit precision and a
        // touchscreen source; only action, pointers and coordinates vary between calls.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Puts the two fingers k pixels either side of (150, 250) on both axes, so their span grows
     * linearly with k: k = 70 gives (80, 180) and (220, 320), and k = 50 matches the starting
     * fingers at (100, 200) and (200, 300).
     */
    static void pinch(View page, int k) {
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150 - k, 250 - k, 150 + k, 250 + k));
    }

    @Test
    public void viewerShowsPageOneThenPrevNextClampAndClose() throws Exception {
        GuidelineViewerActivity a = openSepsis();
        assertEquals("Sepsis bundle", text(a, R.id.guideTitle));
        assertEquals("Page 1 of 3  ·  pinch to zoom", text(a, R.id.guidePager));
        assertEquals(View.GONE, a.findViewById(R.id.guideProgress).getVisibility());
        // The page bitmap is taken from the ZoomImageView's drawable; the cast assumes the viewer
        // set it with a bitmap.
        Bitmap page = ((BitmapDrawable) ((ZoomImageView) a.findViewById(R.id.guidePage)).getDrawable()).getBitmap();
        // The downloaded PDF is drawn: the page keeps its A4 shape and its title leaves ink.
        assertEquals(842f / 595f, (float) page.getHeight() / page.getWidth(), 0.01f);
        boolean ink = false;
        // Scans only the top fifth of the page, row by row, and both loops stop at the first
        // non-white pixel.
        for (int y = 0; y < page.getHeight() / 5 && !ink; y++) {
            for (int x = 0; x < page.getWidth() && !ink; x++) ink = page.getPixel(x, y) != Color.WHITE;
        }
        assertTrue(ink);
        assertFalse(a.findViewById(R.id.guidePrev).isEnabled());

        click(a, R.id.guideNext);
        assertEquals("Page 2 of 3  ·  pinch to zoom", text(a, R.id.guidePager));
        click(a, R.id.guideNext);
        assertFalse(a.findViewById(R.id.guideNext).isEnabled());
        // A click past the last page just redraws it.
        a.findViewById(R.id.guideNext).callOnClick();
        assertEquals("Page 3 of 3  ·  pinch to zoom", text(a, R.id.guidePager));
        click(a, R.id.guidePrev);
        assertEquals("Page 2 of 3  ·  pinch to zoom", text(a, R.id.guidePager));
        assertTrue(a.findViewById(R.id.guidePrev).isEnabled());

        click(a, R.id.guideClose);
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingOrUnknownIdShowsErrorAndDisablesPaging() throws Exception {
        // With a null id the error is set during creation, so it is asserted at once without
        // waiting.
        GuidelineViewerActivity a = open(null);
        assertEquals("That guideline is not available.", text(a, R.id.guideError));

        GuidelineViewerActivity b = open("nope");
        // An unknown id is refused by the server after a background request, so the test waits for
        // the error view to appear.
        waitFor(() -> b.findViewById(R.id.guideError).getVisibility() == View.VISIBLE);
        assertEquals("Guideline not found.", text(b, R.id.guideError));
        assertEquals("", text(b, R.id.guidePager));
        assertFalse(b.findViewById(R.id.guidePrev).isEnabled());
        assertFalse(b.findViewById(R.id.guideNext).isEnabled());
        // Paging while in the error state leaves the pager empty.
        b.findViewById(R.id.guideNext).callOnClick();
        assertEquals("", text(b, R.id.guidePager));
    }

    @Test
    public void pinchZoomsBetweenFitAndFourTimesAndDragPans() throws Exception {
        GuidelineViewerActivity a = openSepsis();
        View page = a.findViewById(R.id.guidePage);
        // The fit scale is read before any touch; it is positive because ZoomImageView.fit ran
        // once the bitmap and a non-zero view size were both present.
        float fit = matrix(page)[Matrix.MSCALE_X];
        assertTrue(fit > 0);

        // Two fingers k pixels either side of (150, 250) on both axes.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // POINTER_DOWN with pointer index 1 shifted into the action marks the second finger
        // landing, which starts the scale gesture.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 300));
        // Spans at k = 70 and 90 are 1.4 and 1.8 times the starting span, so the scale must rise
        // above the fit.
        for (int k = 70; k <= 90; k += 20) pinch(page, k);
        assertTrue(matrix(page)[Matrix.MSCALE_X] > fit);
        // Spreading much further stops at four times the fit, pinching in stops at the fit.
        for (int k = 110; k <= 400; k += 10) pinch(page, k);
        assertEquals(fit * 4, matrix(page)[Matrix.MSCALE_X], fit * 0.01f);
        // Shrinking from k = 400 to 70 scales by about 70/400, which would take four times the fit
        // down to about 0.7 of it; the clamp stops at the fit.
        for (int k = 390; k >= 70; k -= 10) pinch(page, k);
        assertEquals(fit, matrix(page)[Matrix.MSCALE_X], fit * 0.01f);
        // Lifting both fingers ends the scale gesture, so the next single-finger move counts as a
        // pan.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 180, 220, 320));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 180));

        float x = matrix(page)[Matrix.MTRANS_X];
        float y = matrix(page)[Matrix.MTRANS_Y];
        // DOWN stores (100, 100) as the last position; the MOVE to (130, 120) has one pointer and
        // no scale in progress, so the matrix is translated by (30, 20).
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
        assertEquals(x + 30, matrix(page)[Matrix.MTRANS_X], 0.01f);
        assertEquals(y + 20, matrix(page)[Matrix.MTRANS_Y], 0.01f);
    }
}

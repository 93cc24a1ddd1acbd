/*
 * Robolectric tests that sign in through AppTestBase.home and drive HomeActivity against the test
 * server. They cover the dashboard, drawer, bottom nav and tabs, attendance and roster, leave
 * requests and approvals, profile, documents, exit, offer, training, guidelines and sign-out. The
 * helpers read state straight from views: rows collects item_row titles and visible badges,
 * drawerRow finds a drawer entry by label, and recyclerRow binds one adapter row by hand. Each
 * action that starts background work is followed by waitFor until the shared progress view is
 * GONE, since results are posted back to the main looper. Some tests also ask the server through
 * ApiClient what was stored.
 */
package com.renvaren.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {

    /**
     * Email addresses of the two seeded accounts; AMINA signs in with "staff123" and BRIAN with
     * "super123" below.
     */
    static final String AMINA = "amina@medico.test";
    static final String BRIAN = "brian@medico.test";

    HomeActivity amina() throws Exception {
        return home(AMINA, "staff123");
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The one progress view is GONE whenever no load is running, so this is the wait condition
     * after each navigation or action.
     */
    static boolean idle(Activity a) {
        return a.findViewById(R.id.progress).getVisibility() == View.GONE;
    }

    /** Titles (and badges) of the item_row views in a container, in order. */
    static List<String> rows(Activity a, int id) {
        // Children with no R.id.title, such as empty cards, are skipped, so only real rows appear
        // in the result.
        List<String> out = new ArrayList<>();
        ViewGroup host = a.findViewById(id);
        for (int i = 0; i < host.getChildCount(); i++) {
            TextView title = host.getChildAt(i).findViewById(R.id.title);
            TextView badge = host.getChildAt(i).findViewById(R.id.badge);
            // A visible badge is appended in brackets, giving strings such as "Annual leave
            // [PENDING SUPERVISOR]"; a hidden badge adds nothing.
            if (title != null) out.add(title.getText() + (badge.getVisibility() == View.VISIBLE ? " [" + badge.getText() + "]" : ""));
        }
        return out;
    }

    static View drawerRow(Activity a, String label) {
        ViewGroup menu = a.findViewById(R.id.navMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView t = menu.getChildAt(i).findViewById(R.id.itemLabel);
            // contentEquals compares against the view's CharSequence, whatever its type, and must
            // match the whole label; a missing row throws AssertionError, which the approvals test
            // relies on through assertThrows.
            if (t != null && label.contentEquals(t.getText())) return menu.getChildAt(i);
        }
        throw new AssertionError("no drawer row " + label);
    }

    static void openDrawerRow(HomeActivity a, String label) throws Exception {
        drawerRow(a, label).performClick();
        waitFor(() -> idle(a));
    }

    static void bottom(HomeActivity a, int item) throws Exception {
        ((BottomNavigationView) a.findViewById(R.id.bottomNav)).setSelectedItemId(item);
        waitFor(() -> idle(a));
    }

    static void tab(HomeActivity a, String label) throws Exception {
        TabLayout tabs = a.findViewById(R.id.pageTabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (label.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                // Profile tabs show "Loading…" in profileStatus while fetching, so idle alone
                // could pass before that tab's data has been applied.
                waitFor(() -> idle(a) && !text(a, R.id.profileStatus).equals("Loading…"));
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /** Binds row i of a recycler through its adapter, as the list would on screen. */
    static View recyclerRow(Activity a, int id, int i) {
        RecyclerView rv = a.findViewById(id);
        // The adapter's holder for view type 0 is created and bound at position i directly, so a
        // row can be inspected without the RecyclerView laying out children.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    static int count(Activity a, int id) {
        // Counts the adapter's items, not the laid-out children, so it does not depend on how many
        // rows fit on screen.
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    static void clickAction(Activity a, View row, int button) throws Exception {
        ((ViewGroup) row.findViewById(R.id.actions)).getChildAt(button).performClick();
        waitFor(() -> idle(a));
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void dashboardShowsKpisPreviewsAndHeader() throws Exception {
        HomeActivity a = amina();
        // Only the ending of the greeting, the user's first name, is checked.
        assertTrue(text(a, R.id.homeGreeting).endsWith(", Amina"));
        assertEquals("Nurse · Medico General Hospital", text(a, R.id.homeMeta));
        assertEquals("36", text(a, R.id.homeKpiLeave));
        assertEquals("1", text(a, R.id.homeKpiPending));
        assertEquals("0", text(a, R.id.homeKpiTasks));
        assertEquals(List.of("Annual leave [PENDING SUPERVISOR]"), rows(a, R.id.homeLeavePreview));
        assertTrue(shown(a, R.id.homeLeavePreview));
        ((TabLayout) a.findViewById(R.id.homeFeedTabs)).getTabAt(1).select();
        assertTrue(shown(a, R.id.homeAttendancePreview));
        assertFalse(shown(a, R.id.homeLeavePreview));
        int present = Integer.parseInt(text(a, R.id.homeKpiPresent));
        // The attendance preview lists at most eight rows, so its size is checked against the
        // present count capped at 8.
        assertEquals(Math.min(8, present), rows(a, R.id.homeAttendancePreview).size());
    }

    @Test
    public void drawerBottomNavTabsAndRefreshOpenTheirPages() throws Exception {
        HomeActivity a = amina();
        click(a, R.id.openDrawer);
        // The server's menu has no guideline item, so the three default folders are added.
        View radiology = drawerRow(a, "Radiology");
        drawerRow(a, "Medical");
        drawerRow(a, "Dental");
        openDrawerRow(a, "Radiology");
        assertTrue(shown(a, R.id.pageGuidelines));
        // The opened row stays selected and the other folders do not.
        assertTrue(radiology.isSelected());
        assertFalse(drawerRow(a, "Medical").isSelected());

        openDrawerRow(a, "Employment");
        assertTrue(shown(a, R.id.pageProfile));
        assertTrue(drawerRow(a, "Employment").isSelected());
        // Opening a profile page from the drawer also moves the bottom nav to its profile item.
        assertEquals(R.id.nav_profile, ((BottomNavigationView) a.findViewById(R.id.bottomNav)).getSelectedItemId());

        bottom(a, R.id.nav_leave);
        assertTrue(shown(a, R.id.pageLeaveApply));
        // Selecting in the bottom nav also marks the matching drawer row, so the two stay in step
        // both ways.
        assertTrue(drawerRow(a, "Apply for leave").isSelected());
        // Amina has no approval rows in her menu, so there is no Approvals tab.
        assertEquals(2, ((TabLayout) a.findViewById(R.id.pageTabs)).getTabCount());

        bottom(a, R.id.nav_home);
        assertTrue(shown(a, R.id.pageHome));
        assertFalse(shown(a, R.id.pageTabs));
        ((TextView) a.findViewById(R.id.homeKpiLeave)).setText("");
        click(a, R.id.refresh);
        waitFor(() -> text(a, R.id.homeKpiLeave).equals("36"));
    }

    @Test
    public void attendanceFiltersByMonthAndSummarises() throws Exception {
        HomeActivity a = amina();
        bottom(a, R.id.nav_attendance);
        assertTrue(shown(a, R.id.pageAttendance));
        ((Spinner) a.findViewById(R.id.attMonth)).setSelection(0);
        ((Spinner) a.findViewById(R.id.attYear)).setSelection(1);
        click(a, R.id.attLoad);
        waitFor(() -> idle(a));
        // One row is expected per weekday of last January; a 31-day January starting on a Monday
        // gives 20 weekdays from four full weeks plus 3, so 23.
        YearMonth jan = YearMonth.of(YearMonth.now().getYear() - 1, 1);
        int weekdays = 0;
        for (LocalDate d = jan.atDay(1); !d.isAfter(jan.atEndOfMonth()); d = d.plusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) weekdays++;
        }
        assertEquals(weekdays + " day(s) in this period", text(a, R.id.attSummary));
        assertEquals(weekdays, count(a, R.id.attRows));
        assertEquals("Present", text(a, R.id.attKpiPresentLabel));
        // Present and leave counts add up to the weekday count, so every listed day is one or the
        // other.
        assertEquals(weekdays, Integer.parseInt(text(a, R.id.attKpiPresent)) + Integer.parseInt(text(a, R.id.attKpiLeave)));
        View first = recyclerRow(a, R.id.attRows, 0);
        // YearMonth.toString gives the year-month prefix, so the first row's title must be a date
        // in that January.
        assertTrue(((TextView) first.findViewById(R.id.title)).getText().toString().startsWith(jan.toString()));
    }

    @Test
    public void rosterTabShowsShiftsAndSummary() throws Exception {
        HomeActivity a = amina();
        bottom(a, R.id.nav_attendance);
        ((TabLayout) a.findViewById(R.id.pageTabs)).getTabAt(1).select();
        // The wait also requires "roster" in the summary, which only appears once the roster load
        // has replaced the attendance summary.
        waitFor(() -> idle(a) && text(a, R.id.attSummary).contains("roster"));
        assertEquals("My Roster", text(a, R.id.toolbarTitle));
        YearMonth month = YearMonth.now();
        // Every day of the current month is on the roster, and the leave KPI shows the number of
        // Sundays, e.g. 5 for a 30-day month starting on a Sunday.
        assertEquals(month.lengthOfMonth() + " day(s) on your roster", text(a, R.id.attSummary));
        assertEquals("Scheduled", text(a, R.id.attKpiPresentLabel));
        int sundays = 0;
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.SUNDAY) sundays++;
        }
        assertEquals(String.valueOf(sundays), text(a, R.id.attKpiLeave));
    }

    @Test
    public void applyForLeaveChecksFieldsThenStoresAndListsRequest() throws Exception {
        HomeActivity a = amina();
        bottom(a, R.id.nav_leave);
        assertTrue(shown(a, R.id.leaveApplyForm));
        // A reason made of spaces counts as missing, so the form is refused locally with no server
        // call and no wait.
        type(a, R.id.leaveReason, "  ");
        click(a, R.id.leaveSubmit);
        assertEquals("Start date, end date, and reason are required.", text(a, R.id.leaveApplyStatus));

        String start = LocalDate.now().plusDays(30).toString();
        ((Spinner) a.findViewById(R.id.leaveType)).setSelection(1);
        type(a, R.id.leaveStart, start);
        type(a, R.id.leaveEnd, LocalDate.now().plusDays(31).toString());
        type(a, R.id.leaveReason, "Clinic visit");
        click(a, R.id.leaveSubmit);
        // A successful submit clears the status line and the reason field.
        waitFor(() -> idle(a) && text(a, R.id.leaveApplyStatus).isEmpty());
        assertEquals("", text(a, R.id.leaveReason));
        assertTrue(rows(a, R.id.leaveMyRequests).contains("Sick [PENDING SUPERVISOR]"));
        // The server now holds two requests, the seeded one and this one.
        assertEquals(2, api().leaveBundle().getJSONArray("requests").length());

        // The server's refusal is shown: more days than the balance holds.
        type(a, R.id.leaveEnd, LocalDate.now().plusDays(60).toString());
        type(a, R.id.leaveReason, "Long trip");
        click(a, R.id.leaveSubmit);
        // The wait is for the submit button to be enabled again, because after a refusal the
        // status line is not empty.
        waitFor(() -> idle(a) && a.findViewById(R.id.leaveSubmit).isEnabled());
        assertEquals("Only 21 day(s) of Annual leave left.", text(a, R.id.leaveApplyStatus));
    }

    @Test
    public void myRequestsTabListsRequestsAndBalances() throws Exception {
        HomeActivity a = amina();
        bottom(a, R.id.nav_leave);
        tab(a, "My requests");
        assertTrue(shown(a, R.id.leaveRequestsBlock));
        assertFalse(shown(a, R.id.leaveApplyForm));
        assertEquals(List.of("Annual [PENDING SUPERVISOR]"), rows(a, R.id.leaveMyRequests));
        assertEquals("Balances: Annual 21 · Sick 10 · Compassionate 5", text(a, R.id.leaveBalanceHint));
    }

    @Test
    public void approvalsForwardApproveAndRejectByScope() throws Exception {
        HomeActivity a = home(BRIAN, "super123");
        // Brian's menu has its own guidelines row, so the default folders are not added.
        drawerRow(a, "Ward guidelines");
        // With a guidelines row in the menu, none of the default folders are added.
        assertThrows(AssertionError.class, () -> drawerRow(a, "Radiology"));
        openDrawerRow(a, "Supervisor approvals");
        assertTrue(shown(a, R.id.pageLeaveManage));
        // The approval rows in this menu add a third tab, against two for AMINA.
        assertEquals(3, ((TabLayout) a.findViewById(R.id.pageTabs)).getTabCount());
        assertEquals("1 request(s)", text(a, R.id.leaveManageStatus));
        View row = recyclerRow(a, R.id.leaveManageRows, 0);
        Button forward = (Button) ((ViewGroup) row.findViewById(R.id.actions)).getChildAt(0);
        assertEquals("Forward", forward.getText().toString());
        // Forwarding moves the request out of the supervisor queue, leaving it empty.
        clickAction(a, row, 0);
        assertEquals("No requests in this queue.", text(a, R.id.leaveManageStatus));
        assertTrue(shown(a, R.id.leaveManageEmpty));

        openDrawerRow(a, "HR leave approvals");
        assertEquals("2 request(s)", text(a, R.id.leaveManageStatus));
        row = recyclerRow(a, R.id.leaveManageRows, 0);
        assertEquals("Amina Otieno", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Approve", ((Button) ((ViewGroup) row.findViewById(R.id.actions)).getChildAt(0)).getText().toString());
        // Each action removes its request from the HR queue: 2, then 1, then none after button 1
        // on the next row.
        clickAction(a, row, 0);
        assertEquals("1 request(s)", text(a, R.id.leaveManageStatus));
        clickAction(a, recyclerRow(a, R.id.leaveManageRows, 0), 1);
        assertEquals("No requests in this queue.", text(a, R.id.leaveManageStatus));

        openDrawerRow(a, "Sent back");
        assertEquals("1 request(s)", text(a, R.id.leaveManageStatus));
        // A row that another reviewer has already decided gives the server's refusal.
        View stale = recyclerRow(a, R.id.leaveManageRows, 0);
        clickAction(a, stale, 1);
        clickAction(a, stale, 1);
        assertEquals("This request is already rejected.", text(a, R.id.leaveManageStatus));

        // Amina's approved days are spent from her balance.
        api().login(AMINA, "staff123");
        assertEquals(18, api().leaveBundle().getJSONArray("balances").getJSONObject(0).getInt("current_balance"));
    }

    @Test
    public void profileTabsShowFieldsRolesAndPolicies() throws Exception {
        HomeActivity a = amina();
        bottom(a, R.id.nav_profile);
        assertEquals("Overview", text(a, R.id.profileSectionTitle));
        ViewGroup fields = a.findViewById(R.id.profileFields);
        // Child 1 of the overview fields is the Email row; the same position on Personal holds an
        // empty value.
        assertEquals("Email", ((TextView) fields.getChildAt(1).findViewById(R.id.fieldLabel)).getText().toString());
        assertEquals(AMINA, ((TextView) fields.getChildAt(1).findViewById(R.id.fieldValue)).getText().toString());
        tab(a, "Personal");
        // An empty value shows a dash.
        assertEquals("—", ((TextView) fields.getChildAt(1).findViewById(R.id.fieldValue)).getText().toString());
        tab(a, "Employment");
        assertEquals("Employment details", text(a, R.id.profileSectionTitle));
        assertEquals("Nurse", ((TextView) ((ViewGroup) a.findViewById(R.id.profileExtra)).getChildAt(1)
                .findViewById(R.id.fieldLabel)).getText().toString());
        tab(a, "Assignments");
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.profileExtra)).getChildCount());
    }

    @Test
    public void documentsRefuseNoFileThenUploadAndList() throws Exception {
        HomeActivity a = amina();
        bottom(a, R.id.nav_profile);
        tab(a, "Documents");
        assertTrue(shown(a, R.id.docUploadCard));
        // The first document row is a payslip.
        assertTrue(rows(a, R.id.profileExtra).get(0).startsWith("Payslip "));
        click(a, R.id.docUpload);
        // Uploading with no file picked is refused locally.
        assertEquals("Choose a file first.", text(a, R.id.docUploadStatus));

        ((Spinner) a.findViewById(R.id.docCategory)).setSelection(1);
        // Idling after the category change lets its selection listener run before the type
        // selection is set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) a.findViewById(R.id.docType)).setSelection(1);
        File file = new File(a.getCacheDir(), "licence.pdf");
        Files.write(file.toPath(), "%PDF-1.4 licence".getBytes());
        click(a, R.id.docPick);
        // The picker is started for a result with ACTION_GET_CONTENT; receiveResult hands back the
        // file's Uri as if the user had chosen it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The shown name is the last segment of the chosen Uri.
        assertEquals("licence.pdf", text(a, R.id.docFileName));
        click(a, R.id.docUpload);
        waitFor(() -> idle(a) && rows(a, R.id.profileExtra).contains("licence.pdf [PENDING REVIEW]"));
        // After a successful upload the chosen file is cleared.
        assertEquals("No file selected", text(a, R.id.docFileName));
        View uploaded = ((ViewGroup) a.findViewById(R.id.profileExtra)).getChildAt(4);
        // "%PDF-1.4 licence" is 8 + 1 + 7 = 16 ASCII bytes, which the detail line reports next to
        // the chosen document type.
        assertEquals("Practising licence · 16 bytes", ((TextView) uploaded.findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void exitCaseIsStoredListedAndFormCloses() throws Exception {
        HomeActivity a = amina();
        openDrawerRow(a, "Exit");
        assertTrue(shown(a, R.id.exitForm));
        type(a, R.id.exitNotice, "2027-01-04");
        type(a, R.id.exitLastDay, "2027-02-03");
        type(a, R.id.exitReason, "Relocating");
        type(a, R.id.exitLetter, "Thank you.");
        click(a, R.id.exitSubmit);
        // The list only fills after the server has stored the case, so the wait also needs at
        // least one row.
        waitFor(() -> idle(a) && !rows(a, R.id.profileExtra).isEmpty());
        assertEquals(List.of("Resignation · Relocating [SUBMITTED]"), rows(a, R.id.profileExtra));
        assertFalse(shown(a, R.id.exitForm));
    }

    @Test
    public void offerAcceptShowsAccepted() throws Exception {
        HomeActivity a = amina();
        openDrawerRow(a, "Offer");
        View offer = ((ViewGroup) a.findViewById(R.id.profileExtra)).getChildAt(0);
        // Button 0 of the offer row accepts it; the wait then requires the page title to be back
        // in the status line.
        clickAction(a, offer, 0);
        waitFor(() -> idle(a) && text(a, R.id.profileStatus).equals("My offer letter"));
        offer = ((ViewGroup) a.findViewById(R.id.profileExtra)).getChildAt(0);
        assertTrue(((TextView) offer.findViewById(R.id.detail)).getText().toString().contains("accepted"));
        // An accepted offer shows no action buttons.
        assertEquals(0, ((ViewGroup) offer.findViewById(R.id.actions)).getChildCount());
    }

    @Test
    public void trainingEnrollShowsEnrolled() throws Exception {
        HomeActivity a = amina();
        openDrawerRow(a, "Training");
        // No enrollments yet: an empty card, then the two courses.
        assertEquals(List.of("Basic life support", "Infection prevention"), rows(a, R.id.profileExtra));
        clickAction(a, ((ViewGroup) a.findViewById(R.id.profileExtra)).getChildAt(1), 0);
        // Enrolling adds one row: the enrolled course then shows twice with the ENROLLED badge and
        // the other course stays plain.
        waitFor(() -> idle(a) && rows(a, R.id.profileExtra).size() == 3);
        assertEquals(List.of("Basic life support [ENROLLED]", "Basic life support [ENROLLED]", "Infection prevention"),
                rows(a, R.id.profileExtra));
    }

    @Test
    public void guidelineFolderListsAndSearchNarrows() throws Exception {
        HomeActivity a = amina();
        openDrawerRow(a, "Medical");
        assertEquals(3, count(a, R.id.guideRows));
        assertEquals("3 of 3 documents", text(a, R.id.guideStatus));
        assertFalse(text(a, R.id.guideNotice).isEmpty());
        // setText fires the search filter at once, with no wait, and the match ignores case, so
        // "SEPSIS" still finds the sepsis document.
        type(a, R.id.guideSearch, "SEPSIS");
        assertEquals("1 of 3 documents", text(a, R.id.guideStatus));
        assertTrue(((TextView) recyclerRow(a, R.id.guideRows, 0).findViewById(R.id.title)).getText().toString().contains("Sepsis"));
        type(a, R.id.guideSearch, "zzz");
        assertTrue(shown(a, R.id.guideEmpty));
        assertEquals("No matching guidelines", ((TextView) a.findViewById(R.id.guideEmpty).findViewById(R.id.emptyTitle)).getText().toString());

        // The search is cleared before switching folders, so the Dental count covers all its
        // documents.
        type(a, R.id.guideSearch, "");
        openDrawerRow(a, "Dental");
        assertEquals(1, count(a, R.id.guideRows));
        recyclerRow(a, R.id.guideRows, 0).performClick();
        // Tapping a guideline row starts the viewer with that document's id as the guideline_id
        // extra.
        Intent open = started(a);
        assertEquals(GuidelineViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("den-infection", open.getStringExtra("guideline_id"));
    }

    @Test
    public void signOutLogsOutOnServerAndReturnsToLogin() throws Exception {
        HomeActivity a = amina();
        // The token is read before sign-out so the server's refusal of it can be checked
        // afterwards.
        String token = api().getToken();
        click(a, R.id.navSignOut);
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The local token is cleared at once, while the server logout runs in the background.
        assertEquals("", api().getToken());
        // The old token is refused once the background logout has reached the server.
        api().saveSession(token, null);
        waitFor(() -> {
            try {
                api().dashboard();
                return false;
            } catch (Exception e) {
                return "Unauthenticated.".equals(e.getMessage());
            }
        });
    }
}

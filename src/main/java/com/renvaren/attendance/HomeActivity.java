/*
 * Hosts the signed-in home screen as one activity. It swaps between the dashboard,
 * attendance/roster, leave apply/manage, profile and guidelines pages by toggling their
 * visibility. The drawer, built from the user's menu JSON, and the bottom bar both go through
 * showScreen, which records currentScreen/currentSection and resyncs tabs, bottom bar and drawer
 * highlight under the syncingNav/syncingTabs guards. Page tabs switch within a page through
 * handlePageTab. Each load runs its ApiClient call on a fresh background executor and posts the
 * result back through the main-thread Handler, where shared lists are refilled and adapters
 * notified. A stored token is required; without one onCreate hands off to LoginActivity.
 */
package com.renvaren.attendance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    /**
     * Background tasks post their results through this Handler, so view and list updates run on
     * the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private ApiClient api;
    private DrawerLayout drawer;
    private TabLayout pageTabs;
    private BottomNavigationView bottomNav;
    private ProgressBar progress;
    private TextView toolbarTitle;
    private TextView toolbarSubtitle;
    private View pageHome;
    private View pageAttendance;
    private View pageLeaveApply;
    private View pageLeaveManage;
    private View pageProfile;
    private View pageGuidelines;

    private RowAdapter attAdapter;
    private RowAdapter guidelineAdapter;
    private ManageAdapter manageAdapter;

    /**
     * Each menu item that got a drawer row, in row order; ensureGuidelinesMenu scans it to see
     * whether a guidelines entry already exists.
     */
    private final List<JSONObject> drawerTargets = new ArrayList<>();
    /**
     * Inflated drawer rows, each tagged with its menu JSON so refreshDrawerSelection can
     * re-highlight them after every screen change.
     */
    private final List<View> drawerRows = new ArrayList<>();
    /**
     * Backing list for attAdapter, shared by the attendance and roster views; it is cleared and
     * refilled in place because the adapter holds this same reference.
     */
    private final List<JSONObject> attRows = new ArrayList<>();
    /**
     * guidelineRows is the filtered subset the adapter displays; allGuidelines below keeps
     * everything the last load returned, so searching never needs a new request.
     */
    private final List<JSONObject> guidelineRows = new ArrayList<>();
    private final List<JSONObject> allGuidelines = new ArrayList<>();
    private final List<JSONObject> manageRows = new ArrayList<>();
    /**
     * Leave types in the same order as the leave type spinner's labels, so a spinner position
     * indexes directly into this list.
     */
    private final List<JSONObject> leaveTypes = new ArrayList<>();

    /**
     * currentScreen and currentSection decide which drawer row is highlighted and what
     * reloadCurrent refreshes; currentScope picks the leave queue and defaults to the supervisor
     * queue.
     */
    private String currentScreen = "dashboard";
    private String currentSection = "";
    private String currentScope = "supervisor";
    /**
     * Which tab set pageTabs currently holds: "time", "leave", "profile" or empty. handlePageTab
     * reads it to interpret a tab position, and configurePageTabs compares against it to skip
     * rebuilding.
     */
    private String tabsMode = "";
    /**
     * Set while the code selects a bottom item or tab itself, so the listeners ignore that
     * selection instead of reloading data or showing the screen again.
     */
    private boolean syncingNav;
    private boolean syncingTabs;

    /**
     * Wires the three recycler lists to their shared backing lists, sets up tabs and navigation,
     * and attaches the button and field handlers. It then shows and loads the dashboard.
     * bindUserHeader and buildDrawer first run from the cached user; loadDashboard later refreshes
     * both from the server response.
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        api = new ApiClient(this);
        // An empty token means no session, so the activity redirects and returns before inflating
        // the layout or doing any of the view lookups below.
        if (api.getToken().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        drawer = findViewById(R.id.drawer);
        drawer.setScrimColor(0xCC0F2A3A);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarSubtitle = findViewById(R.id.toolbarSubtitle);
        pageTabs = findViewById(R.id.pageTabs);
        bottomNav = findViewById(R.id.bottomNav);
        progress = findViewById(R.id.progress);
        pageHome = findViewById(R.id.pageHome);
        pageAttendance = findViewById(R.id.pageAttendance);
        pageLeaveApply = findViewById(R.id.pageLeaveApply);
        pageLeaveManage = findViewById(R.id.pageLeaveManage);
        pageProfile = findViewById(R.id.pageProfile);
        pageGuidelines = findViewById(R.id.pageGuidelines);

        RecyclerView att = findViewById(R.id.attRows);
        attAdapter = new RowAdapter(attRows, null);
        att.setLayoutManager(new LinearLayoutManager(this));
        att.setAdapter(attAdapter);

        RecyclerView guides = findViewById(R.id.guideRows);
        // Only guideline rows are clickable; the attendance adapter gets a null handler, so its
        // rows stay inert.
        guidelineAdapter = new RowAdapter(guidelineRows, this::openGuideline);
        guides.setLayoutManager(new LinearLayoutManager(this));
        guides.setAdapter(guidelineAdapter);

        RecyclerView manage = findViewById(R.id.leaveManageRows);
        manageAdapter = new ManageAdapter(manageRows);
        manage.setLayoutManager(new LinearLayoutManager(this));
        manage.setAdapter(manageAdapter);

        // Filters are filled before anything can call loadAttendance, which parses the year
        // spinner's selection.
        setupAttendanceFilters();
        setupHomeFeedTabs();
        setupPageTabs();
        setupBottomNav();

        findViewById(R.id.openDrawer).setOnClickListener(view -> drawer.open());
        findViewById(R.id.navSignOut).setOnClickListener(view -> signOut());
        findViewById(R.id.refresh).setOnClickListener(view -> reloadCurrent());
        findViewById(R.id.attLoad).setOnClickListener(view -> reloadTimePage());
        findViewById(R.id.leaveSubmit).setOnClickListener(view -> submitLeave());
        findViewById(R.id.exitSubmit).setOnClickListener(view -> submitResignation());
        // Opens the system content picker for any MIME type; the result comes back through
        // pickDocument to onDocumentPicked.
        findViewById(R.id.docPick).setOnClickListener(view -> pickDocument.launch("*/*"));
        findViewById(R.id.docUpload).setOnClickListener(view -> submitDocument());
        ((Spinner) findViewById(R.id.docCategory)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Changing the category rebuilds the document type spinner from that category's types.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { bindDocTypes(pos); }
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // All four date fields open the same kind of picker and receive text zero-padded as
        // year-month-day.
        bindDatePicker(findViewById(R.id.leaveStartLayout), findViewById(R.id.leaveStart));
        bindDatePicker(findViewById(R.id.leaveEndLayout), findViewById(R.id.leaveEnd));
        bindDatePicker(findViewById(R.id.exitNoticeLayout), findViewById(R.id.exitNotice));
        bindDatePicker(findViewById(R.id.exitLastDayLayout), findViewById(R.id.exitLastDay));
        ((EditText) findViewById(R.id.guideSearch)).addTextChangedListener(new TextWatcher() {
            // Each edit refilters the guidelines that are already loaded; no request is made.
            public void afterTextChanged(Editable s) { filterGuidelines(s == null ? "" : s.toString()); }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        bindUserHeader();
        buildDrawer();
        // The dashboard page is shown before its data arrives; loadDashboard fills it when the
        // response is posted back.
        showScreen("dashboard", "", "Home");
        loadDashboard();
    }

    /**
     * Fills the greeting, drawer header and profile initials from the cached user JSON, and does
     * nothing when no user is cached. The meta line joins role and organization with a middle dot
     * when both exist, so role "Nurse" and organization "Ward" give "Nurse · Ward". When only one
     * is present, that one is used alone.
     */
    private void bindUserHeader() {
        JSONObject user = api.getUser();
        if (user == null) return;
        String name = user.optString("name", "User");
        String ini = initials(name);
        ((TextView) findViewById(R.id.homeGreeting)).setText(greeting() + ", " + firstName(name));
        String role = user.optString("role_label", "");
        String org = user.optString("organization_name", "");
        String meta = org.isEmpty() ? role : (role.isEmpty() ? org : role + " · " + org);
        ((TextView) findViewById(R.id.homeMeta)).setText(meta);
        toolbarSubtitle.setText(meta);
        ((TextView) findViewById(R.id.navName)).setText(name);
        TextView navRole = findViewById(R.id.navRole);
        navRole.setText(role.isEmpty() ? "Staff" : role);
        navRole.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.navMeta)).setText(org.isEmpty() ? meta : org);
        ((TextView) findViewById(R.id.navInitials)).setText(ini);
        TextView profileInit = findViewById(R.id.profileInitials);
        if (profileInit != null) profileInit.setText(ini);
    }

    /**
     * The server logout call runs on a background thread while the local session is cleared right
     * away, so the login screen opens without waiting for the network. The background call keeps
     * the token read here, since the local clear would otherwise remove it before the request.
     */
    private void signOut() {
        String token = api.getToken();
        ApiClient session = new ApiClient(this) { @Override public String getToken() { return token; } };
        Executors.newSingleThreadExecutor().execute(session::logout);
        api.logoutLocal();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Rebuilds the drawer from scratch. Views and both tracking lists are cleared first, so a
     * rebuild after loadDashboard does not duplicate rows. A root with non-empty children becomes
     * a section header followed by one row per child. A childless root that looks like a
     * guidelines item gets its own "Clinical Guidelines" header, and any other root is a plain
     * row. Default guideline rows are appended when none target the guidelines screen, and the
     * highlight is reapplied last.
     */
    private void buildDrawer() {
        LinearLayout menu = findViewById(R.id.navMenu);
        menu.removeAllViews();
        drawerTargets.clear();
        drawerRows.clear();

        JSONObject user = api.getUser();
        // A missing user and a missing "menu" key both yield an empty menu, leaving only the
        // default guideline entries.
        JSONArray roots = user == null ? new JSONArray() : user.optJSONArray("menu");
        if (roots == null) roots = new JSONArray();

        for (int i = 0; i < roots.length(); i++) {
            JSONObject parent = roots.optJSONObject(i);
            if (parent == null) continue;
            JSONArray children = parent.optJSONArray("children");
            if (children != null && children.length() > 0) {
                addDrawerSection(menu, parent.optString("label", "Menu"));
                for (int j = 0; j < children.length(); j++) {
                    JSONObject child = children.optJSONObject(j);
                    if (child != null) addDrawerRow(menu, child);
                }
            } else if (isGuidelinesItem(parent)) {
                addDrawerSection(menu, "Clinical Guidelines");
                addDrawerRow(menu, parent);
            } else {
                addDrawerRow(menu, parent);
            }
        }
        ensureGuidelinesMenu(menu);
        refreshDrawerSelection();
    }

    /**
     * Matches on any of screen, id, or a case-insensitive "guideline" in the label, so an item can
     * get the guidelines header even when its screen is something else.
     */
    private boolean isGuidelinesItem(JSONObject item) {
        String screen = item.optString("screen");
        String id = item.optString("id");
        String label = item.optString("label", "").toLowerCase(Locale.US);
        return "guidelines".equals(screen) || "clinical-guidelines".equals(id) || label.contains("guideline");
    }

    /**
     * Looks only at the screen field of items already added. An item labelled as guidelines but
     * with another screen still leads to the three default folders being appended. Each default
     * carries screen "guidelines" and a section that loadGuidelines later uses as the folder.
     */
    private void ensureGuidelinesMenu(LinearLayout menu) {
        for (JSONObject item : drawerTargets) {
            if ("guidelines".equals(item.optString("screen"))) return;
        }
        addDrawerSection(menu, "Clinical Guidelines");
        try {
            addDrawerRow(menu, guidelineItem("guidelines-medical", "Medical", "medical"));
            addDrawerRow(menu, guidelineItem("guidelines-radiology", "Radiology", "radiology"));
            addDrawerRow(menu, guidelineItem("guidelines-dental", "Dental", "dental"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a menu entry in the same shape as server menu items, so it goes through the same row,
     * icon and selection logic.
     */
    private JSONObject guidelineItem(String id, String label, String section) throws Exception {
        JSONObject item = new JSONObject();
        item.put("id", id);
        item.put("label", label);
        item.put("icon", "folder");
        item.put("screen", "guidelines");
        item.put("section", section);
        return item;
    }

    private void addDrawerSection(LinearLayout menu, String label) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_drawer_section, menu, false);
        ((TextView) row.findViewById(R.id.sectionLabel)).setText(label);
        menu.addView(row);
    }

    /**
     * Records the item in drawerTargets and tags the row with it; tapping the row opens the target
     * and then closes the drawer.
     */
    private void addDrawerRow(LinearLayout menu, JSONObject item) {
        drawerTargets.add(item);
        View row = LayoutInflater.from(this).inflate(R.layout.item_drawer_row, menu, false);
        ((TextView) row.findViewById(R.id.itemLabel)).setText(item.optString("label", "Item"));
        ((ImageView) row.findViewById(R.id.itemIcon)).setImageResource(iconFor(item));
        row.setTag(item);
        row.setOnClickListener(view -> { openTarget(item); drawer.close(); });
        drawerRows.add(row);
        menu.addView(row);
    }

    /**
     * Highlights every row whose tagged item matches the current screen, section and scope, and
     * resets the rest; a row without a JSON tag stays unselected.
     */
    private void refreshDrawerSelection() {
        for (View row : drawerRows) {
            boolean active = row.getTag() instanceof JSONObject && matchesCurrent((JSONObject) row.getTag());
            row.setSelected(active);
            ImageView icon = row.findViewById(R.id.itemIcon);
            TextView label = row.findViewById(R.id.itemLabel);
            row.findViewById(R.id.iconWrap).setBackgroundResource(active ? R.drawable.bg_drawer_icon_on : R.drawable.bg_drawer_icon);
            icon.setColorFilter(0xFF173B52);
            label.setTextColor(active ? Color.WHITE : 0xFF1A2F3A);
        }
    }

    /**
     * An item matches only when its screen equals currentScreen; an empty section or scope acts as
     * a wildcard. For example, screen "leave-manage" with scope "hr" matches while currentScope is
     * "hr" but not while it is "supervisor". An item with no scope matches either.
     */
    private boolean matchesCurrent(JSONObject item) {
        String screen = item.optString("screen");
        String section = item.optString("section", "");
        String scope = item.optString("scope", "");
        if (!screen.equals(currentScreen)) return false;
        if (!section.isEmpty() && !section.equals(currentSection)) return false;
        return scope.isEmpty() || scope.equals(currentScope);
    }

    /**
     * Shows the page for the item's screen, then starts that page's load. A profile item without a
     * section opens the overview. A screen outside these cases hides every page and loads nothing,
     * because showScreen makes no page visible for it.
     */
    private void openTarget(JSONObject item) {
        String screen = item.optString("screen", "dashboard");
        String section = item.optString("section", "");
        String scope = item.optString("scope", "");
        // The scope is stored before showScreen, whose drawer highlight matches rows by
        // currentScope, and before loading, because loadLeaveManage derives its queue from it; an
        // item without a scope falls back to the supervisor queue.
        if ("leave-manage".equals(screen)) currentScope = scope.isEmpty() ? "supervisor" : scope;
        showScreen(screen, section, item.optString("label", "Medico HRMS"));
        switch (screen) {
            case "dashboard": loadDashboard(); break;
            case "attendance": loadAttendance(); break;
            case "roster": loadRoster(); break;
            case "leave-apply": loadLeaveApply(); break;
            case "leave-manage": loadLeaveManage(); break;
            case "profile": loadProfile(section.isEmpty() ? "overview" : section); break;
            case "guidelines": loadGuidelines(); break;
        }
    }

    /**
     * Records the screen and section and makes only the matching page visible; attendance and
     * roster share one page. It then realigns the page tabs, bottom bar and drawer highlight. No
     * data is loaded here; callers follow it with the matching load call.
     */
    private void showScreen(String screen, String section, String title) {
        currentScreen = screen;
        currentSection = section;
        toolbarTitle.setText(title);
        pageHome.setVisibility("dashboard".equals(screen) ? View.VISIBLE : View.GONE);
        pageAttendance.setVisibility("attendance".equals(screen) || "roster".equals(screen) ? View.VISIBLE : View.GONE);
        pageLeaveApply.setVisibility("leave-apply".equals(screen) ? View.VISIBLE : View.GONE);
        pageLeaveManage.setVisibility("leave-manage".equals(screen) ? View.VISIBLE : View.GONE);
        pageProfile.setVisibility("profile".equals(screen) ? View.VISIBLE : View.GONE);
        pageGuidelines.setVisibility("guidelines".equals(screen) ? View.VISIBLE : View.GONE);
        // Runs after the visibility lines because, for leave screens, it calls applyLeavePane,
        // which overrides the apply/manage visibility just set.
        configurePageTabs(screen, section);
        syncBottomNav(screen);
        refreshDrawerSelection();
    }

    /**
     * Each bottom item shows a fixed screen and loads it; the profile item always opens the
     * overview section. Returning true keeps the tapped item selected, and selections made by
     * syncBottomNav are skipped through syncingNav.
     */
    private void setupBottomNav() {
        bottomNav.setOnItemSelectedListener(item -> {
            if (syncingNav) return true;
            int id = item.getItemId();
            if (id == R.id.nav_home) {
                showScreen("dashboard", "", "Home");
                loadDashboard();
            } else if (id == R.id.nav_attendance) {
                showScreen("attendance", "", "My Attendance");
                loadAttendance();
            } else if (id == R.id.nav_leave) {
                showScreen("leave-apply", "", "Leave");
                loadLeaveApply();
            } else if (id == R.id.nav_profile) {
                showScreen("profile", "overview", "Profile");
                loadProfile("overview");
            }
            return true;
        });
    }

    /**
     * The dashboard's two preview lists share one spot: tab 0 shows the leave preview and tab 1
     * the attendance preview. loadDashboard fills both whichever tab is selected.
     */
    private void setupHomeFeedTabs() {
        TabLayout tabs = findViewById(R.id.homeFeedTabs);
        tabs.removeAllTabs();
        tabs.addTab(tabs.newTab().setText("Leave"));
        tabs.addTab(tabs.newTab().setText("Attendance"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                boolean leave = tab.getPosition() == 0;
                findViewById(R.id.homeLeavePreview).setVisibility(leave ? View.VISIBLE : View.GONE);
                findViewById(R.id.homeAttendancePreview).setVisibility(leave ? View.GONE : View.VISIBLE);
            }
            public void onTabUnselected(TabLayout.Tab tab) { }
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }

    /**
     * User taps go to handlePageTab. Selections made while syncingTabs is set, including the ones
     * triggered by removeAllTabs and addTab, are ignored.
     */
    private void setupPageTabs() {
        pageTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                if (syncingTabs) return;
                handlePageTab(tab.getPosition());
            }
            public void onTabUnselected(TabLayout.Tab tab) { }
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }

    /**
     * Maps a screen to its bottom item. Attendance and roster go to Attendance, any screen
     * starting with "leave" to Leave, profile to Profile, and everything else, guidelines
     * included, to Home. Nothing happens when the item is already selected; otherwise the
     * selection is wrapped in syncingNav so the listener does not show and reload the screen
     * again.
     */
    private void syncBottomNav(String screen) {
        int target = R.id.nav_home;
        if ("attendance".equals(screen) || "roster".equals(screen)) target = R.id.nav_attendance;
        else if (screen.startsWith("leave")) target = R.id.nav_leave;
        else if ("profile".equals(screen)) target = R.id.nav_profile;
        if (bottomNav.getSelectedItemId() == target) return;
        syncingNav = true;
        bottomNav.setSelectedItemId(target);
        syncingNav = false;
    }

    /**
     * Chooses the tab set for a screen. The time and leave sets are rebuilt only when tabsMode
     * changes, then the tab matching the screen is selected. The profile set is rebuilt from the
     * menu on every call. Other screens hide and empty the tabs. Every change made here runs with
     * syncingTabs set, so handlePageTab is not triggered.
     */
    private void configurePageTabs(String screen, String section) {
        if ("attendance".equals(screen) || "roster".equals(screen)) {
            pageTabs.setVisibility(View.VISIBLE);
            // When the time set is already present, rebuilding is skipped, so switching between
            // attendance and roster only moves the selection.
            if (!"time".equals(tabsMode)) {
                tabsMode = "time";
                syncingTabs = true;
                pageTabs.removeAllTabs();
                pageTabs.addTab(pageTabs.newTab().setText("My attendance"));
                pageTabs.addTab(pageTabs.newTab().setText("My roster"));
                syncingTabs = false;
            }
            // Roster selects the second tab and attendance the first.
            int pos = "roster".equals(screen) ? 1 : 0;
            TabLayout.Tab tab = pageTabs.getTabAt(pos);
            if (tab != null && pageTabs.getSelectedTabPosition() != pos) {
                syncingTabs = true;
                tab.select();
                syncingTabs = false;
            }
            return;
        }
        if ("leave-apply".equals(screen) || "leave-manage".equals(screen)) {
            pageTabs.setVisibility(View.VISIBLE);
            if (!"leave".equals(tabsMode)) {
                tabsMode = "leave";
                syncingTabs = true;
                pageTabs.removeAllTabs();
                pageTabs.addTab(pageTabs.newTab().setText("Apply"));
                pageTabs.addTab(pageTabs.newTab().setText("My requests"));
                // Whether Approvals exists is decided only when the leave set is built, from the
                // menu as it is at that moment.
                if (hasLeaveManage()) pageTabs.addTab(pageTabs.newTab().setText("Approvals"));
                syncingTabs = false;
            }
            // Leave-manage aims at the Approvals tab: with three tabs pos is min(2, 2) = 2, and
            // with only Apply and My requests it is min(2, 1) = 1. Leave-apply always uses tab 0.
            int pos = "leave-manage".equals(screen) ? Math.min(2, pageTabs.getTabCount() - 1) : 0;
            TabLayout.Tab tab = pageTabs.getTabAt(Math.max(0, pos));
            if (tab != null && pageTabs.getSelectedTabPosition() != pos) {
                syncingTabs = true;
                tab.select();
                syncingTabs = false;
            }
            // Runs after showScreen's visibility lines, so the pane for pos decides which leave
            // page ends up visible.
            applyLeavePane(pos);
            return;
        }
        if ("profile".equals(screen)) {
            pageTabs.setVisibility(View.VISIBLE);
            tabsMode = "profile";
            List<String[]> tabs = profileTabs();
            syncingTabs = true;
            pageTabs.removeAllTabs();
            int selected = 0;
            for (int i = 0; i < tabs.size(); i++) {
                TabLayout.Tab t = pageTabs.newTab().setText(tabs.get(i)[1]);
                t.setTag(tabs.get(i)[0]);
                pageTabs.addTab(t);
                // The tab whose tag equals the requested section is selected; an unknown section
                // leaves the Overview tab at index 0.
                if (tabs.get(i)[0].equals(section)) selected = i;
            }
            TabLayout.Tab active = pageTabs.getTabAt(selected);
            if (active != null) active.select();
            syncingTabs = false;
            return;
        }
        // Any other screen clears the mode, so the next time or leave screen rebuilds its tabs.
        tabsMode = "";
        pageTabs.setVisibility(View.GONE);
        syncingTabs = true;
        pageTabs.removeAllTabs();
        syncingTabs = false;
    }

    /**
     * Interprets a user tab tap according to tabsMode. It sets currentScreen directly (and, for
     * time tabs, the toolbar title) rather than going through showScreen, then loads the data for
     * the chosen tab.
     */
    private void handlePageTab(int position) {
        if ("time".equals(tabsMode)) {
            if (position == 1) {
                currentScreen = "roster";
                toolbarTitle.setText("My Roster");
                loadRoster();
            } else {
                currentScreen = "attendance";
                toolbarTitle.setText("My Attendance");
                loadAttendance();
            }
            return;
        }
        if ("leave".equals(tabsMode)) {
            applyLeavePane(position);
            // Position 2 is Approvals, which exists only when hasLeaveManage was true when the
            // tabs were built.
            if (position >= 2) {
                currentScreen = "leave-manage";
                loadLeaveManage();
            } else {
                currentScreen = "leave-apply";
                // My requests (1) always reloads the bundle. Apply (0) reloads only while
                // leaveTypes is empty; otherwise the form keeps its current values, since
                // loadLeaveApply resets both dates to today.
                if (position == 1 || leaveTypes.isEmpty()) loadLeaveApply();
            }
            return;
        }
        if ("profile".equals(tabsMode)) {
            TabLayout.Tab tab = pageTabs.getTabAt(position);
            // Profile tabs carry their section key as the tag; a tab without a string tag falls
            // back to overview.
            String section = tab != null && tab.getTag() instanceof String ? (String) tab.getTag() : "overview";
            currentScreen = "profile";
            loadProfile(section);
        }
    }

    /**
     * Position 2 or higher shows the manage page; 0 and 1 both use the apply page, showing the
     * form for 0 and the request list for 1. For example, position 1 hides the manage page and the
     * form and shows leaveRequestsBlock.
     */
    private void applyLeavePane(int position) {
        boolean manage = position >= 2;
        pageLeaveApply.setVisibility(manage ? View.GONE : View.VISIBLE);
        pageLeaveManage.setVisibility(manage ? View.VISIBLE : View.GONE);
        if (!manage) {
            findViewById(R.id.leaveApplyForm).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.leaveRequestsBlock).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when any flattened menu item targets leave-manage; the cached user is re-read on each
     * call.
     */
    private boolean hasLeaveManage() {
        for (JSONObject item : flattenMenu()) {
            if ("leave-manage".equals(item.optString("screen"))) return true;
        }
        return false;
    }

    /**
     * Always starts with Overview, then adds one tab per profile-screen menu item in menu order,
     * skipping sections already present. Items with sections "overview", "documents" and
     * "documents" therefore add just one Documents tab after Overview. A missing label falls back
     * to sectionTitle for the section.
     */
    private List<String[]> profileTabs() {
        List<String[]> tabs = new ArrayList<>();
        tabs.add(new String[]{"overview", "Overview"});
        for (JSONObject item : flattenMenu()) {
            if (!"profile".equals(item.optString("screen"))) continue;
            String section = item.optString("section", "overview");
            String label = item.optString("label", sectionTitle(section));
            boolean duplicate = false;
            for (String[] tab : tabs) if (tab[0].equals(section)) { duplicate = true; break; }
            if (!duplicate) tabs.add(new String[]{section, label});
        }
        return tabs;
    }

    /**
     * Returns leaf menu items: the children of roots that have a children array, and the roots
     * that have none. A root whose children array is present but empty contributes nothing here,
     * although buildDrawer shows such a root as a row.
     */
    private List<JSONObject> flattenMenu() {
        List<JSONObject> out = new ArrayList<>();
        JSONObject user = api.getUser();
        JSONArray roots = user == null ? null : user.optJSONArray("menu");
        if (roots == null) return out;
        for (int i = 0; i < roots.length(); i++) {
            JSONObject parent = roots.optJSONObject(i);
            if (parent == null) continue;
            JSONArray children = parent.optJSONArray("children");
            if (children != null) {
                for (int j = 0; j < children.length(); j++) {
                    JSONObject child = children.optJSONObject(j);
                    if (child != null) out.add(child);
                }
            } else {
                out.add(parent);
            }
        }
        return out;
    }

    /**
     * Picks an icon by testing rules in a fixed order, and earlier rules win: a label "Roster
     * approvals" gets the roster icon before the approval rules are reached. Labels and ids are
     * compared lowercased, while screen and section are compared exactly. Items that match nothing
     * get the home icon for the dashboard screen and the dashboard icon otherwise.
     */
    private int iconFor(JSONObject item) {
        String screen = item.optString("screen");
        String section = item.optString("section");
        String label = item.optString("label", "").toLowerCase(Locale.US);
        String id = item.optString("id", "").toLowerCase(Locale.US);
        if (label.contains("roster") || "roster".equals(screen) || id.contains("roster")) return R.drawable.ic_menu_roster;
        if (label.contains("attendance") || "attendance".equals(screen) || id.contains("attendance")) return R.drawable.ic_menu_clock;
        if (label.contains("apply") || "leave-apply".equals(screen)) return R.drawable.ic_menu_apply;
        if (label.contains("sent back") || label.contains("return")) return R.drawable.ic_menu_undo;
        if (label.contains("supervisor")) return R.drawable.ic_menu_check;
        // A bare "hr" substring is not enough; the label must also mention leave or approval.
        if (label.contains("hr") && (label.contains("leave") || label.contains("approval"))) return R.drawable.ic_menu_hr;
        if ("documents".equals(section) || label.contains("document")) return R.drawable.ic_menu_folder;
        if ("guidelines".equals(screen) || label.contains("guideline") || id.contains("guideline")
            || "medical".equals(section) || "radiology".equals(section) || "dental".equals(section)) return R.drawable.ic_menu_book;
        if ("employment".equals(section) || label.contains("employment")) return R.drawable.ic_menu_work;
        if ("assignments".equals(section) || label.contains("assignment")) return R.drawable.ic_menu_team;
        if ("exit".equals(section) || label.contains("resign") || label.contains("exit")) return R.drawable.ic_logout;
        if ("offer".equals(section) || label.contains("offer")) return R.drawable.ic_menu_offer;
        if ("training".equals(section) || label.contains("training")) return R.drawable.ic_menu_school;
        if ("personal".equals(section) || "overview".equals(section) || "profile".equals(screen)) return R.drawable.ic_nav_profile;
        // Catches leave screens that none of the earlier label and section rules matched.
        if (screen.startsWith("leave")) return R.drawable.ic_menu_plane;
        return "dashboard".equals(screen) ? R.drawable.ic_nav_home : R.drawable.ic_nav_dashboard;
    }

    /**
     * Backs the refresh button: reloads whatever currentScreen names. A profile reload keeps the
     * current section, and dashboard or any unrecognized screen falls through to loadDashboard.
     */
    private void reloadCurrent() {
        switch (currentScreen) {
            case "attendance": loadAttendance(); break;
            case "roster": loadRoster(); break;
            case "leave-apply": loadLeaveApply(); break;
            case "leave-manage": loadLeaveManage(); break;
            case "profile": loadProfile(currentSection.isEmpty() ? "overview" : currentSection); break;
            case "guidelines": loadGuidelines(); break;
            default: loadDashboard();
        }
    }

    /**
     * Fetches the dashboard, then on the UI thread fills the four KPI tiles and both preview
     * lists. When the response includes a user object, it is saved into the session with the
     * existing token and the header and drawer are rebuilt, so menu changes reach the UI. On
     * failure the exception message replaces the header meta line.
     */
    private void loadDashboard() {
        progress.setVisibility(View.VISIBLE);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                JSONObject d = api.dashboard();
                JSONObject kpis = d.optJSONObject("kpis");
                JSONArray leave = d.optJSONArray("recent_leave");
                JSONArray attendance = d.optJSONArray("recent_attendance");
                JSONObject user = d.optJSONObject("user");
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    if (user != null) {
                        api.saveSession(api.getToken(), user);
                        bindUserHeader();
                        buildDrawer();
                    }
                    ((TextView) findViewById(R.id.homeKpiPresent)).setText(kpis == null ? "0" : String.valueOf(kpis.optInt("present_days", 0)));
                    // remaining_leave is shown as given, so a number or text both display. Absent
                    // or JSON null shows a dash, unlike the other tiles, which default to 0.
                    Object remaining = kpis == null ? null : kpis.opt("remaining_leave");
                    ((TextView) findViewById(R.id.homeKpiLeave)).setText(remaining == null || remaining == JSONObject.NULL ? "—" : String.valueOf(remaining));
                    ((TextView) findViewById(R.id.homeKpiPending)).setText(kpis == null ? "0" : String.valueOf(kpis.optInt("pending_leave", 0)));
                    ((TextView) findViewById(R.id.homeKpiTasks)).setText(kpis == null ? "0" : String.valueOf(kpis.optInt("tasks", 0)));

                    LinearLayout leaveHost = findViewById(R.id.homeLeavePreview);
                    LinearLayout attHost = findViewById(R.id.homeAttendancePreview);
                    // fillPreview caps each preview at eight rows.
                    fillPreview(leaveHost, leave);
                    fillPreview(attHost, attendance);
                });
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.homeMeta)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Loads the folder for currentSection, or medical when it is empty, keeps the full result in
     * allGuidelines and re-applies whatever is in the search box. A failure clears both lists and
     * shows the empty card with the exception message.
     */
    private void loadGuidelines() {
        progress.setVisibility(View.VISIBLE);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // currentSection is read on the background thread when the task runs, not when
                // loadGuidelines was called.
                String section = currentSection.isEmpty() ? "medical" : currentSection;
                JSONObject d = api.guidelines(section);
                JSONArray arr = d.optJSONArray("items");
                String notice = d.optString("notice", "");
                List<JSONObject> out = new ArrayList<>();
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.optJSONObject(i);
                        if (item != null) out.add(item);
                    }
                }
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    allGuidelines.clear();
                    allGuidelines.addAll(out);
                    // An empty notice leaves the previous notice text in place.
                    if (!notice.isEmpty()) ((TextView) findViewById(R.id.guideNotice)).setText(notice);
                    EditText search = findViewById(R.id.guideSearch);
                    filterGuidelines(search.getText() == null ? "" : search.getText().toString());
                });
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    allGuidelines.clear();
                    guidelineRows.clear();
                    guidelineAdapter.notifyDataSetChanged();
                    View empty = findViewById(R.id.guideEmpty);
                    empty.setVisibility(View.VISIBLE);
                    ((TextView) empty.findViewById(R.id.emptyTitle)).setText("Could not load guidelines");
                    ((TextView) empty.findViewById(R.id.emptyDetail)).setText(e.getMessage());
                    ((TextView) findViewById(R.id.guideStatus)).setText("");
                });
            }
        });
    }

    /**
     * Does a case-insensitive substring match of the trimmed query against title and detail; an
     * empty query keeps every item. The status reads like "3 of 10 documents". The empty card
     * tells an empty folder apart from a search with no hits.
     */
    private void filterGuidelines(String query) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.US);
        guidelineRows.clear();
        for (JSONObject item : allGuidelines) {
            String title = item.optString("title", "").toLowerCase(Locale.US);
            String detail = item.optString("detail", "").toLowerCase(Locale.US);
            if (needle.isEmpty() || title.contains(needle) || detail.contains(needle)) guidelineRows.add(item);
        }
        guidelineAdapter.notifyDataSetChanged();
        boolean empty = guidelineRows.isEmpty();
        View emptyView = findViewById(R.id.guideEmpty);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            ((TextView) emptyView.findViewById(R.id.emptyTitle)).setText(allGuidelines.isEmpty()
                ? "No " + guidelineFolderLabel() + " guidelines yet" : "No matching guidelines");
            ((TextView) emptyView.findViewById(R.id.emptyDetail)).setText(allGuidelines.isEmpty()
                ? "Add PDF files to the " + guidelineFolderLabel() + " folder and refresh." : "Try a different search term.");
        }
        ((TextView) findViewById(R.id.guideStatus)).setText(allGuidelines.isEmpty() ? ""
            : guidelineRows.size() + " of " + allGuidelines.size() + " documents");
    }

    /**
     * Folder name used in empty-state text; any section other than dental or radiology reads as
     * Medical.
     */
    private String guidelineFolderLabel() {
        switch (currentSection) {
            case "dental": return "Dental";
            case "radiology": return "Radiology";
            default: return "Medical";
        }
    }

    /**
     * Passes the guideline id and title to the viewer; a missing title falls back to a generic
     * label.
     */
    private void openGuideline(JSONObject item) {
        Intent intent = new Intent(this, GuidelineViewerActivity.class);
        intent.putExtra("guideline_id", item.optString("id"));
        intent.putExtra("guideline_title", item.optString("title", "Clinical guideline"));
        startActivity(intent);
    }

    /**
     * The shared time page's load button reloads whichever of attendance or roster is showing.
     */
    private void reloadTimePage() {
        if ("roster".equals(currentScreen)) loadRoster();
        else loadAttendance();
    }

    /**
     * The month spinner starts on the current month; Calendar.MONTH is zero-based, so March
     * selects index 2. The year list runs from the current year back four years, five entries in
     * all, with the current year first and therefore selected by default.
     */
    private void setupAttendanceFilters() {
        Spinner month = findViewById(R.id.attMonth);
        Spinner year = findViewById(R.id.attYear);
        String[] months = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
        month.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, months));
        Calendar now = Calendar.getInstance();
        month.setSelection(now.get(Calendar.MONTH));
        List<String> years = new ArrayList<>();
        int start = now.get(Calendar.YEAR);
        for (int i = start; i >= start - 4; i--) years.add(String.valueOf(i));
        year.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, years));
    }

    /**
     * Reads month and year on the UI thread before going to the background. The month is spinner
     * position plus one, so Jan gives 1, and the year is parsed from the selected string. The
     * result is bound by bindTimeRows in attendance mode; errors go to the status line.
     */
    private void loadAttendance() {
        Spinner month = findViewById(R.id.attMonth);
        Spinner year = findViewById(R.id.attYear);
        int m = month.getSelectedItemPosition() + 1;
        // The year spinner holds strings made from ints in setupAttendanceFilters, so this parse
        // handles any of its entries.
        int y = Integer.parseInt(String.valueOf(year.getSelectedItem()));
        progress.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.attStatus)).setText("Loading attendance…");
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                JSONObject d = api.attendance(m, y);
                JSONArray arr = d.optJSONArray("items");
                JSONObject summary = d.optJSONObject("summary");
                List<JSONObject> items = parseItems(arr);
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    bindTimeRows(items, summary, false);
                });
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.attStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Same flow as loadAttendance, but it calls the roster endpoint and binds in roster mode.
     */
    private void loadRoster() {
        Spinner month = findViewById(R.id.attMonth);
        Spinner year = findViewById(R.id.attYear);
        int m = month.getSelectedItemPosition() + 1;
        int y = Integer.parseInt(String.valueOf(year.getSelectedItem()));
        progress.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.attStatus)).setText("Loading roster…");
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                JSONObject d = api.roster(m, y);
                JSONArray arr = d.optJSONArray("items");
                JSONObject summary = d.optJSONObject("summary");
                List<JSONObject> items = parseItems(arr);
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    bindTimeRows(items, summary, true);
                });
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.attStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Shared binder for both views: it swaps the backing rows, relabels the three KPI tiles and
     * reads different summary keys depending on roster. A null summary shows 0 in every tile. An
     * empty result hides the list and shows an empty card worded for the mode.
     */
    private void bindTimeRows(List<JSONObject> items, JSONObject summary, boolean roster) {
        attRows.clear();
        attRows.addAll(items);
        attAdapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.attKpiPresentLabel)).setText(roster ? "Scheduled" : "Present");
        ((TextView) findViewById(R.id.attKpiLeaveLabel)).setText(roster ? "Off" : "Leave");
        ((TextView) findViewById(R.id.attKpiLateLabel)).setText(roster ? "Open" : "Late");
        if (roster) {
            ((TextView) findViewById(R.id.attKpiPresent)).setText(summary == null ? "0" : String.valueOf(summary.optInt("scheduled_days")));
            ((TextView) findViewById(R.id.attKpiLeave)).setText(summary == null ? "0" : String.valueOf(summary.optInt("off_days")));
            ((TextView) findViewById(R.id.attKpiLate)).setText(summary == null ? "0" : String.valueOf(summary.optInt("open_days")));
            ((TextView) findViewById(R.id.attSummary)).setText(items.size() + " day(s) on your roster");
        } else {
            ((TextView) findViewById(R.id.attKpiPresent)).setText(summary == null ? "0" : String.valueOf(summary.optInt("present_days")));
            ((TextView) findViewById(R.id.attKpiLeave)).setText(summary == null ? "0" : String.valueOf(summary.optInt("leave_days")));
            ((TextView) findViewById(R.id.attKpiLate)).setText(summary == null ? "0" : String.valueOf(summary.optInt("late_arrivals")));
            ((TextView) findViewById(R.id.attSummary)).setText(items.size() + " day(s) in this period");
        }
        ((TextView) findViewById(R.id.attStatus)).setText("");
        // The list and the empty card are toggled together, so only one of them is visible.
        findViewById(R.id.attEmpty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.attRows).setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        if (items.isEmpty()) setEmpty(findViewById(R.id.attEmpty), roster ? "No roster yet" : "No attendance yet", roster
            ? "Shifts assigned to you will appear here." : "Clock-ins for this month will appear here.");
    }

    /**
     * Loads leave types, balances and this user's requests in one call. On the UI thread it
     * refills leaveTypes and the type spinner in the same order, builds the balance hint, resets
     * both dates to today and redraws the request list.
     */
    private void loadLeaveApply() {
        progress.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.leaveApplyStatus)).setText("Loading leave balances…");
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                JSONObject d = api.leaveBundle();
                JSONArray types = d.optJSONArray("leaveTypes");
                JSONArray balances = d.optJSONArray("balances");
                JSONArray requests = d.optJSONArray("requests");
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    leaveTypes.clear();
                    List<String> labels = new ArrayList<>();
                    // With balances Annual 12 and Sick 5, the hint reads "Balances: Annual 12 ·
                    // Sick 5"; the separator is keyed on the array index.
                    StringBuilder hint = new StringBuilder("Balances: ");
                    if (types != null) {
                        for (int i = 0; i < types.length(); i++) {
                            JSONObject t = types.optJSONObject(i);
                            if (t != null) {
                                leaveTypes.add(t);
                                labels.add(t.optString("type_name", "Leave"));
                            }
                        }
                    }
                    if (balances != null) {
                        for (int i = 0; i < balances.length(); i++) {
                            JSONObject b = balances.optJSONObject(i);
                            if (b != null) {
                                if (i > 0) hint.append(" · ");
                                hint.append(b.optString("type_name")).append(" ").append(b.opt("current_balance"));
                            }
                        }
                    }
                    ((Spinner) findViewById(R.id.leaveType)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
                    ((TextView) findViewById(R.id.leaveBalanceHint)).setText(hint.toString());
                    ((TextView) findViewById(R.id.leaveStart)).setText(today());
                    ((TextView) findViewById(R.id.leaveEnd)).setText(today());
                    fillLeaveRequests(requests);
                    ((TextView) findViewById(R.id.leaveApplyStatus)).setText("");
                });
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.leaveApplyStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Redraws the request list from scratch; a null or empty array shows one empty card. Each
     * row's detail reads "start to end · N day(s)", with the status as the badge.
     */
    private void fillLeaveRequests(JSONArray arr) {
        LinearLayout host = findViewById(R.id.leaveMyRequests);
        host.removeAllViews();
        if (arr == null || arr.length() == 0) {
            View empty = LayoutInflater.from(this).inflate(R.layout.item_empty, host, false);
            setEmpty(empty, "No leave requests", "Submitted requests for this year will show here.");
            host.addView(empty);
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject r = arr.optJSONObject(i);
            if (r == null) continue;
            View row = LayoutInflater.from(this).inflate(R.layout.item_row, host, false);
            bindItem(row,
                    r.optString("type_name", "Leave"),
                    r.optString("start_date") + " to " + r.optString("end_date") + " · " + r.opt("days_requested") + " day(s)",
                    r.optString("status"));
            host.addView(row);
        }
    }

    /**
     * Requires loaded leave types and non-empty trimmed start, end and reason before sending. The
     * spinner position is clamped to 0 because getSelectedItemPosition returns -1 when nothing is
     * selected. Success shows the server message, clears the reason and reloads the bundle, which
     * also resets both dates to today.
     */
    private void submitLeave() {
        if (leaveTypes.isEmpty()) {
            ((TextView) findViewById(R.id.leaveApplyStatus)).setText("Leave types are not loaded.");
            return;
        }
        int pos = ((Spinner) findViewById(R.id.leaveType)).getSelectedItemPosition();
        JSONObject type = leaveTypes.get(Math.max(0, pos));
        String from = text(findViewById(R.id.leaveStart));
        String to = text(findViewById(R.id.leaveEnd));
        String reason = text(findViewById(R.id.leaveReason));
        if (from.isEmpty() || to.isEmpty() || reason.isEmpty()) {
            ((TextView) findViewById(R.id.leaveApplyStatus)).setText("Start date, end date, and reason are required.");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // Disabled before the request and re-enabled on either outcome, so repeat taps cannot send
        // a second submission while one is in flight.
        findViewById(R.id.leaveSubmit).setEnabled(false);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                JSONObject d = api.submitLeave(type.optInt("leave_type_id"), from, to, reason);
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    findViewById(R.id.leaveSubmit).setEnabled(true);
                    ((TextView) findViewById(R.id.leaveApplyStatus)).setText(d.optString("message", "Leave request submitted."));
                    ((EditText) findViewById(R.id.leaveReason)).setText("");
                    loadLeaveApply();
                });
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    findViewById(R.id.leaveSubmit).setEnabled(true);
                    ((TextView) findViewById(R.id.leaveApplyStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Maps currentScope to a queue name: "sent_back" becomes "returned", "hr" becomes
     * "pending_hr", and any other scope "pending_supervisor". The rows are swapped into the
     * adapter's list, and the status line shows a count such as "4 request(s)" or an empty-queue
     * message.
     */
    private void loadLeaveManage() {
        String queue = "sent_back".equals(currentScope) ? "returned" : "hr".equals(currentScope) ? "pending_hr" : "pending_supervisor";
        progress.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.leaveManageStatus)).setText("Loading leave queue…");
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                JSONObject d = api.leaveQueue(currentScope, queue);
                JSONArray data = d.optJSONArray("data");
                List<JSONObject> out = new ArrayList<>();
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        if (item != null) out.add(item);
                    }
                }
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    manageRows.clear();
                    manageRows.addAll(out);
                    manageAdapter.notifyDataSetChanged();
                    boolean empty = out.isEmpty();
                    findViewById(R.id.leaveManageEmpty).setVisibility(empty ? View.VISIBLE : View.GONE);
                    findViewById(R.id.leaveManageRows).setVisibility(empty ? View.GONE : View.VISIBLE);
                    if (empty) setEmpty(findViewById(R.id.leaveManageEmpty), "Queue is clear",
                        "Leave requests waiting for you will appear here.");
                    ((TextView) findViewById(R.id.leaveManageStatus)).setText(empty ? "No requests in this queue." : out.size() + " request(s)");
                });
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.leaveManageStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Sends approved or rejected for one request with an empty comment. Success reloads the queue,
     * which also hides the progress bar; failure is reported on the manage status line.
     */
    private void decide(JSONObject item, String status) {
        progress.setVisibility(View.VISIBLE);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                api.decideLeave(item.optInt("request_id"), status, "");
                main.post(this::loadLeaveManage);
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.leaveManageStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Stores the section first, so reloadCurrent refreshes the same section. The exit form is
     * shown for the exit section before the response arrives, and bindProfile then decides from
     * can_submit.
     */
    private void loadProfile(String section) {
        currentSection = section;
        progress.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.profileSectionTitle)).setText(sectionTitle(section));
        ((TextView) findViewById(R.id.profileStatus)).setText("Loading…");
        findViewById(R.id.exitForm).setVisibility("exit".equals(section) ? View.VISIBLE : View.GONE);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                JSONObject d = api.profile(section);
                main.post(() -> bindProfile(section, d));
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.profileStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Clears both containers and hides the upload card. It then draws the section's label/value
     * fields, or an empty card when there are none; for documents no empty card is drawn. After
     * that one section-specific block adds extra content: document groups and the upload form,
     * policy or role lists, exit cases, or offer and course actions.
     */
    private void bindProfile(String section, JSONObject d) {
        progress.setVisibility(View.GONE);
        String title = sectionTitle(section);
        ((TextView) findViewById(R.id.profileStatus)).setText(title);
        ((TextView) findViewById(R.id.profileSectionTitle)).setText(title);
        LinearLayout fields = findViewById(R.id.profileFields);
        LinearLayout extra = findViewById(R.id.profileExtra);
        fields.removeAllViews();
        extra.removeAllViews();

        JSONArray list = d.optJSONArray("fields");
        boolean hasFields = list != null && list.length() > 0;
        boolean documentsSection = "documents".equals(section);
        // Hidden on every bind; only bindDocumentUpload in the documents branch can show it again.
        findViewById(R.id.docUploadCard).setVisibility(View.GONE);
        if (!hasFields && !documentsSection) {
            View empty = LayoutInflater.from(this).inflate(R.layout.item_empty, fields, false);
            setEmpty(empty, "No details yet", "This section will fill in when HR has recorded your data.");
            fields.addView(empty);
        } else if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject f = list.optJSONObject(i);
                if (f != null) addField(fields, f.optString("label"), f.optString("value"));
            }
        }

        if (documentsSection) {
            addDocGroup(extra, "Payslips & P9", d.optJSONArray("payslips"));
            addDocGroup(extra, "My uploads", d.optJSONArray("uploaded"));
            bindDocumentUpload(d);
        } else if ("assignments".equals(section)) {
            addSimpleGroup(extra, "Assigned policies", d.optJSONArray("policies"), "policy_name", "description");
        } else if ("employment".equals(section)) {
            addSimpleGroup(extra, "Work roles", d.optJSONArray("work_roles"), "designation_name", "department_name");
        } else if ("exit".equals(section)) {
            // can_submit defaults to true, so a response without the flag keeps the form visible.
            findViewById(R.id.exitForm).setVisibility(d.optBoolean("can_submit", true) ? View.VISIBLE : View.GONE);
            addPreviewGroup(extra, d.optJSONArray("cases"));
        } else if ("offer".equals(section)) {
            // Accepting an offer reloads the offer section once the server call succeeds.
            addActionGroup(extra, d.optJSONArray("offers"), "Accept", item -> runAction(() -> api.acceptOffer(item.optInt("id")), () -> loadProfile("offer")));
        } else if ("training".equals(section)) {
            addPreviewGroup(extra, d.optJSONArray("enrollments"));
            addActionGroup(extra, d.optJSONArray("courses"), "Enroll", item -> {
                // Already enrolled courses ignore the click; addActionGroup also gives them no
                // button.
                if (item.optBoolean("enrolled", false)) return;
                runAction(() -> api.enrollTraining(item.optInt("id")), () -> loadProfile("training"));
            });
        }
    }

    /**
     * Adds one label/value row; a null or empty value shows a dash.
     */
    private void addField(LinearLayout host, String label, String value) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_field, host, false);
        ((TextView) row.findViewById(R.id.fieldLabel)).setText(label);
        ((TextView) row.findViewById(R.id.fieldValue)).setText(value == null || value.isEmpty() ? "—" : value);
        host.addView(row);
    }

    /**
     * Adds a heading, then the records below it via addPreviewGroup, which supplies its own empty
     * card.
     */
    private void addDocGroup(LinearLayout host, String title, JSONArray arr) {
        TextView head = new TextView(this);
        head.setText(title);
        head.setTextColor(0xFF173B52);
        head.setTextSize(16);
        head.setPadding(8, 16, 8, 8);
        host.addView(head);
        addPreviewGroup(host, arr);
    }

    /**
     * Appends rows without clearing the host. Titles fall back from title to label to "Item", and
     * details from detail to value.
     */
    private void addPreviewGroup(LinearLayout host, JSONArray arr) {
        if (arr == null || arr.length() == 0) {
            View empty = LayoutInflater.from(this).inflate(R.layout.item_empty, host, false);
            setEmpty(empty, "Nothing to show", "Records will appear here when available.");
            host.addView(empty);
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            View row = LayoutInflater.from(this).inflate(R.layout.item_row, host, false);
            bindItem(row,
                    obj.optString("title", obj.optString("label", "Item")),
                    obj.optString("detail", obj.optString("value", "")),
                    obj.optString("status", ""));
            host.addView(row);
        }
    }

    /**
     * Adds a heading plus one field row per entry, read through the caller's title and detail
     * keys; an absent or empty array shows "None recorded." instead.
     */
    private void addSimpleGroup(LinearLayout host, String label, JSONArray arr, String titleKey, String detailKey) {
        TextView head = new TextView(this);
        head.setText(label);
        head.setTextColor(0xFF173B52);
        head.setPadding(8, 16, 8, 8);
        host.addView(head);
        if (arr == null || arr.length() == 0) {
            TextView empty = new TextView(this);
            empty.setText("None recorded.");
            empty.setTextColor(0xFF5A6F7A);
            empty.setPadding(8, 8, 8, 16);
            host.addView(empty);
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null) addField(host, obj.optString(titleKey, "Item"), obj.optString(detailKey, ""));
        }
    }

    /**
     * A null array adds nothing, not even an empty card. A row gets an action button only when
     * can_accept is not false and the item is not enrolled; the button hands the item to the
     * caller's RowAction.
     */
    private void addActionGroup(LinearLayout host, JSONArray arr, String action, RowAction click) {
        if (arr == null) return;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            View row = LayoutInflater.from(this).inflate(R.layout.item_row, host, false);
            bindItem(row,
                    obj.optString("title", "Item"),
                    obj.optString("detail", ""),
                    obj.optBoolean("enrolled", false) ? "Enrolled" : "");
            LinearLayout actions = row.findViewById(R.id.actions);
            if (obj.optBoolean("can_accept", true) && !obj.optBoolean("enrolled", false)) {
                actions.setVisibility(View.VISIBLE);
                MaterialButton btn = new MaterialButton(this);
                btn.setText(action);
                btn.setOnClickListener(view -> click.run(obj));
                actions.addView(btn);
            }
            host.addView(row);
        }
    }

    /**
     * Runs a throwing API call in the background, then posts after to the UI thread. Callers pass
     * a profile reload, which hides the progress bar once bound. Errors go to the profile status
     * line.
     */
    private void runAction(ThrowingTask task, Runnable after) {
        progress.setVisibility(View.VISIBLE);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                task.run();
                main.post(after);
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.profileStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Sends the four exit fields trimmed but otherwise as typed, with no local checks. It then
     * shows the server message and reloads the exit section.
     */
    private void submitResignation() {
        String notice = text(findViewById(R.id.exitNotice));
        String lastDay = text(findViewById(R.id.exitLastDay));
        String reason = text(findViewById(R.id.exitReason));
        String letter = text(findViewById(R.id.exitLetter));
        progress.setVisibility(View.VISIBLE);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                JSONObject d = api.submitResignation(notice, lastDay, reason, letter);
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.profileStatus)).setText(d.optString("message"));
                    loadProfile("exit");
                });
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.profileStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Heading text for a profile section; any unlisted section, including overview, reads
     * "Overview".
     */
    private String sectionTitle(String section) {
        switch (section) {
            case "employment": return "Employment details";
            case "assignments": return "Assignment details";
            case "documents": return "Documents";
            case "exit": return "Exit & resignation";
            case "offer": return "My offer letter";
            case "training": return "My training";
            case "personal": return "Personal details";
            default: return "Overview";
        }
    }

    /**
     * Clears the host and shows at most eight records. With 12 items only indexes 0–7 are read,
     * and a null entry among them still uses one of the eight slots, so fewer rows appear.
     */
    private void fillPreview(LinearLayout list, JSONArray arr) {
        list.removeAllViews();
        if (arr == null || arr.length() == 0) {
            View empty = LayoutInflater.from(this).inflate(R.layout.item_empty, list, false);
            setEmpty(empty, "Nothing to show yet", "Your latest records will appear on this tab.");
            list.addView(empty);
            return;
        }
        int max = Math.min(8, arr.length());
        for (int i = 0; i < max; i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            View row = LayoutInflater.from(this).inflate(R.layout.item_row, list, false);
            bindItem(row, obj);
            list.addView(row);
        }
    }

    /**
     * Copies the object entries of a JSON array into a list, skipping non-objects; null input
     * gives an empty list.
     */
    private List<JSONObject> parseItems(JSONArray arr) {
        List<JSONObject> out = new ArrayList<>();
        if (arr == null) return out;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null) out.add(obj);
        }
        return out;
    }

    /**
     * Trimmed field text, with a null Editable read as empty.
     */
    private String text(EditText et) {
        return et.getText() == null ? "" : et.getText().toString().trim();
    }

    /**
     * Resolves title, detail and status with fallbacks and colors by status. A "color" field
     * overrides that color when it starts with "#" and has at least seven characters; an
     * unparseable value keeps the status color. "#abc" is too short and is never parsed.
     */
    private void bindItem(View view, JSONObject o) {
        String t = o.optString("title", o.optString("label", "Record"));
        String d = o.optString("detail", o.optString("value", ""));
        String s = o.optString("status", "");
        int color = colorForStatus(s);
        String custom = o.optString("color", "");
        if (custom.startsWith("#") && custom.length() >= 7) {
            try {
                color = Color.parseColor(custom);
            } catch (Exception ignored) { }
        }
        bindItem(view, t, d, s, color);
    }

    /**
     * Status-colored variant for callers that already hold the strings.
     */
    private void bindItem(View view, String title, String detail, String status) {
        bindItem(view, title, detail, status, colorForStatus(status));
    }

    /**
     * Shows the title's initials in the leading view and a badge with the status upper-cased and
     * underscores turned to spaces, so "pending_hr" becomes "PENDING HR". A null or blank status
     * hides the badge.
     */
    private void bindItem(View view, String title, String detail, String status, int color) {
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.detail)).setText(detail);
        TextView leading = view.findViewById(R.id.leading);
        leading.setText(initials(title));
        leading.setTextColor(color);

        TextView badge = view.findViewById(R.id.badge);
        if (status == null || status.trim().isEmpty()) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(status.replace('_', ' ').toUpperCase(Locale.US));
            badge.setTextColor(color);
        }
    }

    /**
     * Applies case-insensitive substring rules in order, and the first hit wins: "present_late"
     * gets the late color rather than the present one, and "holiday_off" gets the holiday color.
     * "wo" must match exactly. Unknown or empty statuses get the default color.
     */
    private int colorForStatus(String status) {
        String s = status == null ? "" : status.toLowerCase(Locale.US);
        if (s.contains("absent")) return 0xFFB91C1C;
        if (s.contains("late") || s.contains("early") || s.contains("missing") || s.contains("single")) return 0xFFB45309;
        if (s.contains("leave")) return 0xFF1D4ED8;
        if (s.contains("holiday")) return 0xFF7C3AED;
        if (s.contains("off") || s.equals("wo") || s.contains("open")) return 0xFF5A6F7A;
        if (s.contains("present") || s.contains("scheduled")) return 0xFF3F6B12;
        return 0xFF173B52;
    }

    /**
     * Both the field and the layout's end icon open a date dialog. If the field already holds four
     * digits, two digits and two digits separated by dashes, the dialog starts there, turning
     * month "03" into Calendar month 2; otherwise it starts today. The chosen date is written back
     * with the month plus one, zero-padded.
     */
    private void bindDatePicker(TextInputLayout layout, TextInputEditText field) {
        View.OnClickListener listener = v -> {
            Calendar cal = Calendar.getInstance();
            String current = text(field);
            if (current.matches("\\d{4}-\\d{2}-\\d{2}")) {
                String[] p = current.split("-");
                cal.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
            }
            new DatePickerDialog(this, (dp, y, m, d) -> field.setText(String.format(Locale.US,
                "%04d-%02d-%02d", y, m + 1, d)), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
        };
        field.setOnClickListener(listener);
        if (layout != null) layout.setEndIconOnClickListener(listener);
    }

    /**
     * Registered as a field initializer, so the launcher exists before onCreate installs the click
     * handler that launches it; picked content goes to onDocumentPicked.
     */
    private final ActivityResultLauncher<String> pickDocument =
        registerForActivityResult(new ActivityResultContracts.GetContent(), this::onDocumentPicked);
    /**
     * Category map from the last documents response. docCategoryKeys and docTypeKeys hold its keys
     * in the same order as the two spinners, so a spinner position indexes them directly.
     */
    private JSONObject docCatalog;
    private final List<String> docCategoryKeys = new ArrayList<>();
    private final List<String> docTypeKeys = new ArrayList<>();
    /**
     * File chosen but not yet uploaded; cleared after a successful upload and whenever the upload
     * form is rebound.
     */
    private Uri pendingDocUri;
    private String pendingDocName = "document";

    /**
     * Shows the upload card only when can_upload is true. It then fills the category spinner from
     * the catalog's keys, using each category's label or the key itself, and resets the pending
     * file.
     */
    private void bindDocumentUpload(JSONObject d) {
        boolean canUpload = d.optBoolean("can_upload", false);
        findViewById(R.id.docUploadCard).setVisibility(canUpload ? View.VISIBLE : View.GONE);
        if (!canUpload) return;
        docCatalog = d.optJSONObject("catalog");
        docCategoryKeys.clear();
        List<String> labels = new ArrayList<>();
        if (docCatalog != null) {
            Iterator<String> it = docCatalog.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject cat = docCatalog.optJSONObject(key);
                docCategoryKeys.add(key);
                labels.add(cat == null ? key : cat.optString("label", key));
            }
        }
        ((Spinner) findViewById(R.id.docCategory)).setAdapter(new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_dropdown_item, labels));
        // Filled directly for the first category so the type spinner matches before any selection
        // callback arrives.
        bindDocTypes(0);
        pendingDocUri = null;
        ((TextView) findViewById(R.id.docFileName)).setText("No file selected");
        ((TextView) findViewById(R.id.docUploadStatus)).setText("");
    }

    /**
     * Rebuilds the type list for the category at that spinner index; an out-of-range index or a
     * missing catalog gives an empty list. Each type entry maps a key to its label string, with
     * the key as the fallback label.
     */
    private void bindDocTypes(int categoryIndex) {
        docTypeKeys.clear();
        List<String> labels = new ArrayList<>();
        if (docCatalog != null && categoryIndex >= 0 && categoryIndex < docCategoryKeys.size()) {
            JSONObject cat = docCatalog.optJSONObject(docCategoryKeys.get(categoryIndex));
            JSONObject types = cat == null ? null : cat.optJSONObject("types");
            if (types != null) {
                Iterator<String> it = types.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    docTypeKeys.add(key);
                    labels.add(types.optString(key, key));
                }
            }
        }
        ((Spinner) findViewById(R.id.docType)).setAdapter(new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_dropdown_item, labels));
    }

    /**
     * GetContent delivers null when the picker is dismissed, which clears the pending file.
     */
    private void onDocumentPicked(Uri uri) {
        pendingDocUri = uri;
        pendingDocName = uri == null ? "document" : fileName(uri);
        ((TextView) findViewById(R.id.docFileName)).setText(uri == null ? "No file selected" : pendingDocName);
    }

    /**
     * Prefers the provider's display name, then the URI's last path segment, then "document".
     * Query failures are ignored and fall back the same way.
     */
    private String fileName(Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (col >= 0) name = cursor.getString(col);
            }
        } catch (Exception ignored) { }
        return name == null || name.isEmpty() ? "document" : name;
    }

    /**
     * Needs a picked file and valid category and type positions. The URI and name are copied into
     * locals before the background task, so picking another file mid-upload does not change what
     * is sent. The file is read and uploaded off the UI thread; success clears the pick and
     * reloads the documents section.
     */
    private void submitDocument() {
        if (pendingDocUri == null) {
            ((TextView) findViewById(R.id.docUploadStatus)).setText("Choose a file first.");
            return;
        }
        int catIndex = ((Spinner) findViewById(R.id.docCategory)).getSelectedItemPosition();
        int typeIndex = ((Spinner) findViewById(R.id.docType)).getSelectedItemPosition();
        if (catIndex < 0 || catIndex >= docCategoryKeys.size() || typeIndex < 0 || typeIndex >= docTypeKeys.size()) {
            ((TextView) findViewById(R.id.docUploadStatus)).setText("Select a category and document type.");
            return;
        }
        String category = docCategoryKeys.get(catIndex);
        String type = docTypeKeys.get(typeIndex);
        Uri uri = pendingDocUri;
        String name = pendingDocName;
        progress.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.docUploadStatus)).setText("Uploading…");
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                byte[] bytes = readBytes(uri);
                JSONObject res = api.uploadDocument(category, type, name, bytes);
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    pendingDocUri = null;
                    ((TextView) findViewById(R.id.docFileName)).setText("No file selected");
                    ((TextView) findViewById(R.id.docUploadStatus)).setText(res.optString("message",
                        "Document submitted for HR review."));
                    loadProfile("documents");
                });
            } catch (Exception e) {
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.docUploadStatus)).setText(e.getMessage());
                });
            }
        });
    }

    /**
     * Reads the whole stream into memory in 8192-byte chunks and closes it afterwards. A provider
     * that returns no stream raises an error that submitDocument shows as the upload status.
     */
    private byte[] readBytes(Uri uri) throws Exception {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) throw new Exception("Could not read the selected file.");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) out.write(chunk, 0, read);
            return out.toByteArray();
        }
    }

    /**
     * A missing title or detail view is skipped, so any inflated layout can be passed.
     */
    private void setEmpty(View view, String title, String detail) {
        TextView t = view.findViewById(R.id.emptyTitle);
        TextView d = view.findViewById(R.id.emptyDetail);
        if (t != null) t.setText(title);
        if (d != null) d.setText(detail);
    }

    /**
     * Null or blank gives "M". Two or more whitespace-separated words give the first letters of
     * the first two, so "mary ann smith" becomes "MA"; a single word gives its first letter
     * upper-cased.
     */
    private String initials(String name) {
        String n = name == null ? "" : name.trim();
        if (n.isEmpty()) return "M";
        String[] parts = n.split("\\s+");
        if (parts.length >= 2 && !parts[0].isEmpty() && !parts[1].isEmpty())
            return ("" + parts[0].charAt(0) + parts[1].charAt(0)).toUpperCase(Locale.US);
        return n.substring(0, 1).toUpperCase(Locale.US);
    }

    /**
     * Hours 0–11 give morning, 12–16 afternoon, and 17 onward evening.
     */
    private String greeting() {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (h < 12) return "Good morning";
        if (h < 17) return "Good afternoon";
        return "Good evening";
    }

    /**
     * Text before the first space of the trimmed name, or the whole name when it has none.
     */
    private String firstName(String name) {
        String n = name.trim();
        int space = n.indexOf(' ');
        return space > 0 ? n.substring(0, space) : n;
    }

    /**
     * Converts density-independent pixels to pixels with rounding: at density 2.0, dp(44) gives
     * 88.
     */
    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Today's date zero-padded as year-month-day; Calendar.MONTH is zero-based, hence the plus
     * one.
     */
    private String today() {
        Calendar c = Calendar.getInstance();
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Callbacks for a clicked row and for an action button, each receiving the row's JSON.
     * ThrowingTask lets runAction wrap API calls that throw checked exceptions.
     */
    interface RowClick { void onClick(JSONObject item); }
    interface RowAction { void run(JSONObject item); }
    interface ThrowingTask { void run() throws Exception; }

    /**
     * Displays a list of JSON rows through bindItem. It keeps the caller's list reference, so
     * callers change that list and then call notifyDataSetChanged.
     */
    class RowAdapter extends RecyclerView.Adapter<RowAdapter.Holder> {
        private final List<JSONObject> data;
        private final RowClick click;

        RowAdapter(List<JSONObject> data, RowClick click) {
            this.data = data;
            this.click = click;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
            return new Holder(v);
        }

        /**
         * Recycled views may still carry an earlier listener, so the no-click case clears it and
         * turns clicking off.
         */
        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            JSONObject item = data.get(position);
            bindItem(holder.itemView, item);
            if (click == null) {
                holder.itemView.setOnClickListener(null);
                holder.itemView.setClickable(false);
            } else {
                holder.itemView.setClickable(true);
                holder.itemView.setOnClickListener(view -> click.onClick(item));
            }
        }

        @Override
        public int getItemCount() { return data.size(); }

        class Holder extends RecyclerView.ViewHolder {
            Holder(@NonNull View itemView) { super(itemView); }
        }
    }

    /**
     * Renders leave queue rows showing employee, leave details and reason, each with two decision
     * buttons.
     */
    class ManageAdapter extends RecyclerView.Adapter<ManageAdapter.Holder> {
        private final List<JSONObject> data;

        ManageAdapter(List<JSONObject> data) { this.data = data; }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
            return new Holder(v);
        }

        /**
         * The actions container is emptied first because holders are reused; without that, buttons
         * would pile up. The first button reads Approve in the hr scope and Forward otherwise, but
         * both send "approved". The two buttons split the width equally at 44dp tall.
         */
        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final JSONObject item = data.get(position);
            bindItem(holder.itemView,
                    item.optString("employee_name", "Staff"),
                    item.optString("type_name") + " · " + item.optString("start_date") + " to " + item.optString("end_date")
                            + " · " + item.opt("days_requested") + " day(s)\n" + item.optString("reason"),
                    item.optString("status", "Pending"));
            holder.actions.setVisibility(View.VISIBLE);
            holder.actions.removeAllViews();
            MaterialButton approve = new MaterialButton(HomeActivity.this);
            approve.setText("hr".equals(currentScope) ? "Approve" : "Forward");
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0, dp(44), 1);
            p1.setMarginEnd(dp(8));
            approve.setLayoutParams(p1);
            approve.setOnClickListener(v -> decide(item, "approved"));
            MaterialButton reject = new MaterialButton(HomeActivity.this, null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle);
            reject.setText("Reject");
            reject.setTextColor(0xFFB91C1C);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0, dp(44), 1);
            reject.setLayoutParams(p2);
            reject.setOnClickListener(v -> decide(item, "rejected"));
            holder.actions.addView(approve);
            holder.actions.addView(reject);
        }

        @Override
        public int getItemCount() { return data.size(); }

        /**
         * Caches the row's title, detail and actions views when the holder is created.
         */
        class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView detail;
            final LinearLayout actions;

            Holder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                detail = itemView.findViewById(R.id.detail);
                actions = itemView.findViewById(R.id.actions);
            }
        }
    }
}

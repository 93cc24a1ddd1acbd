/*
 * Stand-in for the outside HR server that the app talks to at /api/mobile/*. It is not the real
 * server: it keeps seeded users, leave, attendance, profile and guideline data in memory and
 * computes every reply from the request and that state. Run it with `java stubs/MobileApiServer.java
 * 8080` (JDK only, no other jars) or start it in-process with MobileApiServer.start(0).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

public class MobileApiServer {
    static final String[] FOLDERS = {"medical", "radiology", "dental"};

    final HttpServer http;
    final Map<String, User> tokens = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final List<Map<String, Object>> requests = new ArrayList<>();
    final List<Map<String, Object>> guidelines = new ArrayList<>();
    final Map<Integer, String> leaveTypes = new LinkedHashMap<>();
    int nextRequestId = 100;

    static class User {
        String email, password, name, role, staffNo;
        boolean mustChange, supervisor, hr;
        final Map<Integer, Integer> balances = new LinkedHashMap<>();
        final List<Map<String, Object>> uploads = new ArrayList<>();
        final List<Map<String, Object>> exitCases = new ArrayList<>();
        final List<Map<String, Object>> offers = new ArrayList<>();
        final List<Map<String, Object>> courses = new ArrayList<>();
    }

    public static void main(String[] args) throws Exception {
        MobileApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Mobile API stand-in on " + server.baseUrl());
    }

    public static MobileApiServer start(int port) throws Exception {
        return new MobileApiServer(port);
    }

    MobileApiServer(int port) throws Exception {
        leaveTypes.put(1, "Annual");
        leaveTypes.put(2, "Sick");
        leaveTypes.put(3, "Compassionate");
        User amina = user("amina@medico.test", "staff123", "Amina Otieno", "Nurse", "MED-014");
        User brian = user("brian@medico.test", "super123", "Brian Mwangi", "Nursing Supervisor", "MED-002");
        brian.supervisor = true;
        brian.hr = true;
        User grace = user("grace@medico.test", "temp123", "Grace Njeri", "Clinical Officer", "MED-031");
        grace.mustChange = true;
        LocalDate soon = LocalDate.now().plusDays(14);
        seedRequest(amina, 1, soon, soon.plusDays(2), "Family visit", "pending_supervisor");
        seedRequest(grace, 2, soon.plusDays(7), soon.plusDays(7), "Dental surgery", "pending_hr");
        seedRequest(grace, 1, soon.plusDays(20), soon.plusDays(24), "Wedding", "returned");
        guideline("medical", "med-sepsis", "Sepsis bundle", "First-hour care for suspected sepsis", 3);
        guideline("medical", "med-hypertension", "Hypertension in adults", "Diagnosis and step-up treatment", 2);
        guideline("medical", "med-asthma", "Asthma action plan", "Acute attack management", 1);
        guideline("radiology", "rad-contrast", "Contrast media safety", "Screening before iodinated contrast", 2);
        guideline("radiology", "rad-ct-head", "CT head indications", "When to scan after head injury", 1);
        guideline("dental", "den-infection", "Infection control in the dental chair", "Instrument and surface cleaning", 2);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/mobile/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    User user(String email, String password, String name, String role, String staffNo) {
        User u = new User();
        u.email = email;
        u.password = password;
        u.name = name;
        u.role = role;
        u.staffNo = staffNo;
        u.balances.put(1, 21);
        u.balances.put(2, 10);
        u.balances.put(3, 5);
        u.offers.add(obj("id", 7, "title", "Contract renewal 2027", "detail", "12 months · " + role, "status", "sent", "can_accept", true));
        u.courses.add(obj("id", 11, "title", "Basic life support", "detail", "Half day · Skills lab", "enrolled", false));
        u.courses.add(obj("id", 12, "title", "Infection prevention", "detail", "Online · 2 hours", "enrolled", false));
        users.add(u);
        return u;
    }

    void seedRequest(User u, int type, LocalDate start, LocalDate end, String reason, String status) {
        requests.add(obj("request_id", nextRequestId++, "email", u.email, "employee_name", u.name, "leave_type_id", type,
            "type_name", leaveTypes.get(type), "start_date", start.toString(), "end_date", end.toString(),
            "days_requested", (int) ChronoUnit.DAYS.between(start, end) + 1, "reason", reason, "status", status));
    }

    void guideline(String folder, String id, String title, String detail, int pages) {
        guidelines.add(obj("folder", folder, "id", id, "title", title, "detail", detail, "pages", pages));
    }

    // ---- HTTP plumbing ----

    void handle(HttpExchange ex) {
        int status = 200;
        Object reply;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/mobile/".length());
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, Object> body = new HashMap<>();
            if (type.contains("json") && raw.length > 0) body = (Map<String, Object>) new Json(new String(raw, StandardCharsets.UTF_8)).value();
            if (path.equals("login")) {
                reply = login(body);
            } else {
                String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
                User u = tokens.get(auth.replaceFirst("^Bearer ", ""));
                if (u == null) throw new Fail(401, "Unauthenticated.");
                if (path.matches("guidelines/[^/]+/view")) {
                    sendPdf(ex, path.split("/")[1]);
                    return;
                }
                reply = route(ex.getRequestMethod(), path, query, body, u, raw, type, auth);
            }
        } catch (Fail f) {
            status = f.status;
            reply = obj("success", false, "message", f.getMessage());
        } catch (Exception e) {
            status = 400;
            reply = obj("success", false, "message", "Bad request: " + e.getMessage());
        }
        send(ex, status, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    static Map<String, String> form(String raw) throws Exception {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Map<String, Object> body, String key) {
        Object v = body.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    static int num(Map<String, Object> body, String key) {
        try { return (int) Double.parseDouble(str(body, key)); } catch (Exception e) { return -1; }
    }

    static LocalDate date(String value, String label) {
        try { return LocalDate.parse(value); } catch (Exception e) { throw new Fail(422, label + " must be a date like 2026-01-31."); }
    }

    // ---- endpoints ----

    synchronized Object route(String method, String path, Map<String, String> q, Map<String, Object> body, User u,
                              byte[] raw, String type, String auth) throws Exception {
        boolean post = method.equals("POST");
        switch (path) {
            case "logout": tokens.remove(auth.replaceFirst("^Bearer ", "")); return obj("success", true, "message", "Signed out.");
            case "change-password": return changePassword(u, body);
            case "dashboard": return dashboard(u);
            case "attendance": return attendance(u, YearMonth.of(Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month"))));
            case "roster": return roster(YearMonth.of(Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month"))));
            case "leave": return post ? submitLeave(u, body) : leaveBundle(u);
            case "leave-admin": return post ? decide(u, body) : queue(u, q.getOrDefault("scope", ""), q.getOrDefault("status", ""));
            case "profile": return profile(u, q.getOrDefault("section", ""));
            case "exit": return resign(u, body);
            case "training/enroll": return enroll(u, num(body, "course_id"));
            case "documents": return upload(u, raw, type);
            case "guidelines": return guidelines(q.getOrDefault("folder", "medical"));
        }
        if (post && path.matches("offers/\\d+/accept")) return accept(u, Integer.parseInt(path.split("/")[1]));
        throw new Fail(404, "No such endpoint: " + path);
    }

    synchronized Object login(Map<String, Object> body) {
        String email = str(body, "email");
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email) && u.password.equals(body.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u);
                Map<String, Object> r = obj("success", true, "token", token, "user", userJson(u), "must_change_password", u.mustChange);
                if (u.mustChange) r.put("message", "Your password has expired. Choose a new one to continue.");
                return r;
            }
        }
        throw new Fail(401, "Invalid email or password.");
    }

    Object changePassword(User u, Map<String, Object> body) {
        if (!u.password.equals(body.get("current_password"))) throw new Fail(422, "Current password is incorrect.");
        String next = String.valueOf(body.get("new_password"));
        if (next.length() < 6) throw new Fail(422, "New password must be at least 6 characters.");
        if (next.equals(u.password)) throw new Fail(422, "Choose a password you have not used.");
        u.password = next;
        u.mustChange = false;
        return obj("success", true, "message", "Password updated.", "user", userJson(u));
    }

    Map<String, Object> userJson(User u) {
        List<Object> menu = new ArrayList<>();
        menu.add(obj("id", "home", "label", "Home", "screen", "dashboard"));
        menu.add(obj("id", "time", "label", "Time", "children", List.of(
            obj("id", "my-attendance", "label", "My attendance", "screen", "attendance"),
            obj("id", "my-roster", "label", "My roster", "screen", "roster"))));
        List<Object> leave = new ArrayList<>();
        leave.add(obj("id", "leave-apply", "label", "Apply for leave", "screen", "leave-apply"));
        if (u.supervisor) leave.add(obj("id", "leave-supervisor", "label", "Supervisor approvals", "screen", "leave-manage", "scope", "supervisor"));
        if (u.hr) leave.add(obj("id", "leave-hr", "label", "HR leave approvals", "screen", "leave-manage", "scope", "hr"));
        if (u.supervisor) leave.add(obj("id", "leave-returned", "label", "Sent back", "screen", "leave-manage", "scope", "sent_back"));
        menu.add(obj("id", "leave", "label", "Leave", "children", leave));
        List<Object> profile = new ArrayList<>();
        String[][] sections = {{"overview", "Overview"}, {"personal", "Personal"}, {"employment", "Employment"},
            {"assignments", "Assignments"}, {"documents", "Documents"}, {"exit", "Exit"}, {"offer", "Offer"}, {"training", "Training"}};
        for (String[] s : sections) profile.add(obj("id", "profile-" + s[0], "label", s[1], "screen", "profile", "section", s[0]));
        menu.add(obj("id", "profile", "label", "My profile", "children", profile));
        if (u.supervisor) menu.add(obj("id", "clinical-guidelines", "label", "Ward guidelines", "screen", "guidelines", "section", "medical"));
        return obj("name", u.name, "email", u.email, "role_label", u.role, "organization_name", "Medico General Hospital", "menu", menu);
    }

    List<Map<String, Object>> own(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : requests) if (u.email.equals(r.get("email"))) out.add(r);
        return out;
    }

    Object dashboard(User u) {
        LocalDate today = LocalDate.now();
        Map<String, Object> month = attendance(u, YearMonth.from(today));
        Map<String, Object> summary = (Map<String, Object>) month.get("summary");
        int remaining = 0;
        for (int b : u.balances.values()) remaining += b;
        int pending = 0;
        List<Object> recentLeave = new ArrayList<>();
        for (Map<String, Object> r : own(u)) {
            if (String.valueOf(r.get("status")).startsWith("pending")) pending++;
            recentLeave.add(0, obj("title", r.get("type_name") + " leave", "detail", r.get("start_date") + " to " + r.get("end_date"), "status", r.get("status")));
        }
        int tasks = 0;
        for (Map<String, Object> r : requests) {
            Object s = r.get("status");
            if ((u.supervisor && ("pending_supervisor".equals(s) || "returned".equals(s))) || (u.hr && "pending_hr".equals(s))) tasks++;
        }
        List<Object> items = (List<Object>) month.get("items");
        List<Object> recentAtt = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) recentAtt.add(items.get(i));
        return obj("success", true, "user", userJson(u), "kpis", obj("present_days", summary.get("present_days"),
            "remaining_leave", remaining, "pending_leave", pending, "tasks", tasks), "recent_leave", recentLeave, "recent_attendance", recentAtt);
    }

    /** Weekdays up to today are worked; every fifth worked day is late, and approved leave covers its days. */
    Map<String, Object> attendance(User u, YearMonth month) {
        List<Object> items = new ArrayList<>();
        int present = 0, leave = 0, late = 0;
        LocalDate today = LocalDate.now();
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()) && !d.isAfter(today); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) continue;
            if (onLeave(u, d)) {
                leave++;
                items.add(obj("title", d.toString(), "detail", "Approved leave", "status", "leave"));
            } else if ((d.getDayOfMonth() + u.staffNo.hashCode()) % 5 == 0) {
                late++;
                items.add(obj("title", d.toString(), "detail", "In 08:24 · Out 17:02", "status", "late"));
            } else {
                present++;
                items.add(obj("title", d.toString(), "detail", "In 07:56 · Out 17:04", "status", "present"));
            }
        }
        return obj("success", true, "items", items, "summary", obj("present_days", present + late, "leave_days", leave, "late_arrivals", late));
    }

    boolean onLeave(User u, LocalDate d) {
        for (Map<String, Object> r : own(u)) {
            if ("approved".equals(r.get("status")) && !d.isBefore(LocalDate.parse((String) r.get("start_date")))
                && !d.isAfter(LocalDate.parse((String) r.get("end_date")))) return true;
        }
        return false;
    }

    /** Weekdays carry the day shift, Saturdays an unfilled shift and Sundays are off. */
    Map<String, Object> roster(YearMonth month) {
        List<Object> items = new ArrayList<>();
        int scheduled = 0, off = 0, open = 0;
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                off++;
                items.add(obj("title", d.toString(), "detail", "Rest day", "status", "off"));
            } else if (d.getDayOfWeek() == DayOfWeek.SATURDAY) {
                open++;
                items.add(obj("title", d.toString(), "detail", "Weekend cover 08:00–14:00, unfilled", "status", "open"));
            } else {
                scheduled++;
                items.add(obj("title", d.toString(), "detail", "Day shift 08:00–17:00 · Ward 3", "status", "scheduled"));
            }
        }
        return obj("success", true, "items", items, "summary", obj("scheduled_days", scheduled, "off_days", off, "open_days", open));
    }

    Object leaveBundle(User u) {
        List<Object> types = new ArrayList<>(), balances = new ArrayList<>();
        for (Map.Entry<Integer, String> t : leaveTypes.entrySet()) {
            types.add(obj("leave_type_id", t.getKey(), "type_name", t.getValue()));
            balances.add(obj("type_name", t.getValue(), "current_balance", u.balances.get(t.getKey())));
        }
        return obj("success", true, "leaveTypes", types, "balances", balances, "requests", own(u));
    }

    Object submitLeave(User u, Map<String, Object> body) {
        int type = num(body, "leaveTypeId");
        if (!leaveTypes.containsKey(type)) throw new Fail(422, "Choose a leave type.");
        LocalDate start = date(str(body, "startDate"), "Start date");
        LocalDate end = date(str(body, "endDate"), "End date");
        if (end.isBefore(start)) throw new Fail(422, "End date cannot be before the start date.");
        if (str(body, "reason").isEmpty()) throw new Fail(422, "Give a reason for the leave.");
        int days = (int) ChronoUnit.DAYS.between(start, end) + 1;
        if (days > u.balances.get(type)) throw new Fail(422, "Only " + u.balances.get(type) + " day(s) of " + leaveTypes.get(type) + " leave left.");
        seedRequest(u, type, start, end, str(body, "reason"), "pending_supervisor");
        return obj("success", true, "message", "Leave request submitted for supervisor review.");
    }

    void needScope(User u, String scope) {
        boolean allowed = "hr".equals(scope) ? u.hr : u.supervisor;
        if (!allowed || !List.of("supervisor", "hr", "sent_back").contains(scope)) throw new Fail(403, "You cannot review this leave queue.");
    }

    Object queue(User u, String scope, String status) {
        needScope(u, scope);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> r : requests) if (status.equals(r.get("status"))) data.add(r);
        return obj("success", true, "data", data);
    }

    /** Supervisors forward pending and returned requests to HR; HR approves, which spends the balance, or sends back. */
    Object decide(User u, Map<String, Object> body) {
        int id = num(body, "requestId");
        Map<String, Object> r = null;
        for (Map<String, Object> x : requests) if (x.get("request_id").equals(id)) r = x;
        if (r == null) throw new Fail(404, "Leave request not found.");
        String current = (String) r.get("status");
        String decision = str(body, "status");
        boolean hrStep = "pending_hr".equals(current);
        if (!hrStep && !"pending_supervisor".equals(current) && !"returned".equals(current)) throw new Fail(409, "This request is already " + current + ".");
        needScope(u, hrStep ? "hr" : "supervisor");
        if ("approved".equals(decision)) {
            if (hrStep) {
                User owner = null;
                for (User x : users) if (x.email.equals(r.get("email"))) owner = x;
                int type = (Integer) r.get("leave_type_id");
                owner.balances.put(type, owner.balances.get(type) - (Integer) r.get("days_requested"));
            }
            r.put("status", hrStep ? "approved" : "pending_hr");
        } else if ("rejected".equals(decision) || "returned".equals(decision)) {
            r.put("status", decision);
        } else {
            throw new Fail(422, "Unknown decision: " + decision);
        }
        return obj("success", true, "message", "Request is now " + r.get("status") + ".");
    }

    Map<String, Object> catalog() {
        return obj("identity", obj("label", "Identity", "types", obj("national_id", "National ID", "passport", "Passport")),
            "qualifications", obj("label", "Qualifications", "types", obj("degree", "Degree certificate", "license", "Practising licence")));
    }

    Object profile(User u, String section) {
        Map<String, Object> r = obj("success", true);
        List<Object> f = new ArrayList<>();
        switch (section) {
            case "overview":
                f.add(obj("label", "Name", "value", u.name));
                f.add(obj("label", "Email", "value", u.email));
                f.add(obj("label", "Staff number", "value", u.staffNo));
                f.add(obj("label", "Role", "value", u.role));
                break;
            case "personal":
                f.add(obj("label", "Phone", "value", "+254 700 000 " + u.staffNo.substring(4)));
                f.add(obj("label", "Next of kin", "value", ""));
                break;
            case "employment":
                f.add(obj("label", "Start date", "value", "2021-03-01"));
                f.add(obj("label", "Contract", "value", "Permanent"));
                r.put("work_roles", List.of(obj("designation_name", u.role, "department_name", "Nursing")));
                break;
            case "assignments":
                f.add(obj("label", "Ward", "value", "Ward 3"));
                r.put("policies", List.of(obj("policy_name", "Hand hygiene", "description", "Five moments for hand hygiene"),
                    obj("policy_name", "Leave policy", "description", "Apply at least 14 days ahead")));
                break;
            case "documents":
                r.put("payslips", List.of(obj("title", "Payslip " + YearMonth.now().minusMonths(1), "detail", "PDF · net pay"),
                    obj("title", "P9 " + (LocalDate.now().getYear() - 1), "detail", "Annual tax card")));
                r.put("uploaded", u.uploads);
                r.put("can_upload", true);
                r.put("catalog", catalog());
                break;
            case "exit":
                boolean open = false;
                for (Map<String, Object> c : u.exitCases) if (!"withdrawn".equals(c.get("status"))) open = true;
                r.put("can_submit", !open);
                r.put("cases", u.exitCases);
                break;
            case "offer": r.put("offers", u.offers); break;
            case "training":
                List<Object> enrolled = new ArrayList<>();
                for (Map<String, Object> c : u.courses) if (Boolean.TRUE.equals(c.get("enrolled"))) enrolled.add(obj("title", c.get("title"), "detail", c.get("detail"), "status", "enrolled"));
                r.put("enrollments", enrolled);
                r.put("courses", u.courses);
                break;
            default: throw new Fail(404, "Unknown profile section.");
        }
        r.put("fields", f);
        return r;
    }

    Object resign(User u, Map<String, Object> body) {
        LocalDate notice = date(str(body, "notice_date"), "Notice date");
        LocalDate last = date(str(body, "last_working_day"), "Last working day");
        if (last.isBefore(notice)) throw new Fail(422, "The last working day cannot be before the notice date.");
        if (str(body, "reason").isEmpty()) throw new Fail(422, "Give a reason for leaving.");
        if (!(Boolean) ((Map<String, Object>) profile(u, "exit")).get("can_submit")) throw new Fail(409, "You already have an open exit case.");
        u.exitCases.add(obj("title", "Resignation · " + str(body, "reason"), "detail", "Notice " + notice + " · last day " + last, "status", "submitted"));
        return obj("success", true, "message", "Resignation submitted to HR.");
    }

    Object enroll(User u, int courseId) {
        for (Map<String, Object> c : u.courses) {
            if (c.get("id").equals(courseId)) {
                if (Boolean.TRUE.equals(c.get("enrolled"))) throw new Fail(409, "You are already enrolled.");
                c.put("enrolled", true);
                return obj("success", true, "message", "Enrolled in " + c.get("title") + ".");
            }
        }
        throw new Fail(404, "Course not found.");
    }

    Object accept(User u, int offerId) {
        for (Map<String, Object> o : u.offers) {
            if (o.get("id").equals(offerId)) {
                if (!Boolean.TRUE.equals(o.get("can_accept"))) throw new Fail(409, "This offer is already accepted.");
                o.put("can_accept", false);
                o.put("status", "accepted");
                o.put("detail", o.get("detail") + " · accepted " + LocalDate.now());
                return obj("success", true, "message", "Offer accepted.");
            }
        }
        throw new Fail(404, "Offer not found.");
    }

    /** Reads the multipart body: the category and type text parts and the file part with its name. */
    Object upload(User u, byte[] raw, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) throw new Fail(400, "Expected a multipart upload.");
        String boundary = "--" + type.substring(b + 9);
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        String fileName = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (file.find()) fileName = file.group(1);
            parts.put(name.group(1), value);
        }
        Map<String, Object> cat = (Map<String, Object>) catalog().get(parts.get("category"));
        if (cat == null || !((Map<String, Object>) cat.get("types")).containsKey(parts.get("type"))) throw new Fail(422, "Unknown document category or type.");
        String content = parts.get("file");
        if (fileName == null || content == null || content.isEmpty()) throw new Fail(422, "Attach a file to upload.");
        u.uploads.add(obj("title", fileName, "detail", ((Map<String, Object>) cat.get("types")).get(parts.get("type")) + " · " + content.length() + " bytes", "status", "pending_review"));
        return obj("success", true, "message", "Document submitted for HR review.");
    }

    Object guidelines(String folder) {
        if (!List.of(FOLDERS).contains(folder)) throw new Fail(404, "No guideline folder named " + folder + ".");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> g : guidelines) {
            if (folder.equals(g.get("folder"))) items.add(obj("id", g.get("id"), "title", g.get("title"), "detail", g.get("detail") + " · " + g.get("pages") + " page(s)"));
        }
        return obj("success", true, "items", items, "notice", "Approved by the clinical governance committee. " + items.size() + " document(s).");
    }

    synchronized void sendPdf(HttpExchange ex, String id) {
        for (Map<String, Object> g : guidelines) {
            if (g.get("id").equals(id)) {
                send(ex, 200, "application/pdf", pdf((String) g.get("title"), (Integer) g.get("pages")));
                return;
            }
        }
        send(ex, 404, "application/json", "{\"success\":false,\"message\":\"Guideline not found.\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a small PDF, one A4-sized page per count with its title and page number, with a correct xref table. */
    static byte[] pdf(String title, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + i * 2).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        int font = 3 + pages * 2;
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 22 Tf 60 760 Td (" + title.replace("(", "").replace(")", "") + ") Tj 0 -40 Td /F1 14 Tf (Page " + (i + 1) + " of " + pages + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 " + font + " 0 R >> >> /Contents " + (4 + i * 2) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Minimal JSON reader and writer, enough for the app's request bodies and these replies. */
    static class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); skip(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; continue; }
                        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            return Double.valueOf(word);
        }

        void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                return b.append('"').toString();
            }
            if (v instanceof Map) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.add(write(String.valueOf(e.getKey())) + ":" + write(e.getValue()));
                return j.toString();
            }
            if (v instanceof List) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                for (Object o : (List<?>) v) j.add(write(o));
                return j.toString();
            }
            return String.valueOf(v);
        }
    }
}

/*
 * Talks to a configured HTTP JSON API for the attendance app, keeping the base URL, bearer token
 * and cached user record in one private SharedPreferences file. Most endpoint methods build a path
 * or JSON payload, send it through request, and pass the parsed reply to ok, which throws the
 * server's message unless success is true and refreshes the cached user whenever the reply carries
 * one. login and changePassword check success themselves, and login stores the session that later
 * authenticated calls read through getToken. downloadGuideline and uploadDocument open their own
 * connections because they move binary bodies rather than JSON envelopes.
 */
package com.renvaren.attendance;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Every network method blocks until the server answers or a timeout fires, so calls belong on a
 * background thread.
 */
public class ApiClient {
    /**
     * base_url, token and user all live in this one file, so every ApiClient built in the app sees
     * the same session.
     */
    private static final String PREFS = "medico_hrms";
    private final SharedPreferences prefs;

    public ApiClient(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getBaseUrl() {
        String value = prefs.getString("base_url", "");
        return value.replaceAll("/+$", "");
    }

    /**
     * The value is stored already trimmed, so the same trim in getBaseUrl leaves it unchanged.
     */
    public void setBaseUrl(String value) {
        prefs.edit().putString("base_url", value.replaceAll("/+$", "")).apply();
    }

    /**
     * An empty string means there is no session; callers test isEmpty before adding an
     * Authorization header.
     */
    public String getToken() {
        return prefs.getString("token", "");
    }

    /**
     * Returns null both when no user is cached and when the stored text is not valid JSON, so
     * callers cannot tell the two apart.
     */
    public JSONObject getUser() {
        try {
            String value = prefs.getString("user", "");
            return value == null || value.isEmpty() ? null : new JSONObject(value);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A null user is stored as "", which getUser reads back as null.
     */
    public void saveSession(String token, JSONObject user) {
        prefs.edit().putString("token", token).putString("user", user == null ? "" : user.toString()).apply();
    }

    /**
     * Only the session keys are removed; the base URL survives, so the next sign-in goes to the
     * same server.
     */
    public void logoutLocal() {
        prefs.edit().remove("token").remove("user").apply();
    }

    /**
     * The email is trimmed but the password is sent exactly as typed. The call goes without a
     * token, and token and user are stored only when the reply has success true, so a failed
     * sign-in leaves any previous session untouched.
     */
    public JSONObject login(String email, String password) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("email", email.trim());
        payload.put("password", password);
        payload.put("device_name", "Medico Android");
        JSONObject response = request("POST", "/api/mobile/login", payload, false);
        if (!response.optBoolean("success", false)) throw new Exception(response.optString("message", "Sign in failed."));
        saveSession(response.optString("token"), response.optJSONObject("user"));
        return response;
    }

    /**
     * Sent with the token; the cached user is replaced only when the reply includes one, otherwise
     * the old record stays.
     */
    public JSONObject changePassword(String currentPassword, String newPassword) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("current_password", currentPassword);
        payload.put("new_password", newPassword);
        JSONObject response = request("POST", "/api/mobile/change-password", payload, true);
        if (!response.optBoolean("success", false)) {
            throw new Exception(response.optString("message", "Could not update password."));
        }
        JSONObject user = response.optJSONObject("user");
        if (user != null) {
            prefs.edit().putString("user", user.toString()).apply();
        }
        return response;
    }

    /**
     * The server-side logout is best effort: any network or server error is swallowed and the
     * local session is cleared afterwards regardless.
     */
    public void logout() {
        try { request("POST", "/api/mobile/logout", new JSONObject(), true); } catch (Exception ignored) {}
        logoutLocal();
    }

    public JSONObject dashboard() throws Exception {
        return ok(request("GET", "/api/mobile/dashboard", null, true), "Could not load dashboard.");
    }

    /**
     * Month and year are appended as plain integers without any range check.
     */
    public JSONObject attendance(int month, int year) throws Exception {
        return ok(request("GET", "/api/mobile/attendance?month=" + month + "&year=" + year, null, true), "Could not load attendance.");
    }

    public JSONObject roster(int month, int year) throws Exception {
        return ok(request("GET", "/api/mobile/roster?month=" + month + "&year=" + year, null, true), "Could not load roster.");
    }

    public JSONObject leaveBundle() throws Exception {
        return ok(request("GET", "/api/mobile/leave", null, true), "Could not load leave.");
    }

    public JSONObject submitLeave(int leaveTypeId, String startDate, String endDate, String reason) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("action", "submitLeaveRequest");
        payload.put("leaveTypeId", leaveTypeId);
        payload.put("startDate", startDate);
        payload.put("endDate", endDate);
        payload.put("reason", reason);
        return ok(request("POST", "/api/mobile/leave", payload, true), "Could not submit leave.");
    }

    /**
     * scope and status go through enc, so a null becomes an empty parameter rather than the text
     * "null".
     */
    public JSONObject leaveQueue(String scope, String status) throws Exception {
        return ok(request("GET", "/api/mobile/leave-admin?action=getLeaveRequests&scope=" + enc(scope) + "&status=" + enc(status), null, true), "Could not load leave requests.");
    }

    /**
     * A null or empty reason is left out of the payload entirely instead of being sent as an empty
     * string.
     */
    public JSONObject decideLeave(int requestId, String status, String reason) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("action", "updateLeaveStatus");
        payload.put("requestId", requestId);
        payload.put("status", status);
        if (reason != null && !reason.isEmpty()) payload.put("reason", reason);
        return ok(request("POST", "/api/mobile/leave-admin", payload, true), "Could not update leave.");
    }

    public JSONObject profile(String section) throws Exception {
        return ok(request("GET", "/api/mobile/profile?section=" + enc(section), null, true), "Could not load profile.");
    }

    public JSONObject submitResignation(String noticeDate, String lastWorkingDay, String reason, String letter) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("notice_date", noticeDate);
        payload.put("last_working_day", lastWorkingDay);
        payload.put("reason", reason);
        payload.put("resignation_letter", letter);
        return ok(request("POST", "/api/mobile/exit", payload, true), "Could not submit resignation.");
    }

    public JSONObject enrollTraining(int courseId) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put("course_id", courseId);
        return ok(request("POST", "/api/mobile/training/enroll", payload, true), "Could not enroll.");
    }

    /**
     * An empty JSON object is posted so request still writes a body with a JSON content type.
     */
    public JSONObject acceptOffer(int assignmentId) throws Exception {
        return ok(request("POST", "/api/mobile/offers/" + assignmentId + "/accept", new JSONObject(), true), "Could not accept offer.");
    }

    /* Lists clinical guidelines, optionally inside a folder. */
    public JSONObject guidelines(String path) throws Exception {
        // Without a folder the root listing is requested; the folder is encoded so slashes and
        // spaces arrive as one query value.
        String url = "/api/mobile/guidelines";
        if (path != null && !path.isEmpty()) url += "?folder=" + enc(path);
        return ok(request("GET", url, null, true), "Could not load clinical guidelines.");
    }

    /** Stream a guideline PDF (not the JSON envelope used elsewhere) to dest, following redirects. */
    public void downloadGuideline(String fileId, File dest) throws Exception {
        // Authorization is attached only while the current URL keeps the starting origin or
        // upgrades it from http to https, so a redirect to another host receives no bearer token.
        String base = getBaseUrl();
        if (base.isEmpty()) throw new Exception("Set the API URL first.");
        // fileId is URL-encoded so it stays a single path segment.
        URL url = new URL(base + "/api/mobile/guidelines/" + enc(fileId) + "/view");
        URL start = url;
        // At most five requests are made; if every one answers with a redirect, the loop ends in
        // "Too many redirects from the API URL."
        for (int i = 0; i < 5; i++) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
            // The read timeout is five minutes, against one minute for JSON calls.
            conn.setReadTimeout(300000);
            // Redirects are followed by hand so the sameOrigin check runs again for each hop
            // before the token is sent.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/pdf");
            String token = getToken();
            if (!token.isEmpty() && sameOrigin(start, url)) conn.setRequestProperty("Authorization", "Bearer " + token);
            int status = conn.getResponseCode();
            if (status == 301 || status == 302 || status == 303 || status == 307 || status == 308) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                if (location == null || location.isEmpty()) throw new Exception("Server returned " + status);
                // Location is resolved against the current URL, so a relative value such as
                // "/files/x.pdf" keeps the current host.
                url = new URL(url, location);
                continue;
            }
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                conn.disconnect();
                throw new Exception("Server returned " + status);
            }
            String contentType = conn.getContentType() == null ? "" : conn.getContentType();
            // An error status or a JSON content type means an envelope came back instead of a PDF;
            // its message is thrown and dest is not written.
            if (status >= 400 || contentType.contains("json")) {
                StringBuilder builder = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) builder.append(line);
                }
                conn.disconnect();
                // The throw inside is caught by the catch below and rethrown with the same
                // message; a parse failure likewise becomes a plain Exception with the parser's
                // message, or the fallback text when that is null.
                try {
                    JSONObject response = new JSONObject(builder.toString());
                    throw new Exception(response.optString("message", "Could not open this guideline."));
                } catch (Exception e) {
                    if (e instanceof ConnectException) throw e;
                    throw new Exception(e.getMessage() != null ? e.getMessage() : "Could not open this guideline.");
                }
            }
            File parent = dest.getParentFile();
            // The mkdirs result is not checked; if the folder cannot be made, opening the
            // FileOutputStream throws instead.
            if (parent != null && !parent.exists()) parent.mkdirs();
            // Both the file and the response stream are closed even if copying fails, though a
            // partly written dest may remain.
            try (FileOutputStream out = new FileOutputStream(dest); InputStream input = in) {
                byte[] buffer = new byte[8192]; int read;
                while ((read = input.read(buffer)) != -1) out.write(buffer, 0, read);
            }
            conn.disconnect();
            // A zero-length body counts as failure, so an empty 200 response is reported rather
            // than handed on as a file.
            if (!dest.exists() || dest.length() == 0) throw new Exception("This guideline could not be opened.");
            return;
        }
        throw new Exception("Too many redirects from the API URL.");
    }

    /**
     * For example {"success":false,"message":"Expired"} throws "Expired", and a reply with neither
     * success nor message throws the fallback. Any user object in a successful reply overwrites
     * the cached one.
     */
    private JSONObject ok(JSONObject response, String fallback) throws Exception {
        if (!response.optBoolean("success", false)) throw new Exception(response.optString("message", fallback));
        JSONObject user = response.optJSONObject("user");
        if (user != null) prefs.edit().putString("user", user.toString()).apply();
        return response;
    }

    /**
     * Null becomes "" so optional parameters encode as empty; URLEncoder uses form encoding,
     * turning spaces into "+".
     */
    private String enc(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static boolean sameOrigin(URL origin, URL target) {
        if (!origin.getHost().equalsIgnoreCase(target.getHost())) return false;
        if (origin.getProtocol().equalsIgnoreCase(target.getProtocol())) {
            int originPort = origin.getPort() == -1 ? origin.getDefaultPort() : origin.getPort();
            int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
            return originPort == targetPort;
        }
        return "http".equalsIgnoreCase(origin.getProtocol()) && "https".equalsIgnoreCase(target.getProtocol());
    }

    /**
     * The body has two text parts, category and type, then the file part, closed by the boundary
     * followed by "--". Redirects are not followed here, and the token is sent whenever one
     * exists.
     */
    public JSONObject uploadDocument(String category, String type, String fileName, byte[] content) throws Exception {
        String base = getBaseUrl();
        if (base.isEmpty()) throw new Exception("Set the API URL first.");
        String boundary = "Medico" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/api/mobile/documents").openConnection();
        conn.setConnectTimeout(20000); conn.setReadTimeout(60000); conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        String token = getToken();
        if (!token.isEmpty()) conn.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream output = conn.getOutputStream()) {
            writePart(output, boundary, "category", category);
            writePart(output, boundary, "type", type);
            output.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
            // Quotes are removed from the file name so it cannot end the quoted filename attribute
            // early.
            output.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName.replace("\"", "") + "\"\r\n").getBytes(StandardCharsets.UTF_8));
            output.write(("Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            output.write(content);
            output.write("\r\n".getBytes(StandardCharsets.UTF_8));
            output.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The output stream is already closed when readJson asks for the response code, which
        // completes the upload.
        return ok(readJson(conn), "Could not upload document.");
    }

    /**
     * Writes one text field as boundary line, header, blank line, then the value and CRLF; the
     * value is written as given.
     */
    private void writePart(OutputStream output, String boundary, String name, String value) throws Exception {
        output.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
        output.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        output.write((value + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matches the final step of request: a non-JSON body becomes "Server returned N", and an error
     * status without a message is marked unsuccessful with that text.
     */
    private JSONObject readJson(HttpURLConnection conn) throws Exception {
        int status = conn.getResponseCode();
        InputStream stream = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (stream == null) throw new Exception("Server returned " + status);
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line; while ((line = reader.readLine()) != null) builder.append(line);
        }
        conn.disconnect();
        JSONObject json;
        try { json = new JSONObject(builder.toString()); } catch (Exception e) { throw new Exception("Server returned " + status); }
        if (status >= 400 && !json.has("message")) { json.put("success", false); json.put("message", "Server returned " + status); }
        return json;
    }

    /**
     * The payload is serialized once and resent with the original method on 301, 302, 307 and 308,
     * but a 303 switches to GET with no body. For example a POST answered by 303 to another host
     * continues there as a bodyless GET without a token.
     */
    private JSONObject request(String method, String pathAndQuery, JSONObject payload, boolean auth) throws Exception {
        String base = getBaseUrl();
        if (base.isEmpty()) throw new Exception("Set the API URL first.");
        URL url = new URL(base + pathAndQuery);
        URL start = url;
        byte[] body = payload == null ? null : payload.toString().getBytes(StandardCharsets.UTF_8);
        for (int redirects = 0; redirects < 5; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(60000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            // The token goes only to the starting origin or its https upgrade, so a redirect
            // elsewhere carries no Authorization header.
            if (auth && sameOrigin(start, url)) {
                String token = getToken();
                if (!token.isEmpty()) conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            // GET calls pass a null payload, so only methods with a body set doOutput and a JSON
            // content type.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream output = conn.getOutputStream()) { output.write(body); }
            }
            int status = conn.getResponseCode();
            if (status == 301 || status == 302 || status == 303 || status == 307 || status == 308) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                if (location == null || location.isEmpty()) throw new Exception("Server returned " + status);
                url = new URL(url, location);
                if (status == 303) { method = "GET"; body = null; }
                // A cross-origin redirect that would resend the JSON body is refused with the
                // status instead of forwarding the payload.
                if (body != null && !sameOrigin(start, url)) throw new Exception("Server returned " + status);
                continue;
            }
            // Error statuses are read from the error stream so the server's JSON message still
            // reaches the caller; a null stream becomes a status-only exception.
            InputStream stream = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (stream == null) {
                conn.disconnect();
                throw new Exception("Server returned " + status);
            }
            StringBuilder builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) builder.append(line);
            }
            // Lines are joined without separators, which JSON parsing does not need.
            conn.disconnect();
            JSONObject json;
            try {
                json = new JSONObject(builder.toString());
            } catch (Exception parseError) {
                /* A non-JSON body is reported by its status code only. */
                throw new Exception("Server returned " + status);
            }
            /* Error responses without a message get a generic one so callers can show it. */
            if (status >= 400 && !json.has("message")) {
                json.put("success", false);
                json.put("message", "Server returned " + status);
            }
            return json;
        }
        throw new Exception("Too many redirects from the API URL.");
    }
}

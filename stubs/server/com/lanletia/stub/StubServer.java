/*
 * Stand-in for the app's backend, which cannot be had: a small in-memory HTTP server (JDK
 * com.sun.net.httpserver + Gson) on a free port of 127.0.0.1 serving the paths the app calls (the
 * backend's given ones and those its callers imply), routed on the path alone. State is seeded from
 * stubs/server/seed.json and every answer is computed from it. It also plays what a person does
 * outside the app: opening the email verification link and the timesheet roles of an email.
 */
package com.lanletia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String NO_USER = "User ID is not exist.";

    private final HttpServer http;
    private final JsonObject db;
    private final Set<String> reads = new HashSet<>();
    private final JsonArray logs = new JsonArray();
    private final Map<String, Integer> refused = new HashMap<>();
    private int nextId = 5000;

    /** Starts a server seeded from stubs/server/seed.json (or the file named by -Dstub.seed). */
    public static StubServer start() {
        try {
            String seed = System.getProperty("stub.seed",
                    Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json").toString());
            String text = new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8);
            return new StubServer(GSON.fromJson(text, JsonObject.class));
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    private StubServer(JsonObject seed) throws IOException {
        db = seed;
        for (JsonElement l : db.getAsJsonArray("ts_locations")) fillLocation(l.getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- accessors for tests (copies, except state()) ----

    /** The stored user (as E4's member_item plus internal fields), or null. */
    public synchronized JsonObject user(String id) {
        JsonObject u = find("users", "user_id", id);
        return u == null ? null : u.deepCopy();
    }

    /** The stored timesheet with its time cards and internal fields, or null. */
    public synchronized JsonObject timesheet(String id) {
        JsonObject s = find("timesheets", "id", id);
        return s == null ? null : s.deepCopy();
    }

    /** Action logs received: {kind: action|multiple|refer, ..., at}. */
    public synchronized JsonArray logs() {
        return logs.deepCopy();
    }

    /** Token of the last verification mail "sent" to this email (link: /app/user/verify/{token}), or null. */
    public synchronized String lastVerifyToken(String email) {
        String token = null;
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (s(u, "email").equalsIgnoreCase(email) && u.has("verify_token")) token = s(u, "verify_token");
        }
        return token;
    }

    /** Opens the verification link of the last mail sent to this email, as the person would. */
    public boolean verifyEmail(String email) {
        String token = lastVerifyToken(email);
        if (token == null) return false;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/app/user/verify/" + token).openConnection();
            try (InputStream in = c.getInputStream()) {
                JsonObject r = GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8), JsonObject.class);
                return r.get("success").getAsBoolean();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The live state (seed.json layout); change it only between requests, e.g. company.app_settings. */
    public synchronized JsonObject state() {
        return db;
    }

    /**
     * Test hook for the app's failure branches: from now on a request to this path (e.g.
     * "/app/createmember") is answered {success:false} with this status (200: a refusal, 500: a
     * server error).
     */
    public synchronized void refuse(String path, int status) {
        refused.put(path, status);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement out;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                Integer refusal = refused.get(ex.getRequestURI().getPath());
                out = refusal != null ? fail("Refused.") : route(r);
                if (refusal != null) code = refusal;
            }
            if (out == null) {
                code = 404;
                out = fail("Not found: " + ex.getRequestURI().getPath());
            }
            if (System.getProperty("stub.verbose") != null)
                System.out.println("stub " + r.method + " " + ex.getRequestURI() + " -> " + code);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = fail(String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement route(Req r) {
        JsonObject c = db.getAsJsonObject("company");
        // §1 literal URLs
        if (r.on("api/location/ameri")) return location(c);
        if (r.on("api/sms-settings/ameri")) return with(c.getAsJsonObject("sms").deepCopy(), "success", true);
        if (r.on("admin/company/count/ameri")) return obj("total", activeJobs().size());
        if (r.on("app/user/info/{}")) {
            JsonObject u = find("users", "user_id", r.a(0));
            return u == null ? fail(NO_USER) : ok("member_item", memberItem(u));
        }
        if (r.on("app/updatemember/{}")) return updateMember(r.a(0), r.body);
        if (r.on("app/user/matches/{}")) return userMatches(r.a(0));
        if (r.on("app/jobs/read/{}/{}")) return markRead(r.a(0), r.a(1));
        if (r.on("api/career-resources/ameri")) return db.get("career_resources").deepCopy();
        if (r.on("app/jobs/isnew/ameri/{}")) {
            long ts = toLong(r.a(0), 0);
            return obj("job_count", count(activeJobs(), j -> ms(j, "created") > ts || ms(j, "modified") > ts));
        }
        if (r.on("api/log-action")) return logAction(r.body);
        if (r.on("api/log-action/multiple")) return logMultiple(r.body);
        if (r.on("api/about-menu/ameri")) return obj("data", obj("menus", lang(c, "about_menus", r)));
        if (r.on("api/twilio/ameri")) return obj("number", s(c, "twilio_sms_number"));
        if (r.on("api/config-settings/messages/ameri")) return ok("message_config", arr(lang(c, "message_config", r)));
        if (r.on("api/config-settings/ameri")) return lang(c, "config_settings", r);
        if (r.on("api/date_config/ameri")) {
            JsonObject st = c.getAsJsonObject("app_settings");
            return ok("date_config", s(st, "date_config"), "show_application_status", bool(st, "application_status"));
        }
        if (r.on("api/social-media/ameri")) {
            // A company without links answers as a failure, with its message.
            if (!c.has("social_media")) return obj("success", false, "data", new JsonArray(), "error_message", "No social media links found.");
            return ok("data", c.get("social_media").deepCopy(), "error_message", "");
        }
        if (r.on("jobs/ameri/{}")) return jobsPage((int) toLong(r.a(0), 0));
        if (r.on("api/ats/recruitmilitary")) return search(r);
        // §2 Retrofit calls
        if (r.on("api/app-settings/ameri")) {
            JsonObject st = c.getAsJsonObject("app_settings");
            return ok("date_config", s(st, "date_config"), "application_status", bool(st, "application_status"),
                    "job_description", bool(st, "job_description"));
        }
        if (r.on("api/config-settings/apply-link/ameri"))
            return ok("use_apply_link", bool(c, "use_apply_link"), "required_resume", bool(c, "required_resume"));
        if (r.on("api/career-resources/icon/ameri")) return ok("data", obj("icon_url", s(c, "career_resource_icon_url")));
        if (r.on("api/client-dashboard/ameri/{}")) {
            JsonObject d = findIgnoreCase("client_dashboards", "email", r.a(0));
            return d == null ? fail("No client dashboard for this email.") : ok("client_dashboard", d.deepCopy());
        }
        if (r.on("app/createmember")) return createMember(r.body);
        if (r.on("api/job-submissions/ameri")) return ok("data", c.get("job_submission").deepCopy());
        if (r.on("api/profile-settings/ameri")) {
            if (!c.has("profile_fields")) return ok(); // a company without profile settings: no data
            List<JsonObject> f = list(c.getAsJsonArray("profile_fields"));
            f.sort(Comparator.comparingLong(o -> toLong(s(o, "order"), 0)));
            return ok("data", obj("fields", arr(f)));
        }
        if (r.on("api/log-action/refer-a-friend")) {
            logs.add(obj("kind", "refer", "company_id", s(r.body, "company_id"), "key", s(r.body, "key"), "at", now()));
            return ok();
        }
        // §3.1 email verification
        if (r.on("app/user/email-verification/{}"))
            return emailCheck(r.a(0), "1".equals(r.q("send_email")) || "true".equals(r.q("send_email")));
        if (r.on("app/user/verify/{}")) {
            JsonObject u = find("users", "verify_token", r.a(0));
            if (u == null) return fail("This verification link is not valid.");
            u.addProperty("verified", true);
            u.remove("verify_token");
            return ok("message", "Email verified.");
        }
        // §3.2 job matches
        if (r.on("app/jobs/matches/count")) return matchCount(r.body);
        if (r.on("app/jobs/matches")) return matchList(r.body);
        // §3.3 timesheets
        String me = r.requester();
        if (r.on("api/timesheet/company-location/{}")) return tsCompanyLocation(r.a(0));
        if (r.on("api/timesheet/users/info")) {
            JsonArray out = new JsonArray();
            for (String id : strings(r.body.get("user_ids"))) {
                JsonObject m = find("ts_members", "timesheet_user_id", id);
                if (m != null) out.add(tsUser(m));
            }
            return ok("data", out);
        }
        if (r.on("api/timesheet/users/{}")) return tsUsers(r.a(0));
        if (r.on("api/timesheet/list/{}")) return tsList(r.a(0), false, 0);
        if (r.on("api/timesheet/archives/{}/{}")) return tsList(r.a(0), true, (int) toLong(r.a(1), 1));
        if (r.on("api/timesheet/delete/{}")) return tsDelete(r.a(0), me);
        if (r.on("api/timesheet/create")) return tsCreate(r.body);
        if (r.on("api/timesheet/submit")) return tsSubmit(r, me);
        if (r.on("api/timesheet/timecard/add")) return cardAdd(r.body, me);
        if (r.on("api/timesheet/timecard/delete/{}")) return cardDelete(r.a(0), me);
        if (r.on("api/timesheet/timecard/comment")) {
            JsonObject card = card(s(r.body, "timecard_id"));
            if (card == null) return fail("Time card not found.");
            if (!canEdit(sheetOf(card), me)) return fail("This time card can no longer be changed.");
            card.addProperty("comment", s(r.body, "comment"));
            return ok();
        }
        if (r.on("api/timesheet/timecard/update")) return cardUpdate(r.body, me);
        if (r.on("api/timesheet/timecard/delete-time")) return cardDeleteTime(r.body, me);
        // §3.5 server-only hooks
        if (r.on("admin/jobs") && "POST".equals(r.method)) {
            String id = r.body.has("id") ? s(r.body, "id") : "J" + (++nextId);
            if (find("jobs", "id", id) != null) return fail("Job exists.");
            JsonObject j = with(r.body.deepCopy(), "id", id);
            if (!j.has("created")) j.addProperty("created", Instant.now().toString());
            if (!j.has("modified")) j.addProperty("modified", s(j, "created"));
            db.getAsJsonArray("jobs").add(j);
            return ok("id", id);
        }
        if (r.on("admin/jobs/{}") && !"GET".equals(r.method)) {
            JsonObject j = find("jobs", "id", r.a(0));
            if (j == null) return fail("Job not found.");
            if ("DELETE".equals(r.method)) {
                db.getAsJsonArray("jobs").remove(j);
                return ok();
            }
            for (Map.Entry<String, JsonElement> e : r.body.entrySet())
                if (!e.getKey().equals("id")) j.add(e.getKey(), e.getValue());
            if (!r.body.has("modified")) j.addProperty("modified", Instant.now().toString());
            return ok("id", r.a(0));
        }
        if (r.on("admin/timesheet/members")) return addMember(r.body);
        if (r.on("admin/timesheet/locations")) {
            if (s(r.body, "location_id").isEmpty()) return fail("location_id is required.");
            JsonObject old = find("ts_locations", "location_id", s(r.body, "location_id"));
            if (old != null) db.getAsJsonArray("ts_locations").remove(old);
            db.getAsJsonArray("ts_locations").add(fillLocation(r.body.deepCopy()));
            return ok();
        }
        if (r.on("admin/client-dashboards")) {
            JsonObject old = findIgnoreCase("client_dashboards", "email", s(r.body, "email"));
            if (old != null) db.getAsJsonArray("client_dashboards").remove(old);
            db.getAsJsonArray("client_dashboards").add(r.body.deepCopy());
            return ok();
        }
        return null;
    }

    // ---- company, users, jobs ----

    private JsonObject location(JsonObject c) {
        JsonObject data = obj("_id", s(c, "_id"), "name", s(c, "name"), "company_id", s(c, "company_id"),
                "channel", s(c, "channel"), "twilio_sms_number", s(c, "twilio_sms_number"),
                "show_nearest_jobs", bool(c, "show_nearest_jobs"), "company_details", db.get("offices").deepCopy());
        return ok("data", data);
    }

    private JsonObject memberItem(JsonObject u) {
        JsonObject m = u.deepCopy();
        m.remove("verify_token");
        m.remove("password");
        return m;
    }

    private JsonObject updateMember(String id, JsonObject b) {
        JsonObject u = find("users", "user_id", id);
        if (u == null) return fail(NO_USER);
        if (!s(b, "email").isEmpty() && !s(b, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return fail("The email must be a valid email address.");
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull() || k.equals("user_id")) continue;
            if (k.equals("keywords")) {
                u.add("keywords", keywords(v));
            } else if (k.equals("users_meta")) {
                u.add("users_meta", meta(v));
            } else {
                String val = v.isJsonPrimitive() ? v.getAsString() : v.toString();
                if (k.equals("email") && !val.equalsIgnoreCase(s(u, "email"))) {
                    u.addProperty("verified", false);
                    u.remove("verify_token");
                }
                u.addProperty(k, val);
            }
        }
        return ok("message", "Member updated.");
    }

    private JsonObject createMember(JsonObject b) {
        String id = "u" + (++nextId);
        JsonObject office = find("offices", "id", s(b, "location_id"));
        JsonObject u = obj("user_id", id, "first_name", s(b, "first_name"), "last_name", s(b, "last_name"),
                "email", b.has("email") ? s(b, "email") : s(b, "emailIntent"), "phone", s(b, "phone"),
                "password", "", "profile_img", "", "resume", s(b, "resume"), "company_id", "ameri",
                "location_id", s(b, "location_id"), "latitude", office == null ? "" : s(office, "latitude"),
                "longitude", office == null ? "" : s(office, "longitude"), "platform", s(b, "platform"),
                "os_version", s(b, "os_version"), "firebase_token", s(b, "firebase_token"),
                "keywords", keywords(b.has("keywords") ? b.get("keywords") : new JsonPrimitive("")),
                "users_meta", new JsonObject(), "verified", false, "created_at", now());
        db.getAsJsonArray("users").add(u);
        return ok("user_id", id, "message", "Member created.");
    }

    private JsonObject emailCheck(String id, boolean send) {
        JsonObject u = find("users", "user_id", id);
        if (u == null) return fail(NO_USER);
        boolean verified = bool(u, "verified");
        boolean sent = false;
        if (send && !verified) {
            if (s(u, "email").isEmpty()) return fail("Please add your email address first.");
            // No mail goes out here; unlike the real backend, which mails the person a
            // verification link, this stub only stores a fresh token on the user. The new token
            // replaces any earlier one, so lastVerifyToken and verifyEmail always use the latest
            // link.
            u.addProperty("verify_token", UUID.randomUUID().toString());
            sent = true;
        }
        return ok("data", obj("verified", verified, "email", s(u, "email"), "email_sent", sent));
    }

    /** Keywords as stored: comma-split (or an array), trimmed, first letter lower-cased, no repeats. */
    private static JsonArray keywords(JsonElement v) {
        List<String> raw = v.isJsonArray() ? strings(v) : Arrays.asList(v.getAsString().split(","));
        Set<String> set = new LinkedHashSet<>();
        for (String k : raw) {
            k = k.trim();
            if (!k.isEmpty()) set.add(k.substring(0, 1).toLowerCase() + k.substring(1));
        }
        return arr(new ArrayList<>(set));
    }

    private static JsonObject meta(JsonElement v) {
        JsonObject src = v.isJsonObject() ? v.getAsJsonObject() : null;
        if (src == null) {
            try {
                src = GSON.fromJson(v.getAsString(), JsonObject.class);
            } catch (RuntimeException e) {
                src = null;
            }
        }
        JsonObject out = new JsonObject();
        if (src != null)
            for (Map.Entry<String, JsonElement> e : src.entrySet())
                out.addProperty(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive()
                        ? e.getValue().getAsString() : e.getValue().toString());
        return out;
    }

    private List<JsonObject> activeJobs() {
        List<JsonObject> l = list(db.getAsJsonArray("jobs"));
        l.removeIf(j -> j.has("active") && !bool(j, "active"));
        l.sort(Comparator.comparingLong((JsonObject j) -> -ms(j, "modified")).thenComparing(j -> s(j, "id")));
        return l;
    }

    private static boolean kwMatch(JsonObject job, String k) {
        k = k.trim().toLowerCase();
        return !k.isEmpty() && (s(job, "job_title").toLowerCase().contains(k) || s(job, "job_desc").toLowerCase().contains(k));
    }

    private static boolean filter(JsonObject job, String state, JsonObject adv) {
        if (!state.isEmpty() && !s(job, "job_state").equalsIgnoreCase(state)) return false;
        return adv == null || (contains(job, "job_title", s(adv, "title")) && contains(job, "job_desc", s(adv, "description"))
                && contains(job, "job_city", s(adv, "city")) && contains(job, "job_state", s(adv, "state")));
    }

    private static boolean contains(JsonObject job, String key, String v) {
        return v.isEmpty() || s(job, key).toLowerCase().contains(v.toLowerCase());
    }

    /** Jobs matching any of the user's stored keywords. */
    private List<JsonObject> userMatchList(JsonObject u) {
        List<String> ks = strings(u.get("keywords"));
        List<JsonObject> l = activeJobs();
        l.removeIf(j -> ks.stream().noneMatch(k -> kwMatch(j, k)));
        return l;
    }

    private JsonObject userMatches(String uid) {
        JsonObject u = find("users", "user_id", uid);
        if (u == null) return fail(NO_USER);
        JsonArray jobs = new JsonArray();
        for (JsonObject j : userMatchList(u)) jobs.add(obj("job_id", s(j, "id"), "read", reads.contains(uid + "|" + s(j, "id"))));
        return obj("jobs", jobs, "match_count", jobs.size());
    }

    private JsonObject markRead(String uid, String jobId) {
        if (find("users", "user_id", uid) == null) return fail(NO_USER);
        if (find("jobs", "id", jobId) == null) return fail("Job not found.");
        reads.add(uid + "|" + jobId);
        return ok();
    }

    private JsonArray jobsPage(int page) {
        List<JsonObject> l = activeJobs();
        JsonArray out = new JsonArray();
        for (int i = page * 10; i >= 0 && i < Math.min(l.size(), page * 10 + 10); i++) out.add(jobView(l.get(i), null));
        return out;
    }

    private JsonObject jobView(JsonObject j, String uid) {
        String id = s(j, "id");
        JsonObject office = find("offices", "is_corporate_office", "1");
        long created = ms(j, "created"), modified = ms(j, "modified");
        JsonObject applied = null;
        for (JsonElement e : logs) {
            JsonObject l = e.getAsJsonObject();
            if ("apply_now".equals(s(l, "action")) && id.equals(s(l, "job_id")) && uid != null && uid.equals(s(l, "user_id")))
                applied = l;
        }
        return obj("_id", id, "id", id, "company_id", "ameri", "job_title", s(j, "job_title"), "job_desc", s(j, "job_desc"),
                "job_desc_search", (s(j, "job_title") + " " + s(j, "job_desc")).toLowerCase(),
                "job_city", s(j, "job_city"), "job_state", s(j, "job_state"), "job_zip", s(j, "job_zip"),
                "job_location", s(j, "job_city") + ", " + s(j, "job_state"), "job_category", s(j, "job_category"),
                "job_employment_term", s(j, "job_employment_term"), "reference", "REF-" + id,
                "contact_number", office == null ? "" : s(office, "phone"), "email", office == null ? "" : s(office, "email"),
                "full_name", s(j, "full_name"), "apply_link", s(j, "apply_link"),
                "created_at", fmt(created, "yyyy-MM-dd HH:mm:ss"), "date_enter", created, "date_enter_string", fmt(created, "MM/dd/yyyy"),
                "last_modified", modified, "last_modified_ats", fmt(modified, "yyyy-MM-dd HH:mm:ss"),
                "video_url", "", "video_title", "", "video_file_name", "", "original_video_file_name", "",
                "read", uid != null && reads.contains(uid + "|" + id),
                "job_applied", applied != null ? "true" : "false",
                "date_applied", applied != null ? fmt(applied.get("at").getAsLong(), "yyyy-MM-dd HH:mm:ss") : "");
    }

    private JsonObject search(Req r) {
        String kw = r.hq("keywords").trim().toLowerCase(), loc = r.hq("location").trim().toLowerCase();
        int page = Math.max(1, (int) toLong(r.hq("page"), 1)), per = Math.max(1, (int) toLong(r.hq("per_page"), 10));
        List<JsonObject> l = activeJobs();
        l.removeIf(j -> !(kw.isEmpty() || kwMatch(j, kw))
                || !(loc.isEmpty() || (s(j, "job_city") + ", " + s(j, "job_state") + " " + s(j, "job_zip")).toLowerCase().contains(loc)));
        JsonArray jobs = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(l.size(), page * per); i++) {
            JsonObject j = l.get(i);
            String url = s(j, "apply_link").isEmpty() ? "https://ameri.example/jobs/" + s(j, "id") : s(j, "apply_link");
            jobs.add(obj("id", s(j, "id"), "title", s(j, "job_title"), "description", s(j, "job_desc"), "url", url,
                    "posted_at", Instant.ofEpochMilli(ms(j, "created")).toString(),
                    "location", s(j, "job_city") + ", " + s(j, "job_state")));
        }
        return ok("data", obj("total", l.size(), "jobs", jobs));
    }

    private JsonObject matchCount(JsonObject b) {
        String uid = s(b, "user_id"), state = s(b, "location_state");
        JsonObject adv = b.has("advance_search") && b.get("advance_search").isJsonObject() ? b.getAsJsonObject("advance_search") : null;
        JsonElement ks = b.has("keywords") ? b.get("keywords") : new JsonArray();
        JsonArray out = new JsonArray();
        for (String k : ks.isJsonArray() ? strings(ks) : Arrays.asList(ks.getAsString().split(","))) {
            List<JsonObject> l = activeJobs();
            l.removeIf(j -> !kwMatch(j, k) || !filter(j, state, adv));
            int unread = count(l, j -> !reads.contains(uid + "|" + s(j, "id")));
            out.add(obj("job", k, "count", l.size(), "unread", unread));
        }
        return ok("data", out);
    }

    private JsonObject matchList(JsonObject b) {
        String uid = s(b, "user_id"), state = s(b, "location_state");
        JsonElement kv = b.get("keywords");
        if (kv != null && kv.isJsonArray()) kv = kv.getAsJsonArray().size() > 0 ? kv.getAsJsonArray().get(0) : null;
        String kw = kv == null || kv.isJsonNull() ? "" : kv.getAsString();
        JsonObject adv = b.has("advance_search") && b.get("advance_search").isJsonObject() ? b.getAsJsonObject("advance_search") : null;
        String sort = adv != null && !s(adv, "sort_by").isEmpty() ? s(adv, "sort_by") : s(b, "sort");
        int per = Math.max(1, (int) toLong(s(b, "per_page"), 10)), page = Math.max(1, (int) toLong(s(b, "page"), 1));
        List<JsonObject> l = activeJobs();
        l.removeIf(j -> !kwMatch(j, kw) || !filter(j, state, adv));
        if (sort.toLowerCase().contains("title")) l.sort(Comparator.comparing(j -> s(j, "job_title")));
        else if (sort.toLowerCase().contains("created")) l.sort(Comparator.comparingLong(j -> -ms(j, "created")));
        else if (sort.toLowerCase().contains("old") || sort.toLowerCase().contains("asc"))
            l.sort(Comparator.comparingLong(j -> ms(j, "modified")));
        JsonArray jobs = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(l.size(), page * per); i++) jobs.add(jobView(l.get(i), uid));
        JsonObject u = find("users", "user_id", uid);
        int unread = u == null ? 0 : count(userMatchList(u), j -> !reads.contains(uid + "|" + s(j, "id")));
        return ok("total_jobs", l.size(), "unread", unread, "jobs", jobs);
    }

    private JsonObject logAction(JsonObject b) {
        if (s(b, "action").isEmpty()) return fail("action is required.");
        if (!s(b, "job_id").isEmpty() && count(activeJobs(), j -> s(j, "id").equals(s(b, "job_id"))) == 0)
            return fail("This job is no longer open.");
        JsonObject l = with(b.deepCopy(), "kind", "action");
        logs.add(with(l, "at", now()));
        return ok();
    }

    private JsonObject logMultiple(JsonObject b) {
        JsonObject d;
        try {
            d = GSON.fromJson(s(b, "log_data"), JsonObject.class);
        } catch (RuntimeException e) {
            d = null;
        }
        if (d == null) return fail("log_data is not valid JSON.");
        logs.add(with(with(d, "kind", "multiple"), "at", now()));
        return ok();
    }

    // ---- timesheets ----

    /** Member matched on the app user's verified email; data null = no timesheet membership. */
    private JsonObject tsCompanyLocation(String uid) {
        JsonObject u = find("users", "user_id", uid);
        if (u == null) return fail(NO_USER);
        JsonObject m = bool(u, "verified") && !s(u, "email").isEmpty() ? findIgnoreCase("ts_members", "email", s(u, "email")) : null;
        if (m == null) return ok("data", JsonNull.INSTANCE);
        List<String> ua = strings(m.get("user_at")), ma = strings(m.get("manager_at")), order = new ArrayList<>();
        // managed locations that are also worked at come first, at the index they have in user_at
        for (String l : ua) if (ma.contains(l)) order.add(l);
        for (String l : ma) if (!order.contains(l)) order.add(l);
        return ok("data", obj("timesheet_user_id", s(m, "timesheet_user_id"), "is_user", !ua.isEmpty(), "is_manager", !ma.isEmpty(),
                "timesheet_user_at", locations(ua), "timesheet_manager_at", locations(order)));
    }

    private JsonObject tsUsers(String tsuid) {
        JsonObject m = find("ts_members", "timesheet_user_id", tsuid);
        if (m == null) return fail("Timesheet user not found.");
        JsonArray out = new JsonArray();
        for (String loc : strings(m.get("manager_at"))) {
            JsonArray users = new JsonArray();
            for (JsonElement e : db.getAsJsonArray("ts_members"))
                if (strings(e.getAsJsonObject().get("user_at")).contains(loc)) users.add(tsUser(e.getAsJsonObject()));
            out.add(obj("location_id", loc, "users", users));
        }
        return ok("data", out);
    }

    /** Current sheets (own non-approved, others' submitted/denied at managed locations) or archived ones (approved), by page of 20. */
    private JsonObject tsList(String tsuid, boolean archive, int page) {
        JsonObject m = find("ts_members", "timesheet_user_id", tsuid);
        if (m == null) return fail("Timesheet user not found.");
        Set<String> mine = new HashSet<>(strings(m.get("user_at")));
        mine.addAll(strings(m.get("manager_at")));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sh : list(db.getAsJsonArray("timesheets"))) {
            String st = s(sh, "status");
            boolean own = tsuid.equals(s(sh, "user_id")), managed = manages(tsuid, s(sh, "location_id"));
            if (!mine.contains(s(sh, "location_id")) || archive != st.equals("approved")) continue;
            if (own || (managed && !st.equals("new"))) l.add(sheetView(sh, tsuid));
        }
        if (!archive) return ok("data", arr(l));
        l.sort(Comparator.comparingLong(o -> -o.get("updated_at").getAsLong()));
        int from = (Math.max(page, 1) - 1) * 20;
        return ok("data", arr(from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + 20))));
    }

    private JsonObject tsDelete(String id, String me) {
        JsonObject sh = find("timesheets", "id", id);
        if (sh == null) return fail("Timesheet not found.");
        if (!owner(sh, me) || !isNewOrDenied(sh)) return fail("Only your own new or denied timesheets can be deleted.");
        db.getAsJsonArray("timesheets").remove(sh);
        return ok();
    }

    private JsonObject tsCreate(JsonObject b) {
        JsonObject m = find("ts_members", "timesheet_user_id", s(b, "timesheet_user_id"));
        if (m == null) return fail("Timesheet user not found.");
        if (!strings(m.get("user_at")).contains(s(b, "location_id"))) return fail("You do not work at this location.");
        String id = "ts-" + (++nextId);
        JsonArray cards = new JsonArray();
        cards.add(newCard(id, toLong(s(b, "date"), now())));
        db.getAsJsonArray("timesheets").add(obj("id", id, "user_id", s(m, "timesheet_user_id"), "location_id", s(b, "location_id"),
                "status", "new", "updated_at", now(), "comments", new JsonArray(), "timecards", cards));
        return ok("data", obj("timesheet_id", id));
    }

    private JsonObject tsSubmit(Req r, String me) {
        JsonObject b = r.body, sh = find("timesheets", "id", s(b, "timesheet_id"));
        if (sh == null) return fail("Timesheet not found.");
        String to = s(b, "status"), cur = s(sh, "status"), comment = s(b, "comment").trim();
        JsonObject loc = find("ts_locations", "location_id", s(sh, "location_id"));
        if (to.equals("submitted")) {
            if (!owner(sh, me) || !isNewOrDenied(sh)) return fail("This timesheet cannot be submitted.");
            for (JsonElement e : sh.getAsJsonArray("timecards"))
                if (isNull(e.getAsJsonObject(), "time_in") || isNull(e.getAsJsonObject(), "time_out"))
                    return fail("Every day needs a clock-in and a clock-out before submitting.");
        } else if (to.equals("approved") || to.equals("denied")) {
            if (me == null || !manages(me, s(sh, "location_id")) || !cur.equals("submitted"))
                return fail("Only a manager of this location can review a submitted timesheet.");
            if (to.equals("denied") && comment.isEmpty()) return fail("Please write a reason for the rejection in the comments.");
            if (to.equals("approved") && loc != null && bool(loc, "manager_signature") && !r.files.containsKey("signature"))
                return fail("A signature is required.");
        } else {
            return fail("Unknown status.");
        }
        if (!comment.isEmpty())
            sh.getAsJsonArray("comments").add(obj("comment", comment, "user_id", me != null ? me : s(sh, "user_id"), "created_at", now()));
        sh.addProperty("status", to);
        sh.addProperty("updated_at", now());
        if (r.files.containsKey("signature")) {
            sh.addProperty("signature_url", "/signatures/" + s(sh, "id") + ".png");
            sh.addProperty("signature_bytes", r.files.get("signature").length);
        }
        return ok("data", obj("timesheet_id", s(sh, "id"), "status", to, "updated_at", sh.get("updated_at"),
                "comments", sh.get("comments").deepCopy(), "signature_url", s(sh, "signature_url")));
    }

    private JsonObject cardAdd(JsonObject b, String me) {
        JsonObject sh = find("timesheets", "id", s(b, "timesheet_id"));
        if (sh == null) return fail("Timesheet not found.");
        if (!owner(sh, me) || !isNewOrDenied(sh)) return fail("This timesheet can no longer be changed.");
        JsonObject loc = find("ts_locations", "location_id", s(sh, "location_id"));
        long date = toLong(s(b, "date"), now());
        ZoneId zone = ZoneId.of(loc == null ? "UTC" : s(loc, "time_zone"));
        LocalDate day = Instant.ofEpochMilli(date).atZone(zone).toLocalDate();
        String[] keys = {"m", "tu", "w", "th", "f", "sa", "su"};
        if (loc != null && !bool(loc.getAsJsonObject("work_week"), keys[day.getDayOfWeek().getValue() - 1]))
            return fail("The selected date is not a working day.");
        for (JsonElement e : sh.getAsJsonArray("timecards"))
            if (Instant.ofEpochMilli(e.getAsJsonObject().get("date").getAsLong()).atZone(zone).toLocalDate().equals(day))
                return fail("The timesheet already contains the selected date.");
        JsonObject card = newCard(s(sh, "id"), date);
        sh.getAsJsonArray("timecards").add(card);
        return ok("data", obj("timecard_id", s(card, "id")));
    }

    private JsonObject cardDelete(String id, String me) {
        JsonObject card = card(id);
        if (card == null) return fail("Time card not found.");
        JsonObject sh = sheetOf(card);
        if (!canEdit(sh, me)) return fail("This timesheet can no longer be changed.");
        if (sh.getAsJsonArray("timecards").size() <= 1) return fail("A timesheet must have at least one day.");
        sh.getAsJsonArray("timecards").remove(card);
        return ok();
    }

    private JsonObject cardUpdate(JsonObject b, String me) {
        JsonObject card = card(s(b, "timecard_id"));
        if (card == null) return fail("Time card not found.");
        JsonObject sh = sheetOf(card);
        if (!canEdit(sh, me)) return fail("This timesheet can no longer be changed.");
        JsonObject loc = find("ts_locations", "location_id", s(sh, "location_id"));
        JsonElement coords = b.has("coordinates") && b.get("coordinates").isJsonObject() ? b.get("coordinates") : null;
        if (loc != null && bool(loc, "enforce_geolocation") && coords != null && outside(loc, coords.getAsJsonObject()))
            return fail(s(loc, "geolocation_msg").isEmpty() ? "You are outside the allowed area." : s(loc, "geolocation_msg"));
        long time = isNull(b, "time") ? now() : b.get("time").getAsLong();
        int i = (int) toLong(s(b, "break_index"), 0);
        JsonArray breaks = card.getAsJsonArray("breaks");
        switch (s(b, "type")) {
            case "time_in":
            case "time_out":
                card.add(s(b, "type"), punch(card.get(s(b, "type")), time, coords));
                return ok();
            case "break_out":
                if (i == breaks.size()) breaks.add(obj("break_out", punch(null, time, coords), "break_in", JsonNull.INSTANCE));
                else if (i >= 0 && i < breaks.size())
                    breaks.get(i).getAsJsonObject().add("break_out", punch(breaks.get(i).getAsJsonObject().get("break_out"), time, coords));
                else return fail("No such break.");
                return ok();
            case "break_in":
                if (i < 0 || i >= breaks.size()) return fail("No such break.");
                breaks.get(i).getAsJsonObject().add("break_in", punch(breaks.get(i).getAsJsonObject().get("break_in"), time, coords));
                return ok();
            default:
                return fail("Unknown type.");
        }
    }

    private JsonObject cardDeleteTime(JsonObject b, String me) {
        JsonObject card = card(s(b, "timecard_id"));
        if (card == null) return fail("Time card not found.");
        if (!canEdit(sheetOf(card), me)) return fail("This timesheet can no longer be changed.");
        int i = (int) toLong(s(b, "break_index"), 0);
        JsonArray breaks = card.getAsJsonArray("breaks");
        String type = s(b, "type");
        if (type.equals("time_in") || type.equals("time_out")) {
            card.add(type, JsonNull.INSTANCE);
            return ok();
        }
        if (!type.equals("break_out") && !type.equals("break_in")) return fail("Unknown type.");
        if (i < 0 || i >= breaks.size()) return fail("No such break.");
        if (type.equals("break_out")) breaks.remove(i);
        else breaks.get(i).getAsJsonObject().add("break_in", JsonNull.INSTANCE);
        return ok();
    }

    private JsonObject addMember(JsonObject b) {
        List<String> ua = strings(b.get("user_at")), ma = strings(b.get("manager_at"));
        for (String l : ua) if (find("ts_locations", "location_id", l) == null) return fail("Unknown location " + l);
        for (String l : ma) if (find("ts_locations", "location_id", l) == null) return fail("Unknown location " + l);
        String id = s(b, "timesheet_user_id").isEmpty() ? "tsu-" + (++nextId) : s(b, "timesheet_user_id");
        JsonObject old = find("ts_members", "timesheet_user_id", id);
        if (old == null) old = findIgnoreCase("ts_members", "email", s(b, "email"));
        if (old != null) {
            id = s(old, "timesheet_user_id");
            db.getAsJsonArray("ts_members").remove(old);
        }
        db.getAsJsonArray("ts_members").add(obj("timesheet_user_id", id, "email", s(b, "email"), "full_name", s(b, "full_name"),
                "user_at", arr(ua), "manager_at", arr(ma)));
        return ok("timesheet_user_id", id);
    }

    private JsonObject sheetView(JsonObject sh, String requester) {
        List<JsonObject> cards = list(sh.getAsJsonArray("timecards"));
        cards.sort(Comparator.comparingLong(o -> o.get("date").getAsLong()));
        JsonObject loc = find("ts_locations", "location_id", s(sh, "location_id"));
        return obj("id", s(sh, "id"), "user_id", s(sh, "user_id"), "location_id", s(sh, "location_id"), "status", s(sh, "status"),
                "account_type", manages(requester, s(sh, "location_id")) ? 2 : 1, "updated_at", sh.get("updated_at"),
                "comments", sh.get("comments").deepCopy(), "timecards", arr(cards),
                "location", loc == null ? JsonNull.INSTANCE : loc.deepCopy());
    }

    private JsonArray locations(List<String> ids) {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject l = find("ts_locations", "location_id", id);
            if (l != null) out.add(l.deepCopy());
        }
        return out;
    }

    private static JsonObject tsUser(JsonObject m) {
        return obj("user_id", s(m, "timesheet_user_id"), "full_name", s(m, "full_name"), "email", s(m, "email"));
    }

    private JsonObject newCard(String sheetId, long date) {
        return obj("id", "tc-" + (++nextId), "timesheet_id", sheetId, "date", date, "time_in", JsonNull.INSTANCE,
                "time_out", JsonNull.INSTANCE, "breaks", new JsonArray(), "comment", "");
    }

    /** A punch: submitted is the receive time on create and kept on edit; coordinates kept when none are sent. */
    private JsonObject punch(JsonElement prev, long time, JsonElement coords) {
        JsonObject p = prev != null && prev.isJsonObject() ? prev.getAsJsonObject() : null;
        JsonElement c = coords != null ? coords : p != null && p.has("coordinates") ? p.get("coordinates") : JsonNull.INSTANCE;
        return obj("time", time, "submitted", p != null ? p.get("submitted").getAsLong() : now(), "coordinates", c);
    }

    private static boolean outside(JsonObject loc, JsonObject c) {
        JsonObject g = loc.getAsJsonObject("geofencing");
        if (g == null || isNull(c, "latitude") || isNull(c, "longitude")) return false;
        double la1 = Math.toRadians(g.get("latitude").getAsDouble()), la2 = Math.toRadians(c.get("latitude").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(c.get("longitude").getAsDouble() - g.get("longitude").getAsDouble());
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        double km = 2 * 6371.0 * Math.asin(Math.sqrt(h));
        double radius = g.get("radius").getAsDouble() * ("mi".equals(s(g, "radius_format")) ? 1.609344 : 1.0);
        return km > radius;
    }

    private JsonObject card(String id) {
        for (JsonElement s : db.getAsJsonArray("timesheets"))
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("timecards"))
                if (id.equals(s(c.getAsJsonObject(), "id"))) return c.getAsJsonObject();
        return null;
    }

    private JsonObject sheetOf(JsonObject card) {
        return find("timesheets", "id", s(card, "timesheet_id"));
    }

    private boolean manages(String tsuid, String loc) {
        JsonObject m = tsuid == null ? null : find("ts_members", "timesheet_user_id", tsuid);
        return m != null && strings(m.get("manager_at")).contains(loc);
    }

    /** Without an Authorization header the requester is taken to be the sheet's owner. */
    private static boolean owner(JsonObject sh, String me) {
        return me == null || me.equals(s(sh, "user_id"));
    }

    private static boolean isNewOrDenied(JsonObject sh) {
        return s(sh, "status").equals("new") || s(sh, "status").equals("denied");
    }

    /** Owner on new|denied, manager of the location on submitted. */
    private boolean canEdit(JsonObject sh, String me) {
        return (owner(sh, me) && isNewOrDenied(sh)) || (manages(me, s(sh, "location_id")) && s(sh, "status").equals("submitted"));
    }

    /** Fills the parts of a Location the app unboxes or dereferences without checks. */
    private static JsonObject fillLocation(JsonObject l) {
        JsonObject d = GSON.fromJson("{\"location_name\":\"\",\"time_zone\":\"UTC\",\"required_geofencing\":false,"
                + "\"enforce_geolocation\":false,\"geolocation_msg\":\"\",\"geofencing\":{\"radius\":0,\"radius_format\":\"km\","
                + "\"latitude\":0,\"longitude\":0},\"break_options\":{\"fixed_minutes\":[]},\"strict\":{\"clock_in\":{\"enabled\":false,"
                + "\"time\":\"09:00\",\"allow_early\":true,\"grace_period\":0},\"clock_out\":{\"enabled\":false,\"time\":\"17:00\"}},"
                + "\"work_week\":{\"su\":false,\"m\":true,\"tu\":true,\"w\":true,\"th\":true,\"f\":true,\"sa\":false},"
                + "\"manager_signature\":false}", JsonObject.class);
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            if (isNull(l, e.getKey())) l.add(e.getKey(), e.getValue());
            else if (e.getValue().isJsonObject() && l.get(e.getKey()).isJsonObject())
                for (Map.Entry<String, JsonElement> in : e.getValue().getAsJsonObject().entrySet())
                    if (isNull(l.getAsJsonObject(e.getKey()), in.getKey())) l.getAsJsonObject(e.getKey()).add(in.getKey(), in.getValue());
        }
        return l;
    }

    // ---- small JSON helpers ----

    private JsonObject find(String coll, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(coll))
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject findIgnoreCase(String coll, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(coll))
            if (value != null && value.equalsIgnoreCase(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static JsonElement lang(JsonObject c, String key, Req r) {
        JsonObject m = c.getAsJsonObject(key);
        String l = r.q("lang");
        return (m.has(l) ? m.get(l) : m.get("en")).deepCopy();
    }

    private static String s(JsonObject o, String k) {
        if (o == null || isNull(o, k)) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String k) {
        return !isNull(o, k) && o.get(k).getAsBoolean();
    }

    private static boolean isNull(JsonObject o, String k) {
        return !o.has(k) || o.get(k).isJsonNull();
    }

    private static long toLong(String v, long dflt) {
        try {
            return (long) Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** A job date: ISO-8601 text or epoch millis. */
    private static long ms(JsonObject o, String k) {
        String v = s(o, k);
        if (v.isEmpty()) return 0;
        return v.matches("-?\\d+") ? Long.parseLong(v) : Instant.parse(v).toEpochMilli();
    }

    private static String fmt(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static <T> int count(List<T> l, Predicate<T> p) {
        int n = 0;
        for (T t : l) if (p.test(t)) n++;
        return n;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<String> strings(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
        return l;
    }

    private static JsonArray arr(Object items) {
        JsonArray a = new JsonArray();
        if (items instanceof JsonElement) a.add((JsonElement) items);
        else for (Object o : (List<?>) items) a.add(json(o));
        return a;
    }

    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(v.toString());
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    private static JsonObject with(JsonObject o, String k, Object v) {
        o.add(k, json(v));
        return o;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("success", true);
        return o;
    }

    private static JsonObject fail(String message) {
        return obj("success", false, "message", message);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** One request: path segments, query, body (JSON, form or multipart text parts) and multipart files. */
    private static final class Req {
        final String method;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query;
        final JsonObject body;
        final Map<String, byte[]> files = new HashMap<>();
        final com.sun.net.httpserver.Headers headers;
        List<String> args = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            for (String p : ex.getRequestURI().getRawPath().split("/")) if (!p.isEmpty()) seg.add(decode(p));
            query = form(ex.getRequestURI().getRawQuery());
            byte[] raw = readAll(ex.getRequestBody());
            String ct = String.valueOf(headers.getFirst("Content-Type"));
            JsonObject b = new JsonObject();
            if (ct.toLowerCase().startsWith("multipart/")) {
                multipart(raw, ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), b);
            } else {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    try {
                        b = GSON.fromJson(text, JsonObject.class);
                    } catch (RuntimeException e) {
                        b = new JsonObject();
                    }
                } else {
                    for (Map.Entry<String, String> e : form(text).entrySet()) b.addProperty(e.getKey(), e.getValue());
                }
            }
            body = b;
        }

        /** Matches the path alone (any host, scheme and method); {} captures a segment. */
        boolean on(String pattern) {
            String[] p = pattern.split("/");
            if (p.length != seg.size()) return false;
            List<String> caps = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("{}")) caps.add(seg.get(i));
                else if (!p[i].equals(seg.get(i))) return false;
            }
            args = caps;
            return true;
        }

        String a(int i) {
            return args.get(i);
        }

        String q(String k) {
            return query.getOrDefault(k, "");
        }

        /** A header, else the query parameter of that name. */
        String hq(String k) {
            String h = headers.getFirst(k);
            return h != null ? h : q(k);
        }

        /** The timesheet_user_id from an optional Authorization header. */
        String requester() {
            String h = headers.getFirst("Authorization");
            if (h == null) return null;
            h = h.replaceFirst("(?i)^bearer\\s+", "").trim();
            return h.isEmpty() ? null : h;
        }

        private void multipart(byte[] raw, String boundary, JsonObject b) {
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (part.startsWith("--") || h < 0) continue;
                Matcher m = name.matcher(part.substring(0, h));
                if (!m.find()) continue;
                String content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                String head = part.substring(0, h), text = new String(bytes, StandardCharsets.UTF_8);
                if (head.contains("filename=")) files.put(m.group(1), bytes);
                else if (head.toLowerCase().contains("application/json") && text.startsWith("\""))
                    b.addProperty(m.group(1), GSON.fromJson(text, String.class)); // a String @Part through Gson
                else b.addProperty(m.group(1), text);
            }
        }

        private static Map<String, String> form(String s) {
            Map<String, String> m = new HashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i < 0) m.put(decode(kv), "");
                else m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
            return m;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }
}

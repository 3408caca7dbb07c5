/*
 * Stand-in for the school app's PHP backend (functions.php, schoolfunctions.php, timelinefunction.php),
 * which can't be had. A small HTTP server on this machine with its state in memory, started from the
 * seed file stubs/server/seed.json (system property "standin.seed" names another). Tests start it
 * in-process; main() runs it for the app. Activation calls always refuse; payments never complete.
 */
package com.norvivia.newlms.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {
    static final String MEDIA = "/functions/mycampus/glusterfs/revision/";
    static final List<String> HIDDEN = Arrays.asList("password", "schools", "teacher_request", "referrer", "timeonline",
            "next_payout", "last_login", "study_plan", "members", "channels", "questions");
    static final String[] PROFILE_FIELDS = {"firstname", "lastname", "email", "dob", "address", "phone", "parent_name",
            "parent_phone", "parent_email", "religion", "state", "sex", "class", "arm", "matric_num", "school_id"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final JSONObject state;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;
    private byte[] png;

    private StandInServer(int port) throws IOException, JSONException {
        String seed = System.getProperty("standin.seed", "stubs/server/seed.json");
        state = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        for (JSONObject g : list("groups")) fill(g, state.getJSONObject("group_defaults"));
        for (JSONObject u : list("users")) fill(u, state.getJSONObject("user_defaults"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in server did not start: " + e, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in server listening on " + server.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith(MEDIA + "img/") || path.startsWith(MEDIA + "audio/")) {
                synchronized (this) {
                    body = media(name);
                }
                if (body == null) {
                    status = 404;
                    body = "Not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                            : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
                }
            } else {
                Request request = new Request(exchange);
                String reply;
                synchronized (this) {
                    reply = dispatch(name + "?" + request.verb, request);
                }
                if (reply == null) {
                    status = 404;
                    reply = "Unknown call";
                }
                body = reply.replace("{host}", url()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String dispatch(String call, Request r) throws JSONException {
        switch (call) {
            case "functions.php?login": return login(r);
            case "functions.php?activate":
            case "functions.php?deactivatecode": return "Invalid activation code";
            case "functions.php?rechargewallet":
            case "functions.php?transferfromwallet":
            case "functions.php?buymemorycard": return "Payment not completed";
            case "functions.php?getpremiumplan": return state.optString("premium_price", "0");
            case "functions.php?sdcard_validity": return "-1"; // the card licence: never valid here
            // users and schools
            case "functions.php?getuser": return user(r.p("id")) == null ? "User not found" : clean(user(r.p("id"))).toString();
            case "functions.php?getuserprofile": return userProfile(r);
            case "functions.php?changepassword": return set(user(r.p("id")), "password", r.p("password"));
            case "functions.php?makeagent": return set(user(r.p("id")), "role", "1".equals(r.p("agent")) ? "AGENT" : "USER");
            case "functions.php?uploadprofilepicture": return user(r.p("id")) == null || r.file == null ? "No picture received" : put(user(r.p("id")), "image", saveUpload(r));
            case "functions.php?getschool": return getSchool(r);
            case "functions.php?getinstitutions": return out(filter("schools", s -> "1".equals(s.optString("aggregator")))).toString();
            case "functions.php?setinstitution": return setInstitution(r);
            case "functions.php?getreferrals": return out(filter("users", u -> u.optString("referrer").equals(r.p("myid")))).toString();
            case "functions.php?getteacherrequests": return out(filter("users", u -> "1".equals(u.optString("teacher_request")) && u.optString("school_id").equals(r.p("school_id")))).toString();
            case "functions.php?getdashboard": return dashboard(r);
            case "functions.php?singleapphome": return home(r);
            case "schoolfunctions.php?getstudents": return out(filter("users", u -> inSchool(u, r) && "3".equals(u.optString("school_role"))
                    && (r.p("class").isEmpty() || r.p("class").equals(u.optString("class")))
                    && (r.p("subclass").isEmpty() || r.p("subclass").equals(u.optString("arm"))))).toString();
            case "schoolfunctions.php?getstaff": return out(filter("users", u -> inSchool(u, r) && Arrays.asList("1", "2").contains(u.optString("school_role")))).toString();
            case "schoolfunctions.php?newstudents": return newStudents(r);
            case "schoolfunctions.php?editstudent": return editStudent(r);
            case "schoolfunctions.php?updateuserrole": return set(user(r.p("id")), "school_role", r.p("role"));
            case "schoolfunctions.php?getreportcards": return reportCards(c -> c.optString("student_id").equals(r.p("student_id")));
            case "schoolfunctions.php?getclassreportcards": return reportCards(c -> c.optString("class").equals(r.p("class")) && c.optString("term").equals(r.p("term")));
            case "schoolfunctions.php?rollcall": return record("attendance", r, "class", "subclass", "present");
            case "schoolfunctions.php?recordscore": return record("class_scores", r, "student_id", "class", "score");
            case "schoolfunctions.php?hasstudyplan": return byId("groups", r.p("id")) == null ? "0" : byId("groups", r.p("id")).optString("study_plan", "0");
            case "functions.php?getcomments": return out(filter("comments", c -> c.optString("class").equals(r.p("class"))
                    && c.optString("term").equals(r.p("term")) && c.optString("studentid").equals(r.p("studentid")))).toString();
            case "functions.php?postcomment": return postComment(r);
            // categories, desktop apps, quizzes
            case "functions.php?newschoolcategory": return newCategory(r);
            case "functions.php?removeschoolcategory": return byId("categories", r.p("id")) == null ? "Category not found" : remove("categories", byId("categories", r.p("id")));
            case "functions.php?editschoolcategoryname": return r.p("name").trim().isEmpty() ? "Enter a name" : set(byId("categories", r.p("id")), "name", r.p("name").trim());
            case "functions.php?getschoolcategories": return out(filter("categories", c -> c.optString("school_id").equals(r.p("id")))).toString();
            case "functions.php?newdesktopapp": return newDesktopApp(r);
            case "functions.php?getdesktopapps": return out(list("desktops")).toString();
            case "functions.php?addtodesktopapp": return joinDesktopApp(r);
            case "functions.php?adddesktopchannel": return desktopChannel(r, true);
            case "functions.php?removefromdesktop": return desktopChannel(r, false);
            case "functions.php?getdesktopchannels": return byId("desktops", r.p("id")) == null ? "[]" : out(groupsIn(byId("desktops", r.p("id")).getJSONArray("channels"))).toString();
            case "functions.php?getquestions": return byId("quiz", r.p("category")) == null ? "[]" : byId("quiz", r.p("category")).getJSONArray("questions").toString();
            // channels and posts
            case "timelinefunction.php?getschoolchannels":
            case "timelinefunction.php?getsingleschoolchannels": return channels(r, false);
            case "timelinefunction.php?findschoolchannels": return channels(r, true);
            case "functions.php?getgroup": return byId("groups", r.p("id")) == null ? "Channel not found" : clean(byId("groups", r.p("id"))).toString();
            case "functions.php?getgroups": return out(filter("groups", g -> g.optString("owner_id").equals(r.p("myid"))
                    || user(r.p("myid")) != null && contains(g.optJSONArray("schools"), user(r.p("myid")).optString("school_id")))).toString();
            case "functions.php?newchannel": return newChannel(r);
            case "functions.php?editgroup": return editGroup(r);
            case "functions.php?putchannellive": return set(byId("groups", r.p("groupid")), "public", "1".equals(r.p("live")) ? "1" : "0");
            case "functions.php?changechannelcategory": return set(byId("groups", r.p("groupid")), "category", r.p("category"));
            case "functions.php?updatepreview": return byId("groups", r.p("groupid")) == null ? "Channel not found"
                    : set(byId("groups", r.p("groupid")), "preview", r.file == null ? "1" : saveUpload(r));
            case "functions.php?addschoolchannel": return addSchoolChannel(r);
            case "functions.php?addtab": return addTab(r);
            case "functions.php?getposts": return out(filter("posts", p -> p.optString("group_id").equals(r.p("groupid"))
                    && (r.p("tabid").isEmpty() || p.optString("tab_id").equals(r.p("tabid"))))).toString();
            case "functions.php?newpost": return newPost(r, r.p("type"), r.p("content"));
            case "functions.php?postassignment": return newPost(r, "Assignment", r.p("data"));
            case "functions.php?rtmp_url": return streamUrl(byId("posts", r.p("postid")));
            // messages
            case "functions.php?unreadcount": return String.valueOf(filter("messages", m -> m.optString("to").equals(r.p("myid")) && !"1".equals(m.optString("read"))).size());
            case "functions.php?getmessages": return messages(r);
            case "functions.php?sendmessage": return sendMessage(r);
            default: return null;
        }
    }

    // ---- users and schools ----

    private String login(Request r) throws JSONException {
        for (JSONObject u : list("users")) {
            if (!r.p("phone").isEmpty() && u.optString("phone").equals(r.p("phone")) && u.optString("password").equals(r.p("password"))) {
                u.put("last_login", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                return new JSONObject().put("user", clean(u)).put("school", school(byId("schools", u.optString("school_id")), u)).toString();
            }
        }
        return "Wrong phone number or password";
    }

    private JSONObject school(JSONObject s, JSONObject u) throws JSONException {
        if (s == null)
            return new JSONObject();
        boolean mine = u != null && s.optString("id").equals(u.optString("school_id"));
        return clean(s).put("my_role", mine ? u.optString("school_role", "3") : "3");
    }

    private String getSchool(Request r) throws JSONException {
        JSONObject s = byId("schools", r.p("id"));
        return s == null ? "School not found" : school(s, user(r.p("myid"))).toString();
    }

    private String setInstitution(Request r) throws JSONException {
        JSONObject s = byId("schools", r.p("id"));
        if (user(r.p("myid")) == null || s == null)
            return "Institution not found";
        user(r.p("myid")).put("institution", s.optString("id")).put("institution_name", s.optString("name"));
        return "OK";
    }

    private String userProfile(Request r) throws JSONException {
        JSONObject u = user(r.p("userid"));
        if (u == null)
            return "User not found";
        String id = u.optString("id");
        return new JSONObject().put("approle", u.optString("role"))
                .put("posts", String.valueOf(filter("posts", p -> p.optString("author_id").equals(id)).size()))
                .put("comments", String.valueOf(filter("comments", c -> c.optString("myid").equals(id)).size()))
                .put("replies", String.valueOf(filter("messages", m -> m.optString("sender_id").equals(id)).size()))
                .put("timeonline", u.optString("timeonline", "0"))
                .put("groups", out(filter("groups", g -> g.optString("owner_id").equals(id))))
                .put("phone", u.optString("phone")).put("email", u.optString("email")).put("profile", u.optString("image"))
                .put("seen", u.optString("last_login", u.optString("joined"))).put("lastseen", u.optString("last_login", u.optString("joined")))
                .put("joined", u.optString("joined")).put("app_name", state.optString("app_name")).put("version", state.optString("version"))
                .put("plan", u.optString("plan", "Free")).put("school_class", u.optString("class")).put("school_arm", u.optString("arm"))
                .put("school_role", u.optString("school_role")).toString();
    }

    private String newStudents(Request r) throws JSONException {
        // The app always sends the rows Base64-encoded (encoded=true).
        String data = new String(Base64.getMimeDecoder().decode(r.p("data")), StandardCharsets.UTF_8);
        JSONArray sent = new JSONArray(data), replies = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject o = sent.getJSONObject(i);
            String status = "1";
            if (o.optString("firstname").trim().isEmpty() || o.optString("lastname").trim().isEmpty())
                status = "Missing name";
            else if (!o.optString("phone").trim().isEmpty() && !filter("users", u -> u.optString("phone").equals(o.optString("phone").trim())).isEmpty())
                status = "Phone number already in use";
            else {
                JSONObject u = new JSONObject(o.toString());
                u.remove("Status");
                u.remove("myid");
                String id = newId();
                String schoolRole = o.optString("school_role").isEmpty() ? "3" : o.optString("school_role");
                u.put("id", id).put("md5id", "u" + id).put("school_role", schoolRole).put("role", "USER")
                        .put("class", classId(o.optString("school_id"), "classes", "schoolclass", o.optString("class")))
                        .put("arm", classId(o.optString("school_id"), "arms", "arm", o.optString("arm")))
                        .put("password", o.optString("password").isEmpty() ? "1234" : o.optString("password"))
                        .put("joined", LocalDate.now() + " 00:00:00");
                fill(u, state.getJSONObject("user_defaults"));
                state.getJSONArray("users").put(u);
            }
            replies.put(new JSONObject().put("status", status));
        }
        return replies.toString();
    }

    private String editStudent(Request r) throws JSONException {
        JSONObject u = user(r.p("id"));
        if (u == null)
            return "User not found";
        for (String key : PROFILE_FIELDS)
            if (r.params.containsKey(key))
                u.put(key, r.p(key));
        if (!r.p("role").isEmpty())
            u.put("school_role", r.p("role"));
        if (!r.p("photo").isEmpty())
            u.put("image", r.p("photo"));
        return "OK";
    }

    /** The id of a school's class or arm, given its name. */
    private String classId(String schoolId, String listKey, String nameKey, String value) {
        JSONObject s = byId("schools", schoolId);
        JSONArray items = s == null ? null : s.optJSONArray(listKey);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.optString(nameKey).equalsIgnoreCase(value.trim()))
                return item.optString("id");
        }
        return value;
    }

    private boolean inSchool(JSONObject u, Request r) {
        return r.p("school_id").isEmpty() || u.optString("school_id").equals(r.p("school_id"));
    }

    private String dashboard(Request r) throws JSONException {
        if (user(r.p("myid")) == null || !"1".equals(user(r.p("myid")).optString("school_owner")))
            return "Only the school owner sees the dashboard";
        String school = r.p("id"), today = LocalDate.now().toString();
        List<JSONObject> users = filter("users", u -> u.optString("school_id").equals(school));
        int students = 0, online = 0;
        for (JSONObject u : users) {
            if ("3".equals(u.optString("school_role")))
                students++;
            if (u.optString("last_login").startsWith(today))
                online++;
        }
        JSONObject s = byId("schools", school);
        // No payment completes on the stand-in, so nothing was earned today.
        return new JSONObject().put("total_students", String.valueOf(students)).put("online_today", String.valueOf(online))
                .put("revenue_today", "0").put("next_payout", s == null ? "0" : s.optString("next_payout", "0")).toString();
    }

    private String home(Request r) throws JSONException {
        JSONArray sections = new JSONArray();
        for (JSONObject section : list("home")) {
            String type = section.optString("type");
            List<JSONObject> data = type.equals("course") ? filter("groups", g -> contains(g.optJSONArray("schools"), r.p("school_id")))
                    : type.equals("departments") ? filter("categories", c -> c.optString("school_id").equals(r.p("school_id")))
                    : list("quiz");
            sections.put(new JSONObject().put("type", type).put("title", section.optString("title"))
                    .put("data", out(data.subList(0, Math.min(10, data.size())))));
        }
        return sections.toString();
    }

    private String reportCards(Predicate<JSONObject> which) throws JSONException {
        JSONArray cards = new JSONArray();
        for (JSONObject card : filter("reportcards", which))
            cards.put(reportCard(card));
        return cards.toString();
    }

    /** A report card with its totals, grades, average and positions worked out from the scores. */
    private JSONObject reportCard(JSONObject card) throws JSONException {
        JSONObject c = clean(card), student = user(card.optString("student_id"));
        JSONArray scores = c.getJSONArray("scores");
        for (int i = 0; i < scores.length(); i++) {
            JSONObject s = scores.getJSONObject(i);
            double total = number(s.optString("ca")) + number(s.optString("exam"));
            s.put("total", format(total)).put("grade", total >= 70 ? "A" : total >= 60 ? "B" : total >= 50 ? "C" : total >= 45 ? "D" : total >= 40 ? "E" : "F");
        }
        double average = average(card);
        List<JSONObject> form = filter("reportcards", o -> o.optString("class").equals(card.optString("class"))
                && o.optString("term").equals(card.optString("term")) && o.optJSONArray("scores").length() > 0);
        String arm = student == null ? "" : student.optString("arm");
        int formPosition = 1, classPosition = 1, inClass = 0;
        double sum = 0;
        for (JSONObject o : form) {
            JSONObject other = user(o.optString("student_id"));
            boolean sameArm = other != null && other.optString("arm").equals(arm);
            sum += average(o);
            if (sameArm)
                inClass++;
            if (average(o) > average) {
                formPosition++;
                if (sameArm)
                    classPosition++;
            }
        }
        return c.put("student", student == null ? new JSONObject() : clean(student))
                .put("student_name", student == null ? "" : student.optString("firstname") + " " + student.optString("lastname"))
                .put("student_image", student == null ? "" : student.optString("image"))
                .put("average", format(average)).put("class_average", format(form.isEmpty() ? 0 : sum / form.size()))
                .put("position_in_form", String.valueOf(formPosition)).put("total_in_form", String.valueOf(form.size()))
                .put("position_in_class", String.valueOf(classPosition)).put("total_in_class", String.valueOf(inClass));
    }

    private double average(JSONObject card) {
        JSONArray scores = card.optJSONArray("scores");
        double sum = 0;
        for (int i = 0; i < scores.length(); i++)
            sum += number(scores.optJSONObject(i).optString("ca")) + number(scores.optJSONObject(i).optString("exam"));
        return scores.length() == 0 ? 0 : sum / scores.length();
    }

    private String postComment(Request r) throws JSONException {
        if (r.p("text").trim().isEmpty())
            return "Write a comment first";
        JSONObject author = user(r.p("myid"));
        state.getJSONArray("comments").put(new JSONObject().put("id", newId()).put("class", r.p("class")).put("term", r.p("term"))
                .put("studentid", r.p("studentid")).put("myid", r.p("myid")).put("text", r.p("text").trim())
                .put("name", author == null ? "" : author.optString("firstname") + " " + author.optString("lastname")));
        return "OK";
    }

    /** Stores one submitted record (roll call, class score) with the given fields and today's date. */
    private String record(String key, Request r, String... fields) throws JSONException {
        JSONObject o = new JSONObject().put("id", newId()).put("date", LocalDate.now().toString());
        for (String field : fields)
            o.put(field, r.p(field));
        arr(key).put(o);
        return "OK";
    }

    // ---- categories and desktop apps ----

    private String newCategory(Request r) throws JSONException {
        JSONObject u = user(r.p("myid"));
        if (r.p("name").trim().isEmpty())
            return "Enter a name";
        if (u == null)
            return "User not found";
        arr("categories").put(new JSONObject().put("id", newId()).put("name", r.p("name").trim()).put("school_id", u.optString("school_id")));
        return "OK";
    }

    private String newDesktopApp(Request r) throws JSONException {
        if (r.p("name").trim().isEmpty())
            return "Enter a name";
        arr("desktops").put(new JSONObject().put("id", newId()).put("name", r.p("name").trim()).put("owner_id", r.p("myid"))
                .put("channels", new JSONArray()).put("members", new JSONArray()));
        return "OK";
    }

    private String joinDesktopApp(Request r) throws JSONException {
        JSONObject app = byId("desktops", r.p("app_id")), u = user(r.p("myid"));
        if (app == null || u == null)
            return "App not found";
        if (!contains(app.getJSONArray("members"), r.p("myid")))
            app.getJSONArray("members").put(r.p("myid"));
        u.put("desktop_md5id", app.optString("id")).put("desktop_app_name", app.optString("name"));
        return "OK";
    }

    private String desktopChannel(Request r, boolean add) throws JSONException {
        JSONObject app = byId("desktops", r.p("desktopid"));
        if (app == null || byId("groups", r.p("groupid")) == null)
            return "Not found";
        JSONArray channels = app.getJSONArray("channels"), kept = new JSONArray();
        for (int i = 0; i < channels.length(); i++)
            if (!channels.optString(i).equals(r.p("groupid")))
                kept.put(channels.optString(i));
        if (add)
            kept.put(r.p("groupid"));
        app.put("channels", kept);
        return "OK";
    }

    // ---- channels and posts ----

    /** A page of a school's channels, by department when asked, and by name when searching. */
    private String channels(Request r, boolean search) {
        String school = r.p("youcampus_id").isEmpty() ? r.p("school_id") : r.p("youcampus_id");
        String category = !r.p("department").isEmpty() ? r.p("department") : "department".equals(r.p("type")) ? r.p("id") : "";
        String query = r.p("query").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = filter("groups", g -> contains(g.optJSONArray("schools"), school)
                && (category.isEmpty() || g.optString("category").equals(category))
                && (!search || g.optString("name").toLowerCase(Locale.ROOT).contains(query)));
        int from = Math.min(found.size(), Math.max(0, (int) number(r.p("position"))));
        int maximum = (int) number(r.p("maximum"));
        int to = maximum <= 0 ? found.size() : (int) Math.min(found.size(), (long) from + maximum);
        return out(found.subList(from, to)).toString();
    }

    private String newChannel(Request r) throws JSONException {
        JSONObject u = user(r.p("myid"));
        if (r.p("name").trim().isEmpty())
            return "Enter a name";
        if (u == null)
            return "User not found";
        int number = 100;
        for (JSONObject g : list("groups"))
            number = Math.max(number, (int) number(g.optString("channel_number")));
        JSONObject g = new JSONObject().put("id", newId()).put("name", r.p("name").trim()).put("owner_id", u.optString("id"))
                .put("channel_number", String.valueOf(number + 1)).put("schools", new JSONArray().put(u.optString("school_id")));
        fill(g, state.getJSONObject("group_defaults"));
        arr("groups").put(g);
        return clean(g).toString();
    }

    private String editGroup(Request r) throws JSONException {
        JSONObject g = byId("groups", r.p("groupid"));
        if (g == null)
            return "Channel not found";
        if (!r.p("name").trim().isEmpty())
            g.put("name", r.p("name").trim());
        String[][] fields = {{"long_desc", "long_desc"}, {"short_desc", "short_desc"}, {"articlefee", "article_fee"},
                {"lessonfee", "subscription_fee"}, {"aboutadmin", "about"}};
        for (String[] field : fields)
            if (r.params.containsKey(field[0]))
                g.put(field[1], r.p(field[0]));
        if ("im".equals(r.p("image")) && r.file != null)
            return put(g, "image", saveUpload(r));
        return "OK";
    }

    private String addSchoolChannel(Request r) throws JSONException {
        JSONObject g = byId("groups", r.p("groupid"));
        if (g == null || byId("schools", r.p("school_id")) == null)
            return "Not found";
        if (!contains(g.getJSONArray("schools"), r.p("school_id")))
            g.getJSONArray("schools").put(r.p("school_id"));
        return "OK";
    }

    private String addTab(Request r) throws JSONException {
        JSONObject g = byId("groups", r.p("groupid"));
        if (g == null)
            return "Channel not found";
        if (r.p("name").trim().isEmpty())
            return "Enter a name";
        JSONArray tabs = g.getJSONArray("tabs");
        tabs.put(new JSONObject().put("id", newId()).put("name", r.p("name").trim()).put("level", String.valueOf(tabs.length())));
        return "OK";
    }

    private String newPost(Request r, String type, String content) throws JSONException {
        if (!r.p("groupid").isEmpty() && byId("groups", r.p("groupid")) == null)
            return "Channel not found";
        if (r.p("title").trim().isEmpty())
            return "Enter a title";
        JSONArray attachments = new JSONArray();
        if (r.file != null)
            attachments.put(new JSONObject().put("url", saveUpload(r)).put("name", r.fileName).put("type", type.toLowerCase(Locale.ROOT)));
        arr("posts").put(new JSONObject().put("id", newId()).put("title", r.p("title").trim()).put("content", content).put("type", type)
                .put("group_id", r.p("groupid")).put("tab_id", r.p("tabid")).put("author_id", r.p("myid")).put("time", r.p("time"))
                .put("rtmp_url", "").put("attachments", attachments));
        return "OK";
    }

    // ---- messages ----

    private String messages(Request r) throws JSONException {
        String me = r.p("myid"), group = r.p("groupid");
        JSONArray found = new JSONArray();
        for (JSONObject m : list("messages")) {
            boolean mine = group.isEmpty() ? m.optString("to").equals(me) || m.optString("sender_id").equals(me)
                    : m.optString("groupid").equals(group);
            if (!mine)
                continue;
            if (m.optString("to").equals(me))
                m.put("read", "1");
            String other = m.optString("sender_id").equals(me) && !m.optString("to").isEmpty() ? m.optString("to") : m.optString("sender_id");
            found.put(new JSONObject().put("id", m.optString("id")).put("sender_id", m.optString("sender_id")).put("text", m.optString("text"))
                    .put("user", userOrEmpty(m.optString("sender_id"))).put("counterpart", userOrEmpty(other)));
        }
        return found.toString();
    }

    private String sendMessage(Request r) throws JSONException {
        if (r.p("text").trim().isEmpty())
            return "Write a message first";
        if (r.p("groupid").isEmpty() && user(r.p("to")) == null)
            return "Recipient not found";
        arr("messages").put(new JSONObject().put("id", newId()).put("sender_id", r.p("myid")).put("to", r.p("to"))
                .put("groupid", r.p("groupid")).put("text", r.p("text").trim()).put("read", "0"));
        return "OK";
    }

    // ---- media ----

    /** A lesson's stream: its rtmp_url, else the address of its first attachment when that file is here; "" when none. */
    private String streamUrl(JSONObject post) {
        if (post == null)
            return "";
        if (!post.optString("rtmp_url").isEmpty())
            return post.optString("rtmp_url");
        JSONObject file = post.optJSONArray("attachments") == null ? null : post.optJSONArray("attachments").optJSONObject(0);
        String url = file == null ? "" : file.optString("url");
        return media(url.substring(url.lastIndexOf('/') + 1)) == null ? "" : url;
    }

    private String saveUpload(Request r) {
        String name = "upload" + newId() + "_" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "");
        uploads.put(name, r.file);
        return "{host}" + MEDIA + "img/" + name;
    }

    private byte[] media(String name) {
        if (uploads.containsKey(name))
            return uploads.get(name);
        if (!contains(state.optJSONArray("media"), name))
            return null;
        if (name.endsWith(".png")) {
            if (png == null)
                png = solidImage();
            return png;
        }
        return ("stand-in media " + name).getBytes(StandardCharsets.UTF_8);
    }

    /** A small solid square, for every seeded picture. */
    private static byte[] solidImage() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                image.setRGB(x, y, 0x1E88E5);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- state helpers ----

    private JSONArray arr(String key) {
        if (state.optJSONArray(key) == null)
            try {
                state.put(key, new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        return state.optJSONArray(key);
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = arr(key);
        for (int i = 0; i < array.length(); i++)
            items.add(array.optJSONObject(i));
        return items;
    }

    private List<JSONObject> filter(String key, Predicate<JSONObject> which) {
        List<JSONObject> items = list(key);
        items.removeIf(which.negate());
        return items;
    }

    private List<JSONObject> groupsIn(JSONArray ids) {
        List<JSONObject> groups = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++)
            if (byId("groups", ids.optString(i)) != null)
                groups.add(byId("groups", ids.optString(i)));
        return groups;
    }

    private JSONObject byId(String key, String id) {
        for (JSONObject o : list(key))
            if (o.optString("id").equals(id))
                return o;
        return null;
    }

    private JSONObject user(String id) {
        return byId("users", id);
    }

    private JSONObject userOrEmpty(String id) throws JSONException {
        return user(id) == null ? new JSONObject() : clean(user(id));
    }

    private String remove(String key, JSONObject item) {
        JSONArray array = arr(key);
        for (int i = 0; i < array.length(); i++)
            if (array.optJSONObject(i) == item) {
                array.remove(i);
                break;
            }
        return "OK";
    }

    private static String set(JSONObject o, String key, String value) throws JSONException {
        if (o == null)
            return "Not found";
        o.put(key, value);
        return "OK";
    }

    /** Sets the value and replies with it. */
    private static String put(JSONObject o, String key, String value) throws JSONException {
        o.put(key, value);
        return value;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.optString(i).equals(value))
                return true;
        return false;
    }

    private static void fill(JSONObject o, JSONObject defaults) throws JSONException {
        for (Iterator<String> keys = defaults.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!o.has(key)) {
                Object value = defaults.get(key);
                o.put(key, value instanceof JSONArray ? new JSONArray(value.toString()) : value);
            }
        }
    }

    /** A copy without the fields that stay on the server. */
    private static JSONObject clean(JSONObject o) throws JSONException {
        JSONObject copy = new JSONObject(o.toString());
        for (String key : HIDDEN)
            copy.remove(key);
        return copy;
    }

    private static JSONArray out(List<JSONObject> items) {
        JSONArray array = new JSONArray();
        for (JSONObject o : items)
            try {
                array.put(clean(o));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        return array;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** One call: the query's first key names it; query, form and multipart fields are merged. */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        String verb = "", fileName = "";
        byte[] file;

        Request(HttpExchange exchange) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null && !query.isEmpty()) {
                verb = URLDecoder.decode(query.split("[&=]")[0], "UTF-8");
                readForm(query);
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
                readMultipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            else if (body.length > 0)
                readForm(new String(body, StandardCharsets.UTF_8));
        }

        String p(String name) {
            return params.getOrDefault(name, "");
        }

        private void readForm(String form) throws IOException {
            for (String pair : form.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void readMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0)
                    continue;
                String headers = part.substring(0, head), value = part.substring(head + 4);
                if (value.endsWith("\r\n"))
                    value = value.substring(0, value.length() - 2);
                String name = attribute(headers, "name"), filename = attribute(headers, "filename");
                if (filename != null) {
                    fileName = filename;
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name != null) {
                    params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String headers, String key) {
            Matcher m = Pattern.compile("(?i)(^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(2) : null;
        }
    }
}

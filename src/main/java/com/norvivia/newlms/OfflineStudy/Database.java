/*
 * Loads the catalogue into two arrays and serves the video screen from them. getSubjects builds
 * drawer entries, getSubjectClasses gives a subject's class codes, and getVideosByClass matches
 * videos by subject id and class code. load must run before the queries; until then both arrays
 * are empty, so every query gives an empty list. Each query scans its array from the start, so
 * results keep catalogue order.
 */
package com.norvivia.newlms.OfflineStudy;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.VideoPlayers.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The memory-card catalogue, read from <getroot()>Videos/catalogue.json:
 * <pre>
 * {"subjects":[{"id":"1","subject":"Mathematics","project":"1","classes":[]}],
 *  "videos":[{"subject":"1","class":"1","name":"Fractions","file":"maths_fractions.mp4","group":""}]}
 * </pre>
 * "project" is the projectid extra of the screen. A video's "class" is a tab code ("1".."3" junior,
 * "4a".."6c" senior); "classes" lists a subject's codes, which the screen replaces with those fixed ones.
 * A video's file lies at Videos/<group>/<file>, or Videos/<file> when "group" is empty.
 * A missing or bad file gives an empty catalogue; nothing here throws.
 */
public class Database {
    private final Global global;
    private final VideoHomeActivityMy activity;
    private JSONArray subjects = new JSONArray();
    private JSONArray videos = new JSONArray();

    public Database(Global global, VideoHomeActivityMy activity) {
        this.global = global;
        this.activity = activity;
    }

    public void load() {
        try {
            // The path is plain concatenation, so a root of "/mnt/card/" gives
            // "/mnt/card/Videos/catalogue.json".
            File file = new File(global.getroot() + "Videos/catalogue.json");
            // The file is decoded as UTF-8 and must hold a JSON object at top level; a top-level
            // array or a read error lands in the catch.
            JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            // A missing key gives an empty array, so the query loops need no null checks.
            subjects = catalogue.optJSONArray("subjects") != null ? catalogue.optJSONArray("subjects") : new JSONArray();
            videos = catalogue.optJSONArray("videos") != null ? catalogue.optJSONArray("videos") : new JSONArray();
        } catch (Exception e) {
            // Any failure resets both arrays, so a reload after the card is removed empties the
            // lists instead of keeping the old ones.
            subjects = new JSONArray();
            videos = new JSONArray();
        }
    }

    public List<Entry> getSubjects(String projectId) {
        List<Entry> list = new ArrayList<>();
        for (int i = 0; i < subjects.length(); i++) {
            JSONObject subject = subjects.optJSONObject(i);
            if (subject == null) continue;
            // A null projectId lists every subject. Otherwise the strings must match exactly, so
            // projectId "2" skips a subject with "project":"1".
            if (projectId == null || projectId.equals(subject.optString("project")))
                list.add(new VideoCategories(subject.optString("id"), subject.optString("subject"), activity));
        }
        return list;
    }

    public ArrayList<String> getSubjectClasses(String subjectId) {
        ArrayList<String> classes = new ArrayList<>();
        for (int i = 0; i < subjects.length(); i++) {
            JSONObject subject = subjects.optJSONObject(i);
            // Every subject with the matching id adds its codes, so duplicate ids would merge
            // their lists.
            if (subject == null || !subject.optString("id").equals(subjectId)) continue;
            JSONArray array = subject.optJSONArray("classes");
            for (int c = 0; array != null && c < array.length(); c++)
                classes.add(array.optString(c));
        }
        return classes;
    }

    public ArrayList<Video> getVideosByClass(VideoCategories category, String classCode) {
        ArrayList<Video> list = new ArrayList<>();
        if (category == null) return list;
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            // Subject and class must both match exactly and case-sensitively, so class "4A" does
            // not match a tab code "4a".
            if (video == null || !video.optString("subject").equals(category.getId())
                    || !video.optString("class").equals(classCode)) continue;
            String group = video.optString("group");
            // For example, group "maths" and file "f.mp4" give root + "Videos/maths/f.mp4". The
            // file is not opened here, so a listed video may point at a missing file.
            String path = global.getroot() + "Videos/" + (group.length() > 0 ? group + "/" : "") + video.optString("file");
            list.add(new Video(video.optString("name"), new File(path)));
        }
        return list;
    }
}

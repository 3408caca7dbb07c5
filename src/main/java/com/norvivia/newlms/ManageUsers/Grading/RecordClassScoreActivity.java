/*
 * Lists a class's students and records a score for each one on tap. The entered score is sent to
 * the server with the term and subject read from the saved settings. Only after the server accepts
 * it is the score kept in scores, which the row subtitles read.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.os.Bundle;
import android.text.InputType;

import com.norvivia.newlms.ManageUsers.ClassStudentsActivity;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.util.HashMap;

/**
 * Records scores for the class in the extras class and subclass (without them, every student of
 * the school), with the saved term and subject settings. Tapping a student asks for the score.
 */
public class RecordClassScoreActivity extends ClassStudentsActivity {

    /**
     * Keyed by user id. It holds only the scores saved while this screen is open, not scores
     * already on the server; a new score for the same student replaces the old one.
     */
    final HashMap<String, String> scores = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpClass("Record Scores");
    }

    @Override
    protected String subtitle(int position, User user) {
        return scores.containsKey(user.getId()) ? "Score: " + scores.get(user.getId()) : "Tap to record a score";
    }

    @Override
    protected void onRowTap(User user) {
        // The dialog opens with the score saved earlier for this student, or empty, and it accepts
        // decimal numbers such as "12.5".
        showTextProviderDialog("Score of " + user.getFullName(), scores.containsKey(user.getId()) ? scores.get(user.getId()) : "",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new StringSelectionListener() {
                    @Override
                    public void onSelection(String score) {
                        // Empty or blank input saves nothing, and the score is sent trimmed.
                        if (score.trim().length() > 0) recordScore(user, score.trim());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    void recordScore(User user, String score) {
        send("schoolfunctions.php?recordscore=true", "Saving score", ok(() -> {
                    // The score is stored and the list redrawn only after the server accepts it,
                    // so a failed save leaves the row as it was.
                    scores.put(user.getId(), score);
                    adapter.notifyDataSetChanged();
                }), "student_id", user.getId(), "class", currentClass, "term", getSettings("term"),
                "subject", getSettings("subject"), "score", score, "school_id", getCurrentSchoolSingleton().getId());
    }
}

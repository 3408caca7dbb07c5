/*
 * Shows a vertical list of questions loaded by refreshList, each bound by showQuestion from the
 * questions list and the choices map. A tap on an option records its letter in choices and rebinds
 * the list. The rebound row then locks its options and shows the verdict, the explanation and the
 * explanation picture. A reload clears both questions and choices, so answers do not survive it. A
 * cover view blocks the screen while a request runs.
 */
package com.norvivia.newlms.Exams;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Revision questions of one category (argument "category"), from
 * functions.php?getquestions=true. Choosing an option shows whether it is right, the right answer
 * and the explanation. A question's picture shows with it, its explanation picture after the
 * choice, and its sound plays in the screen's audio player.
 */
public class RevisionQuestionFragment extends BaseFragment {
    /**
     * These are parallel arrays: index i pairs an option letter with its radio button, so index 2
     * gives "c" and option_c. Both must keep the same length and order.
     */
    private static final String[] LETTERS = {"a", "b", "c", "d", "e"};
    private static final int[] OPTION_IDS = {R.id.option_a, R.id.option_b, R.id.option_c, R.id.option_d, R.id.option_e};

    public DynamicRecyclerAdapter recyclerAdapter;
    public View disabledcover;
    protected final ArrayList<Question> questions = new ArrayList<>();
    /**
     * Maps each answered question to its chosen letter; a question with no entry is still open.
     * Lookups depend on Question's equals and hashCode.
     */
    private final Map<Question, String> choices = new HashMap<>();
    private TextView empty;

    @Override
    public int getLayout() {
        return R.layout.fragment_revision_questions;
    }

    @Override
    public void setUpView(View view) {
        RecyclerView recycler = view.findViewById(R.id.recycler);
        disabledcover = view.findViewById(R.id.disabledcover);
        empty = view.findViewById(R.id.empty);
        recyclerAdapter = new DynamicRecyclerAdapter(managedActivity, questions) {
            @Override
            public void getView(int position, Object item, View row) {
                showQuestion(position, (Question) item, row);
            }

            @Override
            public int getLayout() {
                return R.layout.question_item;
            }
        };
        setRecyclerLayout(recycler);
        refreshList();
    }

    public void setRecyclerLayout(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(recyclerAdapter.getVerticalLayoutManager());
        recyclerView.setAdapter(recyclerAdapter);
    }

    public void refreshList() {
        // The cover stays up until the reply or an error arrives.
        disabledcover.setVisibility(View.VISIBLE);
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?getquestions=true");
        reader.addParams("category", getArguments().getString("category"));
        reader.setOnInternetCompleteListener(response -> {
            // The new reply replaces the whole list, and the old choices are dropped with it.
            questions.clear();
            choices.clear();
            for (Question question : Question.parse(response)) {
                question.appendPrefixes();
                questions.add(question);
            }
            recyclerAdapter.notifyDataSetChanged();
            disabledcover.setVisibility(View.GONE);
            // The message is visible only when the reply held no questions.
            showEmpty("No questions found");
        });
        reader.setOnErrorListener(error -> {
            // On error the previous questions stay, and the message shows only when none were
            // loaded.
            disabledcover.setVisibility(View.GONE);
            showEmpty("Could not connect");
        });
        reader.start();
    }

    private void showEmpty(String text) {
        empty.setText(text);
        empty.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showQuestion(int position, Question question, View row) {
        ((TextView) row.findViewById(R.id.question)).setText((position + 1) + ". " + question.getQuestion());
        String chosen = choices.get(question);
        // Rows are reused, so a row showing an open question clears any check left by the question
        // it showed before.
        if (chosen == null) ((RadioGroup) row.findViewById(R.id.options)).clearCheck();
        for (int i = 0; i < LETTERS.length; i++) {
            String letter = LETTERS[i];
            RadioButton option = row.findViewById(OPTION_IDS[i]);
            String text = question.getSelection(letter);
            option.setText(text);
            // An option with empty text is hidden, so a question with fewer than five options
            // shows only the ones it has.
            option.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            option.setChecked(letter.equals(chosen));
            // Options lock once a choice exists, so each question takes only one answer.
            option.setEnabled(chosen == null);
            option.setOnClickListener(v -> {
                choices.put(question, letter);
                // The whole list is rebound, which redraws this row in its answered state.
                recyclerAdapter.notifyDataSetChanged();
            });
        }
        TextView result = row.findViewById(R.id.result);
        TextView explanation = row.findViewById(R.id.explanation);
        result.setVisibility(chosen == null ? View.GONE : View.VISIBLE);
        if (chosen != null)
            result.setText(question.isCorrect(chosen) ? "Correct!" : "Wrong. The answer is " + question.getCorrectAnswer());
        explanation.setVisibility(chosen != null && question.hasExplanation() ? View.VISIBLE : View.GONE);
        explanation.setText(question.getExplanation());
        showPicture(row, R.id.image, question.hasImage(), question.getImageUrl());
        showPicture(row, R.id.image_exp, chosen != null && question.hasImageExplanation(), question.getImageExplanationUrl());
        View play = row.findViewById(R.id.play);
        play.setVisibility(question.hasAudio() ? View.VISIBLE : View.GONE);
        play.setOnClickListener(v -> {
            // The player is found in the fragment's root view, not in the row, so all questions
            // share one player.
            JcPlayerView player = root.findViewById(R.id.jcplayer);
            player.setVisibility(View.VISIBLE);
            player.playAudio(question.getQuestion(), question.getAudioUrl());
        });
    }

    private void showPicture(View row, int id, boolean shown, String url) {
        ImageView picture = row.findViewById(id);
        picture.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown)
            managedActivity.global.loadWebImage(picture, url, R.drawable.one_direction_blur, managedActivity);
    }

    @Override
    public void refreshFragment() {
        // The adapter exists only after setUpView, so a refresh before that does nothing.
        if (recyclerAdapter != null) refreshList();
    }
}

/*
 * Hosts a RevisionQuestionFragment for the intent's category, with the intent's title as the
 * screen title.
 */
package com.norvivia.newlms.Exams;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/** Shows the revision questions of one category (extras category, title). */
public class QuestionsActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(getIntent().getStringExtra("title"));
        // On re-creation the fragment manager restores the fragment, so a new one is added only on
        // first creation.
        if (savedInstanceState != null) return;
        Bundle bundle = new Bundle();
        bundle.putString("category", getIntent().getStringExtra("category"));
        RevisionQuestionFragment fragment = new RevisionQuestionFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}

/*
 * Shows the revision-question screen with its own layout and a horizontal list, and adds an SD
 * card tile to it. The tile is built once in setUpView and recoloured on each resume. refreshList
 * only uncovers the list, so it does not reload anything.
 */
package com.norvivia.newlms.DashBoard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Exams.RevisionQuestionFragment;
import com.norvivia.newlms.R;

public class eLibraryFragment extends RevisionQuestionFragment { 

    @Override
    public int getLayout() {
        return R.layout.fragment_elibrary;
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);

        new SDCardSetUp(managedActivity,view.findViewById(R.id.videos)).start("1");
    }

    // Redraws the tile when the home page shows again, e.g. after a card folder was saved.
    @Override
    public void onResume() {
        super.onResume();
        new SDCardSetUp(managedActivity, root.findViewById(R.id.videos)).setUpSDCardColors();
    }

    @Override
    public void setRecyclerLayout(RecyclerView recyclerView) {
        // Replaces the parent's layout manager, so the list scrolls sideways.
        recyclerView.setLayoutManager(  recyclerAdapter.getHorizontalLayoutManager());
    }

    @Override
    public void refreshList(){
        // Only hides the cover view; the list itself is not reloaded.
        disabledcover.setVisibility(View.GONE);
    }

}

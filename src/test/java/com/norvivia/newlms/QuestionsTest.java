/*
 * Tests the revision question screens reached from the home page's question categories, and the
 * e-Library page's list. row lays a list out at a fixed size so its children are bound, and text
 * returns "" for hidden views, so missing options compare as empty. category(i) signs in, waits
 * until row i exists, clicks it, and builds QuestionsActivity from the started intent.
 */
package com.norvivia.newlms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.eLibraryFragment;
import com.norvivia.newlms.Exams.QuestionsActivity;
import com.norvivia.newlms.Exams.RevisionQuestionFragment;
import com.norvivia.newlms.Utils.InternetReader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QuestionsTest extends AppTest {

    /** Lays the list out and returns its row i, bound as shown. */
    static View row(RecyclerView list, int i) {
        // EXACTLY specs fix the size at 720 by 4000. All rows must fit for getChildAt(i) to be
        // adapter row i; a row outside the area is not a child and comes back as null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.getChildAt(i);
    }

    static String text(View row, int id) {
        View v = row.findViewById(id);
        // Hidden views read as "", so a hidden option_e leaves an empty part after the last "|".
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** Signs in and opens the home page's question category i. */
    QuestionsActivity category(int i) throws Exception {
        signInAsOwner();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView categories = home.findViewById(R.id.recycler4);
        // Waits for more than i items so row i exists.
        waitFor("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > i);
        row(categories, i).performClick();
        return Robolectric.buildActivity(QuestionsActivity.class, next(home)).setup().get();
    }

    @Test
    public void aQuestionCategoryOfTheHomePageListsItsQuestionsAndChecksTheChoice() throws Exception {
        QuestionsActivity screen = category(0);
        RecyclerView list = screen.findViewById(R.id.recycler);
        waitFor("the questions", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.disabledcover).getVisibility());
        View first = row(list, 0);
        assertEquals("1. What is 7 + 5?", text(first, R.id.question));
        // Four options are shown and option_e is hidden, which gives the trailing "|".
        assertEquals("A. 10|B. 12|C. 13|D. 15|", text(first, R.id.option_a) + "|" + text(first, R.id.option_b) + "|"
                + text(first, R.id.option_c) + "|" + text(first, R.id.option_d) + "|" + text(first, R.id.option_e));
        assertEquals("", text(first, R.id.result));
        first.findViewById(R.id.option_a).performClick();
        // Lays out and reads row 0 again, since the click changes what it shows.
        first = row(list, 0);
        // A wrong choice reveals the correct letter and option, and the explanation appears below.
        assertEquals("Wrong. The answer is B. 12", text(first, R.id.result));
        assertEquals("7 + 5 = 12", text(first, R.id.explanation));
        row(list, 2).findViewById(R.id.option_a).performClick();
        assertEquals("Correct!", text(row(list, 2), R.id.result));
        // This correct answer shows no explanation text.
        assertEquals("", text(row(list, 2), R.id.explanation));
    }

    static boolean pictured(View row, int id) {
        // True once an image has loaded into a BitmapDrawable; any other drawable or none gives
        // false.
        return ((ImageView) row.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void aCategoryShowsItsPictureExplanationPictureSoundAndLettersOnOneCharacterOptions() throws Exception {
        QuestionsActivity screen = category(2);
        RecyclerView list = screen.findViewById(R.id.recycler);
        waitFor("the picture", () -> list.getAdapter().getItemCount() == 3 && pictured(row(list, 0), R.id.image));
        // The explanation picture stays hidden until the question is answered.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.image_exp).getVisibility());
        row(list, 0).findViewById(R.id.option_b).performClick();
        waitFor("the explanation picture", () -> pictured(row(list, 0), R.id.image_exp));
        row(list, 1).findViewById(R.id.play).performClick();
        // The player view reads the question text and the audio URL under base.
        assertEquals("Playing: Listen and pick the word you hear.\n" + base + "/functions/mycampus/glusterfs/revision/audio/q2.mp3",
                text(screen.findViewById(R.id.container), R.id.jcplayer));
        View sum = row(list, 2);
        // One-character options are shown with their letters, as in "A. 4".
        assertEquals("A. 4|B. 6|C. 8|D. 10", text(sum, R.id.option_a) + "|" + text(sum, R.id.option_b) + "|" + text(sum, R.id.option_c) + "|" + text(sum, R.id.option_d));
    }

    @Test
    public void theCoverShowsWhileLoadingAndAnEmptyOrFailedLoadSaysSo() throws Exception {
        signInAsOwner();
        QuestionsActivity screen = Robolectric.buildActivity(QuestionsActivity.class,
                new Intent(context(), QuestionsActivity.class).putExtra("category", "99")).setup().get();
        TextView empty = screen.findViewById(R.id.empty);
        waitFor("the empty note", () -> empty.getVisibility() == View.VISIBLE && empty.getText().toString().equals("No questions found"));
        RevisionQuestionFragment fragment = (RevisionQuestionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        // A host with nothing listening makes the next load fail.
        InternetReader.host = "http://127.0.0.1:1";
        fragment.refreshList();
        // refreshList shows the cover at once, before the load finishes.
        assertEquals(View.VISIBLE, fragment.disabledcover.getVisibility());
        waitFor("the failure note", () -> empty.getText().toString().equals("Could not connect") && fragment.disabledcover.getVisibility() == View.GONE);
    }

    @Test
    public void eLibraryKeepsItsHorizontalListAndLoadsNothing() throws Exception {
        signInAsOwner();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2, false);
        waitFor("the e-Library page", () -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof eLibraryFragment && f.getView() != null));
        eLibraryFragment library = (eLibraryFragment) home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof eLibraryFragment).findFirst().get();
        RecyclerView list = library.getView().findViewById(R.id.recycler);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
        // The cover is forced visible first, so GONE after refreshList proves that refreshList hid
        // it without loading.
        library.disabledcover.setVisibility(View.VISIBLE);
        library.refreshList();
        assertEquals(View.GONE, library.disabledcover.getVisibility());
    }
}

/*
 * Binds lists of channels, departments or quiz categories to horizontal RecyclerViews of card_item
 * rows. Each public method passes setUp a CardBinder that fills a card's image and name for one
 * item and returns the Runnable a tap on that card runs. A channel opens through Group.viewGroup,
 * a department opens DepartmentChannelsActivity, and a quiz category opens QuestionsActivity.
 * Department and category cards hide the image.
 */
package com.norvivia.newlms.DashBoard;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Exams.QuestionsActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.QuizCategory;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;

import java.util.ArrayList;

/**
 * Fills the card lists of the home and profile pages: channels, departments and quiz categories.
 * A card is an image and a name; tapping it opens what it stands for.
 */
public class ViewGenerator {
    /**
     * The activity that loads the images and starts the screens that tapped cards lead to.
     */
    private final ManagedActivity activity;

    public ViewGenerator(ManagedActivity activity) {
        this.activity = activity;
    }

    /**
     * Same as the four-argument form with vertical set to false.
     */
    public void setUpChannels(ArrayList<Group> groups, RecyclerView recyclerView, boolean showDescription) {
        setUpChannels(groups, recyclerView, showDescription, false);
    }

    /**
     * With showDescription the card shows the channel's short description under its name; every
     * caller passes vertical false.
     */
    public void setUpChannels(ArrayList<Group> groups, RecyclerView recyclerView, boolean showDescription, boolean vertical) {
        setUp(groups, recyclerView, (item, image, name) -> {
            Group group = (Group) item;
            // The description goes on a second line of the same name view, so a channel "Maths"
            // with short description "Algebra" shows "Maths\nAlgebra".
            name.setText(showDescription ? group.getName() + "\n" + group.getShort_desc() : group.getName());
            // A null or empty image url shows the placeholder drawable.
            activity.global.loadWebImage(image, group.getImageUrl(), R.drawable.one_direction_blur, activity);
            return () -> group.viewGroup(activity);
        });
    }

    public void setUpDepartments(ArrayList<Department> departments, RecyclerView recyclerView) {
        setUp(departments, recyclerView, (item, image, name) -> {
            Department department = (Department) item;
            name.setText(department.getName());
            image.setVisibility(View.GONE);
            return () -> {
                Intent intent = new Intent(activity, DepartmentChannelsActivity.class);
                // DepartmentChannelsActivity reads type, department, calling_id and title. The
                // department id serves as both department and calling_id.
                intent.putExtra("type", "department");
                intent.putExtra("department", department.getId());
                intent.putExtra("calling_id", department.getId());
                intent.putExtra("viewdepts", true);
                intent.putExtra("title", department.getName());
                activity.startActivity(intent);
            };
        });
    }

    public void setUpQuizCategories(ArrayList<QuizCategory> categories, RecyclerView recyclerView) {
        setUp(categories, recyclerView, (item, image, name) -> {
            QuizCategory category = (QuizCategory) item;
            name.setText(category.getName());
            image.setVisibility(View.GONE);
            return () -> {
                Intent intent = new Intent(activity, QuestionsActivity.class);
                // QuestionsActivity passes category on to RevisionQuestionFragment and uses title
                // as the screen title.
                intent.putExtra("category", category.getId());
                intent.putExtra("title", category.getName());
                activity.startActivity(intent);
            };
        });
    }

    /** Shows an item on a card and returns what a tap on it does. */
    private interface CardBinder {
        Runnable bind(Object item, ImageView image, TextView name);
    }

    private void setUp(ArrayList<?> items, RecyclerView recyclerView, CardBinder binder) {
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(activity, items) {
            @Override
            public void getView(int position, Object item, View row) {
                // This runs again each time a row is reused, and the click listener is replaced
                // with it, so a recycled card always opens the item it now shows.
                Runnable onTap = binder.bind(item, row.findViewById(R.id.image), row.findViewById(R.id.name));
                row.setOnClickListener(v -> onTap.run());
            }

            @Override
            public int getLayout() {
                return R.layout.card_item;
            }
        };
        // Every list built here scrolls horizontally.
        recyclerView.setLayoutManager(adapter.getHorizontalLayoutManager());
        recyclerView.setAdapter(adapter);
    }
}

package com.norvivia.newlms.Utils;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import java.util.ArrayList;

/**
 * A screen of activity_simple_list: one list of simple_row rows (title, subtitle, a tap), a text
 * shown while the list is empty, and an input and action button for the screens that want them.
 */
public abstract class ListScreenActivity<T> extends ManagedActivity {

    protected final ArrayList<T> items = new ArrayList<>();
    protected DynamicRecyclerAdapter adapter;
    protected TextView empty;
    protected EditText input;

    protected abstract String title(T item);

    protected abstract String subtitle(int position, T item);

    protected void onRowTap(T item) {
    }

    /** Fills items from a reply of load. */
    protected void parse(String reply) {
    }

    /** Sets the layout, the title and the list up; emptyMessage shows while the list is empty. */
    protected void setUp(String title, String emptyMessage) {
        setContentView(R.layout.activity_simple_list);
        setTitle(title);
        empty = findViewById(R.id.empty);
        empty.setText(emptyMessage);
        input = findViewById(R.id.input);
        RecyclerView recycler = findViewById(R.id.recycler);
        adapter = new DynamicRecyclerAdapter(this, items) {
            @Override
            @SuppressWarnings("unchecked")
            public void getView(int position, Object item, View rowView) {
                ((TextView) rowView.findViewById(R.id.title)).setText(title((T) item));
                ((TextView) rowView.findViewById(R.id.subtitle)).setText(subtitle(position, (T) item));
                rowView.setOnClickListener(v -> onRowTap((T) item));
            }

            @Override
            public int getLayout() {
                return R.layout.simple_row;
            }
        };
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        recycler.setAdapter(adapter);
    }

    /** Shows the input with this hint. */
    protected void showInput(String hint) {
        input.setVisibility(View.VISIBLE);
        input.setHint(hint);
    }

    /** Shows the action button with this text and click. */
    protected void showAction(String text, View.OnClickListener click) {
        Button action = findViewById(R.id.action);
        action.setVisibility(View.VISIBLE);
        action.setText(text);
        action.setOnClickListener(click);
    }

    /** Refreshes the rows and the empty view. */
    protected void refresh() {
        adapter.notifyDataSetChanged();
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Sends one request: params are key, value pairs; a null progress shows none; errors show an alert. */
    protected void send(String url, String progress, InternetReader.OnInternetCompleteListener done, Object... params) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl(url);
        for (int i = 0; i + 1 < params.length; i += 2) reader.addParams((String) params[i], params[i + 1]);
        reader.setShowProgress(progress != null);
        reader.setProgressMessage(progress);
        reader.setOnInternetCompleteListener(done);
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }

    /** Loads the list: the reply goes to parse, then the rows and the empty view refresh. */
    protected void load(String url, String progress, Object... params) {
        send(url, progress, s -> {
            items.clear();
            parse(s);
            refresh();
        }, params);
    }

    /** A reply handler that runs then on "OK" and shows any other reply in an alert. */
    protected InternetReader.OnInternetCompleteListener ok(Runnable then) {
        return s -> {
            if (s.equalsIgnoreCase("OK")) then.run();
            else showalert(s);
        };
    }
}

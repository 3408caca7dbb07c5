/*
 * Lists school users in a swipe-to-refresh RecyclerView. It first shows a cached copy of the list,
 * then replaces it with a fresh fetch. onCreate restores the saved class, arm, term and subject
 * selections. Subclasses supply connect to fetch, parseData to read the response and the show
 * flags that decide whether a selection must be made before loading. Every fetch result passes
 * through loadData, which caches the raw string under a key built from the user type and
 * selections, reparses it and rebuilds the adapter. The class and arm pickers, the
 * account-creation event, reload and refreshUI all restart that fetch with the current
 * currentClass and currentSubClass.
 */
package com.norvivia.newlms.ManageUsers;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.AccountManager.NewUserActivity;
import com.norvivia.newlms.AccountManager.SchoolUserProfileViewerActivity;
import com.norvivia.newlms.ManageUsers.Grading.MultipleReportCardViewer;
import com.norvivia.newlms.ManageUsers.Grading.RecordClassScoreActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.AccountCreationEvent;
import com.norvivia.newlms.Objects.SchoolArms;
import com.norvivia.newlms.Objects.SchoolClass;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnObjectLoadedListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract  class AbstractUserViewActivityMy extends ManagedActivity {
	/**
	 * The adapter displays this list, and setUpRecycler wraps it in a new adapter on each call.
	 */
	public final ArrayList<User> students = new ArrayList<>();
	/**
	 * An empty string means nothing has been chosen. These values feed both the cache key and the
	 * request parameters.
	 */
	protected String currentClass = "", currentSubClass = "", currentTerm = "", currentSubject = "";
	protected String currentHostel = "", currentRoom = "";
	 /**
	  * This is replaced on every setUpRecycler call. It has package access so the subclass's
	  * option callbacks can notify it.
	  */
	 DynamicRecyclerAdapter dynamicRecyclerAdapter;
	protected SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_view_students);
		// Binds an adapter to the still-empty list so the recycler has one before any data
		// arrives.
		setUpRecycler();
		setTitle(myCurrentSchool.getName());

		mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);


		currentClass = getSettings("class");
		currentSubClass = getSettings("subclass");
		currentTerm = getSettings("term");
		currentSubject = getSettings("subject");

		// The current fields are read at click time, so a class or arm picked later is the one
		// passed on.
		findViewById(R.id.bottomer).setOnClickListener(v ->{
			Intent l = new Intent(this, RecordClassScoreActivity.class);
			l.putExtra("class", currentClass);
			l.putExtra("subclass", currentSubClass);
			startActivity(l);
		});
		// Staff view: the score button and class selector are hidden. Cached staff are shown at
		// once, then the spinner and fetch are posted to run after the layout's queued work.
		if(getUserType().equalsIgnoreCase("TEACHER")){
			findViewById(R.id.bottomer).setVisibility(View.GONE);
			loadPreviousData();
			findViewById(R.id.selector).setVisibility(View.GONE);
			mSwipeRefreshLayout.post(() -> {
				mSwipeRefreshLayout.setRefreshing(true);
				connect(this::loadData);
				setTitle("All Staff");
			});

		}else {
			setTitle("All Students");
			// A required selection that is still empty sends the user to showClassDialog, which
			// starts its own fetch. For example, ActivityViewUsersMy with no saved class opens the
			// dialog; with class and arm saved it fetches directly.
			if ((currentClass.equals("") && showClass()) || (currentSubClass.equals("") && showArms())
					|| (currentTerm.equals("") && showTerms()) || (currentSubject.equals("") && showSubjects())) {
				showClassDialog(true);
			} else {
				mSwipeRefreshLayout.post(() -> {
					mSwipeRefreshLayout.setRefreshing(true);
					connect(this::loadData);
				});
			}
		}
		// Pull-to-refresh fetches again using whatever selection is current at that moment.
		mSwipeRefreshLayout.setOnRefreshListener(() -> connect(this::loadData));
	}

	public Class<?> getProfileViewClass(){
		return SchoolUserProfileViewerActivity.class;
	}

	/**
	 * Receives the raw response from connect. It is cached before parsing so the next
	 * loadPreviousData for the same selection can show it without the network.
	 */
	private void loadData(Object result) {
		mSwipeRefreshLayout.setRefreshing(false);
		String results = (String) result;
		saveData(results);
		parseData(results);
		setUpRecycler();
	}


	 /**
	  * Builds a fresh adapter over students each time it is called. Rows are bound through the
	  * overridable hooks below.
	  */
	 void setUpRecycler() {
		RecyclerView recyclerView = findViewById(R.id.recycler);

		dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, students) {


			@Override
			public int getLayout() {
				return R.layout.student_view_recycler_item_new;
			}

			@Override
			public void getView(final int position, final Object o, View v) {
				final User user = (User) o;
				((TextView) v.findViewById(R.id.name)).setText(user.getFullName());
				final ImageView img = v.findViewById(R.id.imageView21);
				final TextView email = (TextView) v.findViewById(R.id.product);
				email.setText(user.getEmail());

				ImageView topImageView = v.findViewById(R.id.imageView8);
				// Student rows show the matric number, or the parent email when the matric number
				// is blank. The class and arm description is set but hidden, and the third line
				// comes from getSecondSubtitleText.
				if(getUserType().equalsIgnoreCase("STUDENT")) {
					((TextView) v.findViewById(R.id.likes)).setText(user.getCurrentSchoolSettings().getMatricNumber());
					if(user.getCurrentSchoolSettings().getMatricNumber().trim().length() < 1)
						((TextView) v.findViewById(R.id.likes)).setText(user.getParentEmail());
					TextView comments = v.findViewById(R.id.comments);
					comments.setText(user.getCurrentSchoolSettings().getClassAndArmDescription(myCurrentSchool));
					comments.setVisibility(View.GONE);
					((TextView) v.findViewById(R.id.textView31)).setText(
							getSecondSubtitleText(o));
					if (isTopImageShown()) {
						topImageView.setVisibility(View.VISIBLE);
						topImageView.setImageResource(getTopImageResource(o));
						// The click is attached to the profile image, not to the indicator. The
						// indicator is passed in so the hook can change it.
						img.setOnClickListener(v2 -> topImageClickListener(o, topImageView));
					} else {
						topImageView.setVisibility(View.GONE);
					}
				} else{
					((TextView) v.findViewById(R.id.likes)).setText(user.getPhone());
					((TextView) v.findViewById(R.id.comments)).setText(user.getEmail());

					// Staff rows show the username when there is no address, and the phone number
					// otherwise.
					if(user.getAddress().length() < 1)
						((TextView) v.findViewById(R.id.textView31)).setText(user.getUsername());
					else
						((TextView) v.findViewById(R.id.textView31)).setText(user.getPhoneNumber());

				}

				// Options open a bottom sheet titled with the user's name. It uses the row's
				// current image drawable and the subclass's getOptions list.
				v.findViewById(R.id.options).setOnClickListener(v1 -> showBottomSheet(user.getFullName(), getOptions(user), img.getDrawable()));

				if (user.hasNoImage()) {
					img.setImageResource(R.drawable.user);
				} else {
					// R.drawable.user is both the placeholder and the image used when the user has
					// no image.
					global.loadWebImage(img, user.getImageUrl(), AbstractUserViewActivityMy.this, R.drawable.user, 150);
				}

				// This runs after all binding so a subclass can override the final state of the
				// row.
				setViewState(user, topImageView);
				// Tapping a row loads the full user by id, then opens the detailed profile from
				// the loaded object.
				v.setOnClickListener(clicked -> new ActionUtil(AbstractUserViewActivityMy.this).getUser(user.getId(), "Loading user profile", new OnObjectLoadedListener() {
					@Override
					public void onObjectLoaded(Object object) {
						((User)object).showDetailedProfile(AbstractUserViewActivityMy.this);
					}
				}, false));
			}

			@Override
			public boolean isFiltered(Object o, String constraint) {
				User user = (User) o;
				// Only the user's name and phone are lowercased before the substring check. The
				// constraint is compared as received.
				return user.getFullName().toLowerCase().contains(constraint) || user.getPhone().toLowerCase().indexOf(constraint) > -1;
			}

		};
		recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
		recyclerView.setAdapter(dynamicRecyclerAdapter);

	}

	/**
	 * Hooks for the top indicator image, off by default. A subclass turns it on by overriding
	 * isTopImageShown.
	 */
	public boolean isTopImageShown() {
		return false;
	}

	public int getTopImageResource(Object o) {
		return R.drawable.ic_received_indicator;
	}

	public void topImageClickListener(Object o, ImageView view) {

	}

	public void setViewState(User user, ImageView topImageView) {

	}

	/**
	 * onCreate checks showClass, showArms, showTerms and showSubjects, each against its own empty
	 * selection.
	 */
	public abstract boolean showClass();

	public abstract boolean showArms();

	public abstract boolean showSubjects();

	public abstract boolean showTerms();

	public abstract boolean showHostels();

	public abstract boolean showRooms();

	/**
	 * Restores the last class and arm saved for this school, turns their names into ids, loads
	 * cached and fresh data, and wires the two pickers.
	 */
	public void showClassDialog(boolean shouldcallRequest) {
		TextView schoolArm = findViewById(R.id.current_arm);
		TextView schoolClass = findViewById(R.id.current_class);
		// restore the class and arm last picked for this school
		try {
			// The stored value is a position in getSchoolClassList(false); a saved "2" picks the
			// third class. Any failure, such as a missing record or an out-of-range index, leaves
			// the label and lastClass unchanged.
			schoolClass.setText(lastClass = myCurrentSchool.getSchoolClassList(false)[Application.getIntegerValue(global.readrec("classes_"+ myCurrentSchool.getId()))]);
		} catch (Exception e) {}
		try {
			// Position 0 of this arms list is "All Arms", so a saved "0" restores no arm filter.
			schoolArm.setText(lastArm = myCurrentSchool.getSchoolArmsList(true, false)[Application.getIntegerValue(global.readrec("arms_"+ myCurrentSchool.getId()))]);
		} catch (Exception e) {}

		// When nothing was restored, the names still hold their earlier values, which start as "".
		currentClass = myCurrentSchool.findClassId(lastClass);
		currentSubClass = myCurrentSchool.findArmId(lastArm);
		// The cached list for the restored selection appears under the spinner while the fresh
		// request runs.
		mSwipeRefreshLayout.post(() -> {
			mSwipeRefreshLayout.setRefreshing(true);
			loadPreviousData();
			connect(this::loadData);
		});
		// Each pick updates the label and id, then refreshUI fetches again with the new selection.
		findViewById(R.id.class_selection).setOnClickListener(v -> {
			selectClassFromList(o -> {
				SchoolClass sc = (SchoolClass)o;
				schoolClass.setText(sc.getSchoolclass());
				currentClass = sc.getId();
				refreshUI();
			});
		});
		findViewById(R.id.arm_selection).setOnClickListener(v -> {
			selectArmFromList(o -> {
				SchoolArms arm = (SchoolArms)o;
				schoolArm.setText(arm.getArm());
				currentSubClass = arm.getId();
				refreshUI();
			});
		});
	}

	/**
	 * i follows each class's position in getSchoolClassArrayList. That position is saved before
	 * the listener runs, and showClassDialog later uses it to index getSchoolClassList(false).
	 */
	private void selectClassFromList(OnActionCompleteListener listener) {
		int i = 0;
		ArrayList<DynamicMenuButton> options = new ArrayList<DynamicMenuButton>();
		for (SchoolClass sc : getCurrentSchoolSingleton().getSchoolClassArrayList()) {
			final int finalI = i;
			options.add(new DynamicMenuButton(sc.getSchoolclass(), () -> {
				global.saverec("classes_" + myCurrentSchool.getId(), finalI + "");
				listener.onComplete(sc);
			}));
			i++;
		}
		showBottomSheet("Select Class", options, R.drawable.def_logo);
	}

	/**
	 * Real arms are numbered from 1 so positions line up with "All Arms" at 0. For example, the
	 * second arm in the list is saved as "2".
	 */
	private void selectArmFromList(OnActionCompleteListener listener) {
		int i = 1; // entry 0 of getSchoolArmsList(true, false) is "All Arms"
		ArrayList<DynamicMenuButton> options = new ArrayList<DynamicMenuButton>();
		options.add(new DynamicMenuButton("All Arms", () -> {
			// "All Arms" has an empty id, so the request carries an empty subclass.
			listener.onComplete(new SchoolArms("","All Arms"));
			global.saverec("arms_" + myCurrentSchool.getId(), 0 + "");
		}));
		for (SchoolArms arm : getCurrentSchoolSingleton().getSchoolArmsArrayList()) {
			final int finalI = i;
			options.add(new DynamicMenuButton(arm.getArm(), () -> {
				listener.onComplete(arm);
				global.saverec("arms_" + myCurrentSchool.getId(), finalI + "");
			}));
			i++;
		}
		showBottomSheet("Select Arm", options, R.drawable.def_logo);
	}

	public abstract String getUserType();

	/**
	 * Shows the cached result for the current selection, with no network call.
	 */
	private void loadPreviousData() {
		parseData(getSavedData());
		setUpRecycler();
	}

	String lastClass = "", lastArm = "";

	public abstract void connect(OnActionCompleteListener o);

	public abstract ArrayList<User> parseData(String results);

	protected abstract String getSecondSubtitleText(Object o);

	public abstract ArrayList<DynamicMenuButton>  getOptions(Object o);

	/**
	 * The key joins the user type and selections with underscores. For example, type "STUDENT",
	 * class "7" and everything else empty gives "STUDENT_7___".
	 */
	public String getSavedData(){
		return getSettings(getUserType() + "_" + currentClass + "_" + currentSubClass + "_" + currentSubject + "_" + currentSubject);
	}

	/**
	 * Uses the same key layout as getSavedData so that a save followed by a read returns the same
	 * data.
	 */
	public void saveData(String data){
		saveSettings(getUserType() + "_" + currentClass + "_" + currentSubClass + "_" + currentSubject + "_" + currentSubject, data);
	}

	public void reload() {
		mSwipeRefreshLayout.post(() -> {
			mSwipeRefreshLayout.setRefreshing(true);
			connect(this::loadData);
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_view_students, menu);
		SearchView searchView = null;
		// Get the search menu item.
		MenuItem searchItem = menu.findItem(R.id.action_search);

		// Get SearchView object.
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		// Filtering runs on every text change. Returning false on submit leaves submission to the
		// SearchView's default handling.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Any exception from filtering is shown as a toast instead of escaping the
				// listener.
				try {
					if (dynamicRecyclerAdapter != null) {
						dynamicRecyclerAdapter.getFilter().filter(newText);
					}
				} catch (Exception e) {
					toast(e.toString());
				}
				return true;
			}
		});

		// searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The searchable configuration is looked up for the RecordClassScoreActivity component.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(new
				ComponentName(this, RecordClassScoreActivity.class)));
		searchView.setIconifiedByDefault(false);

		menu.findItem(R.id.action_attendance).setVisible(getCurrentSchoolSingleton().isTeacher() || getCurrentSchoolSingleton().isAdmin());
		menu.findItem(R.id.action_attendance).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_class) {
			// Re-reads the saved class and arm, reloads for them, and rebinds the pickers.
			showClassDialog(false);
			return true;
		}
		if (id == R.id.action_attendance) {
			startActivity(RollCallActivityMy.class);
			return true;
		}
		if (id == R.id.action_grade) {
			startActivity(RecordClassScoreActivity.class);
			return true;
		}
		if (id == R.id.action_promote) {
			return true;
		}

		// Report cards open for the current class with term "1".
		if (id == R.id.action_reportcard) {
			Intent l = new Intent(this, MultipleReportCardViewer.class);
			l.putExtra("class", currentClass);
			l.putExtra("term", "1");
			startActivity(l);
			return true;
		}
		if (id == R.id.action_add) {
			// The new account takes the same type as the list being shown.
			if (getUserType().equalsIgnoreCase("TEACHER")) {
				Intent l = new Intent(this, NewUserActivity.class);
				l.putExtra("type", "TEACHER");
				startActivity(l);
			} else {
				Intent l = new Intent(this, NewUserActivity.class);
				l.putExtra("type", "STUDENT");
				startActivity(l);
			}
		}


		return super.onOptionsItemSelected(item);
	}

	/**
	 * The event is sticky, so it is removed after handling; otherwise a later subscription would
	 * receive it again.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AccountCreationEvent event) {
		Log.d("lasjdhflask", "about to refresh profile view");
		refreshUI();
		AccountCreationEvent stickyEvent = EventBus.getDefault().getStickyEvent(AccountCreationEvent.class);
		if (stickyEvent != null) {
			// "Consume" the sticky event
			EventBus.getDefault().removeStickyEvent(stickyEvent);
		}
	}

	@Override
	public void refreshUI() {
		// Shows the spinner and fetches with the current selection; loadData hides the spinner
		// when the result arrives.
		mSwipeRefreshLayout.post(() -> {
			mSwipeRefreshLayout.setRefreshing(true);
			connect(this::loadData);
		});

	}
}

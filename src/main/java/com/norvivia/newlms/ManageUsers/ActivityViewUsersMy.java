/*
 * Lists students or staff, depending on the "type" intent extra. It requires a class and arm
 * before loading and does not require a term or subject. connect sends school, class and arm to a
 * staff or student endpoint, and parseData reads the response into the shared students list.
 * Teachers get a reduced menu.
 */
package com.norvivia.newlms.ManageUsers;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

 public class ActivityViewUsersMy extends AbstractUserViewActivityMy {

	 /**
	  * Together with showArms, this makes an empty class or arm open the selection dialog before
	  * loading.
	  */
	 @Override
	 public boolean showClass() {
	  return true;
	 }

	 @Override
	 public boolean showArms() {
	  return true;
	 }

	 @Override
	 public boolean showSubjects() {
	  return false;
	 }

	 @Override
	 public boolean showTerms() {
	  return false;
	 }

	 @Override
	 public boolean showHostels() {
	  return false;
	 }

	 @Override
	 public boolean showRooms() {
	  return false;
	 }

	 UserMenuGenerator userMenuGenerator;
	 /**
	  * A new generator is built for each row's options. Its callback redraws the list after an
	  * action completes.
	  */
	 @Override
	 public ArrayList<DynamicMenuButton> getOptions(Object o) {
	  User user = (User)o;
	  userMenuGenerator = new UserMenuGenerator(this, getMyAccountSingleton(), user, getCurrentSchoolSingleton(), getUserType());
	  ArrayList<DynamicMenuButton> list = new ArrayList<>();
	  list.addAll(userMenuGenerator.getOptions(o1 -> {
	   dynamicRecyclerAdapter.notifyDataSetChanged();
	  }));
	  return list;
	 }

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the score button again after the base onCreate; only the teacher case hides it.
		findViewById(R.id.bottomer).setVisibility(View.VISIBLE);
		if(getUserType().equalsIgnoreCase("TEACHER")){
			findViewById(R.id.bottomer).setVisibility(View.GONE);
		}
	}

	 @Override
	 protected String getSecondSubtitleText(Object o) {
		  return ((User)o).getCurrentSchoolSettings().getClassAndArmDescription(getCurrentSchoolSingleton());
	 }

	 @Override
	 	public String getUserType() {
			// Callers must pass a "type" extra, because the result is compared with
			// equalsIgnoreCase throughout.
			return getIntent().getStringExtra("type");
		}

	 @Override
	 public void connect(OnActionCompleteListener l) {
	  InternetReader reader = new InternetReader(this);
	  // The student endpoint is the default and is replaced with the staff endpoint only for
	  // TEACHER. The class and subclass parameters are sent in both cases.
	  reader.setUrl("schoolfunctions.php?getstudents=true");
	  if(getUserType().equalsIgnoreCase("TEACHER")) {
	   reader.setUrl("schoolfunctions.php?getstaff=true");
	  }
	  reader.addParams("school_id", getCurrentSchoolSingleton().getId());
	  reader.addParams("class", currentClass);
	  reader.addParams("subclass", currentSubClass);

	  Log.d("jgjgjjgjjg", "selection " + getCurrentSchoolSingleton().getId() + ">>>" + currentClass + ">>>>" + currentSubClass);
	  // The swipe spinner stands in for a progress dialog. On error the spinner is stopped and the
	  // message is shown; on success the raw response goes to the listener.
	  reader.setShowProgress(false);
	  reader.setOnInternetCompleteListener(l::onComplete);
	  reader.setOnErrorListener(s -> {
	   mSwipeRefreshLayout.setRefreshing(false);
	   showalert(s);
	  });
	  reader.start();

	 }

	 @Override
	 public ArrayList<User> parseData(String results) {
	  // The shared students list is passed to User.parseUsers along with the response.
	  return   User.parseUsers(results, students);

	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		// The base class inflates the menu first. Teachers then lose the class, attendance,
		// grading, promotion, report card, yearbook and datasheet items.
		super.onCreateOptionsMenu(menu);
		if(getUserType().equalsIgnoreCase("TEACHER")){
			menu.findItem(R.id.action_class).setVisible(false);
			menu.findItem( R.id.action_attendance).setVisible(false);
			menu.findItem( R.id.action_reportcard).setVisible(false);
			menu.findItem( R.id.action_grade).setVisible(false);
			menu.findItem( R.id.action_promote).setVisible(false);
			menu.findItem( R.id.action_yearbook).setVisible(false);
			menu.findItem( R.id.action_datasheet).setVisible(false);
		}
	  return true;
	 }

}

/*
 * Loads report cards and pages through them, with one MultipleRecordCardFragment per card.
 * loadPage picks the mode from the intent: an "id" extra loads all of one student's cards, a
 * "class" extra loads a class's cards for the given term, and with neither it shows an alert that
 * closes the screen. Each loader first parses the locally cached response stored under a key built
 * from its inputs. It then fetches from the server, saves the fresh response under the same key
 * and parses it again on the UI thread. Every parse replaces reportCards and rebuilds the pager,
 * so the fragments read whichever list was parsed last.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.ReportCard;
import com.norvivia.newlms.Utils.SocialActivity;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleReportCardViewer extends SocialActivity {

    private PagerSlidingTabStrip tabs;
    private JazzyViewPager viewPager;
    /**
     * True when a whole class's cards are shown; tab titles are then student names instead of
     * class and term.
     */
    public boolean isForAllStudents = false;
    /**
     * Each parse replaces this list rather than clearing it; fragments index into it by page
     * position.
     */
    public ArrayList<ReportCard> reportCards = new ArrayList<>();

    @Override
    public String getObjectId() {
        return "result_"+getCurrentSchoolSingleton().getId()+"_";
    }

    @Override
    public String getPageTitle() {
        return "Report Cards";
    }

    @Override
    public void shareText() {

    }

    @Override
    public String getEvent() {
        return "report card";
    }

    @Override
    public String getOwnerId() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_report_card_viewer);
        setTitle("Report Cards");
        // Reset here; loadPage sets it to true when no student id is given.
        isForAllStudents = false;
        loadPage();

    }

    void loadPage(){

        // A student id takes priority over any class and term extras.
        String studentId = getIntent().getStringExtra("id");
        if(studentId != null)
            getStudentReportCards(studentId);
        else{
            isForAllStudents = true;
            String classId = getIntent().getStringExtra("class");
            String termId = getIntent().getStringExtra("term");
            // Only the class is checked; the term is passed on as given, even if it is null.
            if(classId != null)
                getAllTermReportCards(classId,termId);
            else{
                new ActionUtil(this).showExitAlert("Could not find report card", new StringSelectionListener() {
                    @Override
                    public void onSelection(String selection) {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    void getStudentReportCards(String student_id){
        InternetReader reader = new InternetReader(MultipleReportCardViewer.this);
        // The cached data is parsed with errors off, so an empty or absent cache raises no alert
        // before the network reply arrives.
        parseScoreData(global.readrec("student_report_"+student_id),false);

        reader.setUrl("schoolfunctions.php?getreportcards=true");
        reader.addParams("student_id",student_id);
        reader.addParams("school_id",getCurrentSchoolSingleton().getId());

        Log.d("cccccccccccc",student_id+"<<"+getCurrentSchoolSingleton().getId());

        reader.setShowProgress(true);
        reader.setProgressMessage("Loading Report Card");

        // The response is saved before it is parsed, so the cache holds it even when it yields no
        // cards.
        reader.setOnInternetCompleteListener(response -> {
            global.saverec("student_report_"+student_id,response);
            runOnUiThread(() -> parseScoreData(response,true));
        });

        // Retry calls this method again, which re-parses the cache and starts a new request; exit
        // closes the screen.
        reader.setOnErrorListener(message -> showRetryExitAlert("Could not connect", new FunctionCaller.RetryExitListener() {
            @Override
            public void onRetry() {
                getStudentReportCards(student_id);
            }

            @Override
            public void onExit(boolean success) {
                finish();
            }
        }));

        reader.start();

    }

    void getAllTermReportCards(String currentclass,String term){
        InternetReader reader = new InternetReader(MultipleReportCardViewer.this);
        // The class and term are joined with a separator, so class "1" with term "12" and class
        // "11" with term "2" keep apart.
        parseScoreData(global.readrec("termreport_"+currentclass+"_"+term),false);

        reader.setUrl("schoolfunctions.php?getclassreportcards=true");
        reader.addParams("class",currentclass);
        reader.addParams("term",term);
        reader.addParams("school_id",getCurrentSchoolSingleton().getId());



        reader.setShowProgress(true);
        reader.setProgressMessage("Loading Report Cards");

        reader.setOnInternetCompleteListener(response -> {
            global.saverec("termreport_"+currentclass+"_"+term,response);
            runOnUiThread(() -> parseScoreData(response,true));
        });

        reader.setOnErrorListener(message -> showRetryExitAlert("Could not connect", new FunctionCaller.RetryExitListener() {
            @Override
            public void onRetry() {
                getAllTermReportCards(currentclass, term);
            }

            @Override
            public void onExit(boolean success) {
                finish();
            }
        }));

        reader.start();
    }

    /**
     * Cards whose "scores" array is empty are skipped. A JSON error stops the loop and keeps only
     * the cards parsed before it, so a reply that is not an array yields an empty list. The pager
     * is rebuilt whether or not any card was found.
     */
    private void parseScoreData(String data,boolean showError){
        reportCards = new ArrayList<>();

        try{

            JSONArray cardArray = new JSONArray(data);

            for (int i = 0; i < cardArray.length(); i++){

                JSONObject cardObj  = cardArray.getJSONObject(i);
                if(cardObj.getJSONArray("scores").length() >= 1)
                    reportCards.add(new ReportCard(cardObj));
            }

        }catch (JSONException e){

        }

        // The alert appears only for a network response with no usable card, and choosing its
        // option closes the screen.
        if(showError && reportCards.size() < 1){
            new ActionUtil(this).showExitAlert("No report cards available yet", new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }

        loadActivity();
    }

    void loadActivity(){

        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);

        // Each parse builds a new adapter sized to the current list, and it replaces any earlier
        // one.
        DynamicTabAdapter adapter = new DynamicTabAdapter(MultipleReportCardViewer.this,getSupportFragmentManager(),viewPager,reportCards.size()){
            @Override
            public Fragment getItem(int position) {

                MultipleRecordCardFragment f = new MultipleRecordCardFragment();
                Bundle b = new Bundle();
                // The position is passed as a string, and the fragment parses it back to an int.
                b.putString("position", String.valueOf(position)) ;
                b.putBoolean("isforallstudents",MultipleReportCardViewer.this.isForAllStudents);
                f.setArguments(b);
                return f;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                // Any exception while building a title, such as a failed lookup, makes the page
                // number itself the title.
                try{
                    if(MultipleReportCardViewer.this.isForAllStudents){
                        return reportCards.get(position).getStudentName();
                    }
                    return getCurrentSchoolSingleton().findClassById(reportCards.get(position).getCurrentClass())+
                            "("+getCurrentSchoolSingleton().findTermById(reportCards.get(position).getTerm())+")";
                }catch (Exception e){
                    return position+"";
                }

            }
        };

        viewPager.setAdapter(adapter);


        // Bind the tabs to the ViewPager
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        // The margin is 4 dp converted to pixels for the screen density, so a density of 2 gives 8
        // px.
        viewPager.setPageMargin(pageMargin);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);

        // All three methods are empty, so page changes trigger nothing here.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Tab text takes the school's darker theme colour, which must be a string that
        // Color.parseColor accepts.
        tabs.setTextColor(Color.parseColor(getCurrentSchoolSingleton().getDarkerTheme()));

        setUpPager();
    }

    void setUpPager(){

        // Tabs are hidden when there are zero or one cards, since there is nothing to switch
        // between.
        tabs.setVisibility(reportCards.size() < 2 ? View.GONE : View.VISIBLE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiple_report_card_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button closes the screen.
        if(id == android.R.id.home){
            finish();
            return true;
        }

        // The user picks a class and term. A fresh viewer then opens with those ids and no "id"
        // extra, so it loads in class mode, and this screen closes.
        if(id == R.id.action_settings){
            new FunctionCaller(this).showSubjectOrClassChooserDialog(true,false,true, false, new SchoolSettingSelectionListener() {
                @Override
                public void onSelected(String subject, String term, String className,String arm, String subjectName,String session) {

                    Intent i = new Intent(MultipleReportCardViewer.this, MultipleReportCardViewer.class);
                    i.putExtra("class",getCurrentSchoolSingleton().findClassId(className));
                    i.putExtra("term",getCurrentSchoolSingleton().findTermId(term));
                    startActivity(i);
                    finish();
                }

                @Override
                public void onNothingSelected() {

                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

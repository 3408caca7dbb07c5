/*
 * Shows one report card as a page of the pager in MultipleReportCardViewer. The "position"
 * argument arrives as a string and indexes the host activity's reportCards list when the view is
 * built. The header carries school and student details, the list shows the card through
 * ReportCardAdapter, and the footer holds averages, positions and a button that opens
 * CommentActivity for that student, class and term. The host must be a MultipleReportCardViewer,
 * because the fragment casts its activity to that type and reads its school and list.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.CommentActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.ReportCard;

import de.hdodenhof.circleimageview.CircleImageView;

public class MultipleRecordCardFragment extends Fragment {

    /**
     * Card shown on this page; loadView assigns it, and the forum button's click handler reads it
     * later.
     */
    ReportCard reportCard;
    /**
     * Becomes true the first time the page is reported visible after its view exists; nothing else
     * in this class reads it.
     */
    boolean hasBeenShown = false;

    //Views Start

    ListView lv;
    CircleImageView studentImage,schoolImage;
    TextView schoolName,schoolAddress,schoolTelephone,schoolEmail,studentName,studentClass,formPosition,classAverage,position,average;

    ViewGroup root;
    MultipleReportCardViewer activity;
    /**
     * Page position parsed from the "position" argument, used as an index into
     * activity.reportCards.
     */
    int index;
    boolean isForAllStudents;

    /**
     * Inflater kept from onCreateView so that loadView can inflate the header and footer layouts.
     */
    LayoutInflater inflater;

    public MultipleRecordCardFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        root = (ViewGroup)inflater.inflate(R.layout.activity_report_card, container, false);
        activity = (MultipleReportCardViewer) getActivity();
        Bundle mBundle = getArguments();
        // The arguments must hold "position" as a decimal string; a missing or non-numeric value
        // makes parseInt throw.
        index = Integer.parseInt(mBundle.getString("position"));
        isForAllStudents = mBundle.getBoolean("isforallstudents");
        // Stored before loadView runs, because loadView inflates through getCurrentLayoutInflater
        // and would otherwise get null.
        setInflater(inflater);

        getUserVisibleHint();

        loadView(root);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The check on root means a hint delivered before onCreateView does not count as shown.
        if (isVisibleToUser && !hasBeenShown && root != null) {
            hasBeenShown = true;
        }
    }

    public LayoutInflater getCurrentLayoutInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    void loadView(ViewGroup root){

        lv = (ListView) root.findViewById(R.id.listView);
        View headerView = getCurrentLayoutInflater().inflate(R.layout.report_card_header, null);
        View footerView = getCurrentLayoutInflater().inflate(R.layout.report_card_footer, null);
        schoolImage = (CircleImageView) headerView.findViewById(R.id.imageView2);
        studentImage = (CircleImageView) headerView.findViewById(R.id.imageView3);
        schoolName = (TextView) headerView.findViewById(R.id.name);
        schoolAddress = (TextView)headerView.findViewById(R.id.address);
        schoolTelephone = (TextView)headerView.findViewById(R.id.phone);
        schoolEmail = (TextView)headerView.findViewById(R.id.email);
        studentName = (TextView)headerView.findViewById(R.id.studentname);
        studentClass = (TextView)headerView.findViewById(R.id.studentclass);
        average = (TextView)footerView.findViewById(R.id.average);
        classAverage = (TextView)footerView.findViewById(R.id.cAverage);
        position = (TextView)footerView.findViewById(R.id.classPosition);
        formPosition = (TextView)footerView.findViewById(R.id.formPosition);

        Button forum = (Button) footerView.findViewById(R.id.button5);

        // The listener reads reportCard only when clicked, which is after loadView assigns it
        // below.
        forum.setOnClickListener((View v) -> {
            Intent i = new Intent(getActivity(),CommentActivity.class);

            i.putExtra("class",reportCard.getCurrentClass());
            i.putExtra("term",reportCard.getTerm());

            i.putExtra("studentid", reportCard.getStudentId());

            startActivity(i);
        });

        // Header and footer are added only when the list has none, so the list never gets them
        // twice.
        if(lv.getHeaderViewsCount() < 1)
            lv.addHeaderView(headerView);
        if(lv.getFooterViewsCount() < 1)
            lv.addFooterView(footerView);


        schoolName.setText(activity.getCurrentSchoolSingleton().getName());
        schoolAddress.setText(activity.getCurrentSchoolSingleton().getAddress());
        schoolTelephone.setText(activity.getCurrentSchoolSingleton().getPhone());
        schoolEmail.setText(activity.getCurrentSchoolSingleton().getEmail());

        // The card comes from the activity's current list, so the index must be below that list's
        // size when the view is built.
        reportCard = activity.reportCards.get(index);
        // Each position reads as the formatted rank, then " out of ", then the total, once for the
        // form and once for the class.
        formPosition.setText(ReportCard.formatPosition(reportCard.getStudentPositionInForm())+" out of "+reportCard.getTotalInForm());
        position.setText(ReportCard.formatPosition(reportCard.getStudentPositionInClass())+" out of "+reportCard.getTotalInClass());
        classAverage.setText(to2dp(reportCard.getClassAverage()));
        average.setText(to2dp(reportCard.getAverage()));
        lv.setAdapter(new ReportCardAdapter(reportCard,activity));

        activity.global.loadWebImage(studentImage, reportCard.getStudentImageUrl(), R.drawable.user, activity);
        activity.global.loadWebImage(schoolImage, activity.getCurrentSchoolSingleton().getLogoUrl(), R.drawable.user, activity);

        studentName.setText(reportCard.getStudentName().toUpperCase());
        // Joins the class name and the arm name, then adds the term name in parentheses, all
        // looked up in the current school.
        studentClass.setText(
                activity.getCurrentSchoolSingleton().findClassById(reportCard.getCurrentClass())
                        +activity.getCurrentSchoolSingleton().findArmById(reportCard.getStudent().getCurrentSchoolSettings().getArm())
                        +" ("+activity.getCurrentSchoolSingleton().findTermById(reportCard.getTerm())+")");

    }

    /**
     * Cuts a decimal string to at most two digits after the dot, without rounding: "12.3456"
     * splits into "12" and "3456" and becomes "12.34", while "12.3" and "12" come back unchanged.
     */
    private String to2dp(String s){
        if(!s.contains("."))
            return s;
        String dec = Application.split(s,".")[1];
        String inte = Application.split(s,".")[0];

        if(dec != null && dec.length() > 2)
            return inte+"."+dec.substring(0,2);
        return s;
    }



}

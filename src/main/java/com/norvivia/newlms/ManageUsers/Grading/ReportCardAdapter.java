/*
 * Adapts the scores JSON array of one ReportCard for a ListView. Each element is expected to be a
 * JSON object, and getView writes five of its fields as text into a report_card_row.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.ReportCard;

import org.json.JSONObject;

/**
 * One row per subject of a report card: subject, CA, exam, total and grade.
 */
public class ReportCardAdapter extends BaseAdapter {
    private final ReportCard reportCard;
    private final MultipleReportCardViewer activity;

    public ReportCardAdapter(ReportCard reportCard, MultipleReportCardViewer activity) {
        this.reportCard = reportCard;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count is read from the array on every call, so the list follows the report card's
        // current scores.
        return reportCard.getScores().length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for an element that is not an object, and getView expects an
        // object at every position.
        return reportCard.getScores().optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, and a new row is inflated only when none is.
        // Every field is rewritten below, so no old value survives, and optString gives "" for a
        // missing field.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.report_card_row, parent, false);
        JSONObject score = (JSONObject) getItem(position);
        ((TextView) row.findViewById(R.id.subject)).setText(score.optString("subject"));
        ((TextView) row.findViewById(R.id.ca)).setText(score.optString("ca"));
        ((TextView) row.findViewById(R.id.exam)).setText(score.optString("exam"));
        ((TextView) row.findViewById(R.id.total)).setText(score.optString("total"));
        ((TextView) row.findViewById(R.id.grade)).setText(score.optString("grade"));
        return row;
    }
}

/*
 * Lists the current school's classes straight from the stored school JSON, with no server request;
 * each row shows the class name over the fixed word "Class".
 */
package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;

import com.norvivia.newlms.Objects.SchoolClass;
import com.norvivia.newlms.Utils.ListScreenActivity;

/** The school's control panel: lists the classes of the current school. */
public class SchoolManagerActivityMy extends ListScreenActivity<SchoolClass> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(getCurrentSchoolSingleton().getName(), "This school has no classes yet");
        // Items are filled from the school already loaded, and refresh() is called afterwards so
        // the rows appear.
        items.addAll(getCurrentSchoolSingleton().getSchoolClassArrayList());
        refresh();
    }

    @Override
    protected String title(SchoolClass schoolClass) {
        return schoolClass.getSchoolclass();
    }

    @Override
    protected String subtitle(int position, SchoolClass schoolClass) {
        return "Class";
    }
}

package com.norvivia.newlms.Objects;

/**
 * Receives what was picked in FunctionCaller.showSubjectOrClassChooserDialog. Values are names as
 * shown in the dialog ("" for what the dialog did not ask).
 */
public interface SchoolSettingSelectionListener {

    void onSelected(String subject, String term, String className, String arm, String subjectName, String session);

    void onNothingSelected();
}

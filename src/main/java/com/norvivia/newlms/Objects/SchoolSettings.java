package com.norvivia.newlms.Objects;

/**
 * A user's place in the current school: class, arm, school role ("1" admin, "2" staff, "3" student)
 * and matric number. Class and arm hold ids, except in a user loaded for the edit form
 * (User.fromJSONObject), where they hold indices into School.getSchoolClassList(true) and
 * getSchoolArmsList(true).
 */
public class SchoolSettings {
    private String currentClass = "0", arm = "0", role = "", matricNumber = "";

    public String getCurrentClass() {
        return currentClass;
    }

    public void setCurrentClass(String currentClass) {
        this.currentClass = currentClass;
    }

    public String getArm() {
        return arm;
    }

    public void setArm(String arm) {
        this.arm = arm;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getMatricNumber() {
        return matricNumber;
    }

    public void setMatricNumber(String matricNumber) {
        this.matricNumber = matricNumber;
    }

    /** "JSS 1 A": the class and arm names (class and arm hold ids here). */
    public String getClassAndArmDescription(School school) {
        return (school.findClassById(currentClass) + " " + school.findArmById(arm)).trim();
    }
}

/*
 * Holds one group's stored details; the field names match the keys under each group, such as
 * Group_Name and Admin.
 */
package com.midato.Model;

public class Groups {
    private String Group_Name, Admin, Date, Time, Group_Image;

    public String getGroup_Name() {
        return Group_Name;
    }

    public String getAdmin() {
        return Admin;
    }

    public String getDate() {
        return Date;
    }

    public String getTime() {
        return Time;
    }

    public String getGroup_Image() {
        return Group_Image;
    }
}

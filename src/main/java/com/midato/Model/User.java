/*
 * Holds a user's stored username, read through its only getter.
 */
package com.midato.Model;

public class User {
    private String username;

    public String getUsername() {
        return username;
    }
}

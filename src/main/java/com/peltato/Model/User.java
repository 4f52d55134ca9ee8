/*
 * User model for this package, with the base username field unchanged.
 */
package com.peltato.Model;

public class User extends com.midato.Model.User {
}

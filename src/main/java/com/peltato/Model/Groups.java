/*
 * Group model for this package, with the base fields and getters unchanged.
 */
package com.peltato.Model;

public class Groups extends com.midato.Model.Groups {
}

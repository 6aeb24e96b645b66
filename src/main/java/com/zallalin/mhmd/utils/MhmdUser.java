/*
 * Mutable holder of user profile strings, all empty by default, plus an over18 flag that is false
 * by default.
 */
package com.zallalin.mhmd.utils;

public class MhmdUser {

    public String firstName = "";
    public String lastName = "";
    public boolean over18 = false;
    public String country = "";
    public String emailAddress = "";
    public String pwd = "";

}

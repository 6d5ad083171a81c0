package com.alrerex.mobile.dataprovider.entity;

/**
 * The login screen's user; it holds nothing yet.
 */
public class User {
}

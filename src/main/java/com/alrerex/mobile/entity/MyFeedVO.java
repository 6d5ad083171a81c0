/*
 * Empty type with no fields or methods; it adds nothing beyond Object.
 */
package com.alrerex.mobile.entity;

public class MyFeedVO {

}

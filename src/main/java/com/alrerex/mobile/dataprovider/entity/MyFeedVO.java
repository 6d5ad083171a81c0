/*
 * Empty class that declares no fields or methods of its own.
 */
package com.alrerex.mobile.dataprovider.entity;

public class MyFeedVO {
}

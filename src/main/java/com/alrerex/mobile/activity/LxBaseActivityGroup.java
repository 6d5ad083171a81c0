/*
 * Empty base for activity groups that adds nothing to RoboActivityGroup.
 */
package com.alrerex.mobile.activity;

import roboguice.activity.RoboActivityGroup;

public class LxBaseActivityGroup extends RoboActivityGroup {

}

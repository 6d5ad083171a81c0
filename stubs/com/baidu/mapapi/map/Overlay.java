/*
 * Stand-in for the Baidu map SDK's Overlay: something a MapView shows over the map.
 */
package com.baidu.mapapi.map;

public class Overlay {
}

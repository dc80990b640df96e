/* STAND-IN for the Baidu map SDK's BitmapDescriptor: a marker icon (the map stand-in draws none). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}

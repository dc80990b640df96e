/* STAND-IN for the Baidu map SDK's MapStatusUpdate: a new centre or a new zoom (the map stand-in draws neither). */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}

/* STAND-IN backend (see Backend): the city actions. */
package com.solravik.xs.backend;

import java.util.Map;

class CityActions {

	static void register(Map<String, Backend.Action> a) {
	}
}

/* STAND-IN backend (see Backend): the home actions. */
package com.solravik.xs.backend;

import java.util.Map;

class HomeActions {

	static void register(Map<String, Backend.Action> a) {
	}
}

/* STAND-IN backend (see Backend): the daka actions. */
package com.solravik.xs.backend;

import java.util.Map;

class DakaActions {

	static void register(Map<String, Backend.Action> a) {
	}
}

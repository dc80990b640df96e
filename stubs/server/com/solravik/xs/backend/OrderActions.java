/* STAND-IN backend (see Backend): the order actions. */
package com.solravik.xs.backend;

import java.util.Map;

class OrderActions {

	static void register(Map<String, Backend.Action> a) {
	}
}

/* STAND-IN backend (see Backend): the orderquery actions. */
package com.solravik.xs.backend;

import java.util.Map;

class OrderQueryActions {

	static void register(Map<String, Backend.Action> a) {
	}
}

/* STAND-IN backend (see Backend): the hotel actions. */
package com.solravik.xs.backend;

import java.util.Map;

class HotelActions {

	static void register(Map<String, Backend.Action> a) {
	}
}

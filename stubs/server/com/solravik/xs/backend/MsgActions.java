/* STAND-IN backend (see Backend): the msg actions. */
package com.solravik.xs.backend;

import java.util.Map;

class MsgActions {

	static void register(Map<String, Backend.Action> a) {
	}
}

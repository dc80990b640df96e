/* STAND-IN backend (see Backend): the member actions. */
package com.solravik.xs.backend;

import java.util.Map;

class MemberActions {

	static void register(Map<String, Backend.Action> a) {
	}
}

/* STAND-IN backend (see Backend): the wallet actions. */
package com.solravik.xs.backend;

import java.util.Map;

class WalletActions {

	static void register(Map<String, Backend.Action> a) {
	}
}

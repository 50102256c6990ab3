/*
 * Stand-in for the RPC framework's callback type, which no registry serves: what the server
 * pushes for a service name is handed to the CallBack registered under that name.
 */
package com.hc360.rsf.config.callback;

import java.io.Serializable;

public interface CallBack {
	Object call(Serializable obj);
}

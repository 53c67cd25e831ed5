/*
 * Stand-in for the Qoppa PDF library's IPassword (not served by any registry): the passwords a
 * document is opened with. Own code, written from this project's callers.
 */
package com.qoppa.pdf;

public interface IPassword {
	/** The passwords to try, or null for none. */
	String[] getPasswords();
}

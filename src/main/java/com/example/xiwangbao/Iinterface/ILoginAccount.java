/*
 * Declares one callback that deletes an account selected by an int.
 */
package com.example.xiwangbao.Iinterface;

public interface ILoginAccount {
	public void deleteAccount(int i);
}

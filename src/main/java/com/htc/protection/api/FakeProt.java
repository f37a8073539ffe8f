/*
 * Declares five no-argument methods that the protection proxy implements alongside ProInterface.
 */
package com.htc.protection.api;

public interface FakeProt {
	public void aa_();
	public void bb_();
	public void _aa();
	public void _bb();
    public void onCreate();
}

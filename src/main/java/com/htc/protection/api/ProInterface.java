/*
 * Methods callable on the protection proxy; ProEngine itself calls only check.
 */
package com.htc.protection.api;

public interface ProInterface {
	public void open();
    public void close();
    public void nop();
    public void bomb();
    public void check();
    public void print();
}

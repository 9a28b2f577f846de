/*
 * Drivers validate call options and run named programs on byte-array parameters. They offer
 * commit, rollBack and close, and descriptorByteOrder gives the byte order used for parameter
 * descriptions.
 */
package com.ibm.vgj.cso;

/**
 * A driver that runs remote programs.
 */
public interface CSOPowerServerDriver {

	void call(String name, byte[][] input, byte[][] outputTypes, CSOCallOptions aCSOCallOptions)
	throws CSOException;

	void commit() throws CSOException;

	void rollBack() throws CSOException;

	void close() throws CSOException;

	int descriptorByteOrder();

	CSOCallOptions validateCallOptions(CSOCallOptions aCSOCallOptions) throws CSOException;
}

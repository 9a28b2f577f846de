/*
 * A parameter turns itself into wire bytes for a call and is set again from the returned bytes,
 * with the byte order and an optional encoding name deciding the layout.
 */
package com.ibm.vgj.cso;

/**
 * A call parameter that converts itself to and from its wire bytes.
 */
public interface CSOParameter {

	byte[] getBytes(int byteOrder) throws Exception;

	byte[] getBytes(int byteOrder, String encodingName) throws Exception;

	byte[] getDescription(int byteOrder) throws Exception;

	void setFromBytes(byte[] b, int byteOrder) throws Exception;

	void setFromBytes(byte[] b, int byteOrder, String encodingName) throws Exception;

	boolean invalidOnCall();
}

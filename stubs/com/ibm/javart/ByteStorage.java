/*
 * Stand-in for the runtime's byte storage class, which CSODynamicArray only names. A real
 * installation uses the runtime jar instead.
 */
package com.ibm.javart;

public class ByteStorage {
}

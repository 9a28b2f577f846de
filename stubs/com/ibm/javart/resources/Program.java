/*
 * Stand-in for the runtime's program class, which CSODynamicArray only hands on. A real
 * installation uses the runtime jar instead.
 */
package com.ibm.javart.resources;

public class Program {
}

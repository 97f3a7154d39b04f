/*
 * Holds a raw native address for the int helpers; a null object maps to address 0.
 */
package com.lanlalix.kcylib;

public class IntPointer {

	private long pointer;

	protected IntPointer() {
		this.pointer = 0;
	}

	protected IntPointer(long pointer, boolean memoryOwn) {
		this.pointer = pointer;
	}

	protected static long getPointer(IntPointer pointer) {
		return (pointer == null) ? 0 : pointer.pointer;
	}
}

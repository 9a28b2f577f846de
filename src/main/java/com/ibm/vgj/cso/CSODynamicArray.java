package com.ibm.vgj.cso;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.wrappers.arrays.AbstractDynamicArrayWrapper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Dynamic array parameter. Its wire form is a 4-byte element count, a 4-byte maximum size, then
 * each element's bytes in order.
 */
public abstract class CSODynamicArray extends AbstractDynamicArrayWrapper
                                      implements CSOParameter {

	protected int elementSize;

	/**
	 * This constructor leaves elementSize at 0, so getDescription then reports only the 8 count
	 * bytes and an element size of 0.
	 */
	public CSODynamicArray(int elements, int maxElements, Program pgm) {
		super(elements, maxElements, pgm);
	}

	public CSODynamicArray(int elements, int elementSize, int maxElements) {
		super(elements, maxElements, null);
		this.elementSize = elementSize;
	}
	
	/**
	 * Each wrapper turns any exception from the base class into a CSOException through
	 * CSOException.throwException.
	 */
	public void add(int index, Object element) throws CSOException {
		try {
			super.add(index, element);
		}
		catch (Exception e) {
			CSOException.throwException(e);
		}
	}


	public void add(Object element) throws CSOException {
		try {
			super.add(element);
		}
		catch (Exception e) {
			CSOException.throwException(e);
		}
	}


	public void addAll(ArrayList otherElements) throws CSOException {
		try {
			super.addAll(otherElements);
		} catch (Exception e) {
			CSOException.throwException(e);
		}
	}


	public void checkIndex(int index) throws CSOException {
		try {
			super.checkIndex(index);
		} catch (Exception e) {
			CSOException.throwException(e);
		}
	}


	public Object get(int index) throws CSOException {
		try {
			return super.get(index);
		} catch (Exception e) {
			CSOException.throwException(e);
			// Reached only if throwException returns without throwing.
			return null;
		}
	}


	public void remove(int index) throws CSOException {
		try {
			super.remove(index);
		} catch (Exception e) {
			CSOException.throwException(e);
		}
	}


	public void set(ArrayList newElements) throws CSOException {
		try {
			super.set(newElements);
		} catch (Exception e) {
			CSOException.throwException(e);
		}
	}

	public void set(int index, Object element) throws CSOException {
		try {
			super.set(index, element);
		} catch (Exception e) {
			CSOException.throwException(e);
		}
	}

	public void setMaxSize(int maxSize) throws CSOException {
		try {
			super.setMaxSize(maxSize);
		} catch (Exception e) {
			CSOException.throwException(e);
		}
	}

	public void validateObject(Object element) throws CSOException {
		try {
			super.validateObject(element);
		} catch (Exception e) {
			CSOException.throwException(e);
		}
	}

	public void throwInvalidObjectTypeException(String expectedType, String receivedType) 
	throws CSOException {
		throwException("EGL2205E", new String[] {expectedType, receivedType});
	}
	
	protected void throwException(String code, Object[] msgInputs)
	throws CSOException {
		String errorMessage = JavartUtil.errorMessage(_program(),
													code,
													msgInputs);
		throw new CSOException(code, errorMessage);
	}
		

    /**
	 * Gets the byte representation of this array.
	 * 
	 * @param byteOrder the byte order of the description.
	 * @return the byte array for the array.
	 * @throws Exception if an error occurs.
	 */
	public byte[] getBytes(int byteOrder) throws Exception {
		return getBytes(byteOrder, null);
	}
	
	/**
	 * Gets the byte representation of this array.
	 * 
	 * @param byteOrder the byte order of the description.
	 * @param encodingName the name of the remote encoding.
	 * @return the byte array for the array.
	 * @throws Exception if an error occurs.
	 */
	public byte[] getBytes(int byteOrder, String encodingName) 
	throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
		byte[] encodingVariables;
		byte[] encodingVariablesForBin;
		// check_Is_epb is true only for an encoding name starting with "CSO ". A null name leaves
		// it false.
		boolean check_Is_epb = false;
		if (encodingName == null) {
			encodingVariables = CSONumConverter.getEncodingVariables(null, false);
			encodingVariablesForBin = CSONumConverter.getEncodingVariables(null, true);
		} else {
			encodingVariables = CSONumConverter.getEncodingVariables(encodingName, false);
			encodingVariablesForBin = CSONumConverter.getEncodingVariables(encodingName, true);
			check_Is_epb = encodingName.startsWith("CSO ");
		}
		int elementCount = elements.size();

		// element count
		baos.write(CSOIntConverter.get4Bytes(elementCount, byteOrder), 0, 4);

		// max elements
		baos.write(CSOIntConverter.get4Bytes(maxSize, byteOrder), 0, 4);

		for (int i = 0; i < elementCount; i++) {
			byte[] temp = getBytesForElement(i, byteOrder, encodingName, encodingVariables, encodingVariablesForBin, check_Is_epb);
			baos.write(temp, 0, temp.length);
		}

		return baos.toByteArray();		
	} 

	/**
	 * Returns the serialized descriptor that represents this dynamic array.
	 * <p>
	 * The descriptor format is:
	 * <ul>
	 *   <li>descriptor type (byte)</li>
	 *   <li>total data length (4 bytes)</li>
	 *   <li>item descriptor type (byte)</li>
	 *   <li>element size (4 bytes)</li>
	 *   <li>trailing flag (byte)</li>
	 *  </ul>
	 * </p>
	 * @param byteOrder the byte order of the descriptor
	 * @return the serialized array descriptor.
	 * @throws Exception if an error occurs.
	 */
	public byte[] getDescription(int byteOrder) throws Exception {
		// Bytes: 0 type, 1-4 data length, 5 item type, 6-9 element size, 10 trailing flag.
		byte[] desc = new byte[11];

		// Descriptor type
		desc[0] = (byte) 0xf3;

		// Total data length
		int dataLength = elementSize * elements.size() + /* elementCount */ 4 +  /* maxelements */ 4;
		CSOIntConverter.get4Bytes(dataLength, byteOrder, desc, 1);

		// Item descriptor type
		desc[5] = 12;

		// Element size
		CSOIntConverter.get4Bytes(elementSize, byteOrder, desc, 6);

		desc[10] = (byte) 0xff;
	
		return desc;
	} 

	public boolean invalidOnCall() {
		return false;
	}

	/**
	 * Sets this array from its byte representation.
	 * 
	 * @param b the byte array for the value.
	 * @param byteOrder the byte order of the description.
	 * @throws Exception if an error occurs.
	 */
	public void setFromBytes(byte[] b, int byteOrder) throws Exception {
		setFromBytes(b, byteOrder, null);
	}
	
	/**
	 * Sets this array from its byte representation.
	 * 
	 * @param b the byte array for the value.
	 * @param byteOrder the byte order of the description.
	 * @param encodingName the name of the encoding.
	 * @throws Exception if an error occurs.
	 */
	public void setFromBytes(byte[] b, int byteOrder, String encodingName) 
	throws Exception
	{
		// element count
		int elementCount = CSOIntConverter.intFrom4Bytes(b, 0, byteOrder);

		// max elements
		int maxElements = CSOIntConverter.intFrom4Bytes(b, 4, byteOrder);

		// The count is checked before clear(), so a rejected buffer leaves the current elements
		// untouched. A count of zero just empties the array.
		if (elementCount < 0 || elementCount > this.maxSize)
			throw new CSOException(	"CSO8200E", 
                            new String[]{this.getClass().getName(), 
                            ("setFromBytes(byte[], int, String).")});

		elements.clear();
		if (elementCount > 0) {
			// All elements are taken to be the same size: 38 bytes with 3 elements give (38 - 8) /
			// 3 = 10. Bytes left over by the integer division are ignored.
			int elementLength = (b.length - 8) / elementCount;
			byte[] encodingVariables;
			byte[] encodingVariablesForBin;
			boolean check_Is_epb = false;
			if (encodingName == null) {
				encodingVariables = CSONumConverter.getEncodingVariables(null, false);
				encodingVariablesForBin = CSONumConverter.getEncodingVariables(null, true);
			} else {
				encodingVariables = CSONumConverter.getEncodingVariables(encodingName, false);
				encodingVariablesForBin = CSONumConverter.getEncodingVariables(encodingName, true);
				check_Is_epb = encodingName.startsWith("CSO ");
			}
			// The same buffer is refilled for every element, so makeNewElementFromBytes must not
			// keep a reference to it.
			byte[] temp = new byte[elementLength];
			int index = 8;
			for (int i = 0; i < elementCount; i++) {
				System.arraycopy(b, index, temp, 0, elementLength);
				// A failure here ends the load with the earlier elements already added.
				this.add(makeNewElementFromBytes(temp, byteOrder, encodingName, encodingVariables, encodingVariablesForBin, check_Is_epb));
				index += elementLength;
			}
		}
	}

    public abstract Object makeNewElementFromBytes(
        byte[] b,
        int byteOrder,
        String encodingName, 
		byte[] encodingVariables, 
		byte[] encodingVariablesForBin,
		boolean check_Is_epb);
	    
	public abstract byte[] getBytesForElement(int elementNum, int byteOrder, String encodingName,
	    byte[] encodingVariables, byte[] encodingVariablesForBin, boolean check_Is_EPB) throws CSOException;
	/**
	 * Stubs for the base class that return null or do nothing.
	 */
	public Class getElementClass() {return null;};
	public Object loadItem(ByteStorage arg0, int arg1, Program arg2)
			throws JavartException {return null;};
	public Object makeNewElement(){return null;};
	public void storeItem(Object arg0, ByteStorage arg1, Program arg2)
			throws JavartException {};
}

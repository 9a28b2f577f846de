/*
 * Stand-in for the runtime's dynamic array base class, with only the members that CSODynamicArray
 * uses. Indexes count from 0; the array never grows past maxSize. A real installation uses the
 * runtime jar instead.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.util.ArrayList;

public abstract class AbstractDynamicArrayWrapper {

	protected ArrayList elements = new ArrayList();
	protected int maxSize;
	private final Program program;

	public AbstractDynamicArrayWrapper(int elements, int maxElements, Program pgm) {
		this.maxSize = maxElements;
		this.program = pgm;
		for (int i = 0; i < elements; i++)
			this.elements.add(makeNewElement());
	}

	public void add(int index, Object element) throws Exception {
		if (index != elements.size())
			checkIndex(index);
		checkRoom(1);
		validateObject(element);
		elements.add(index, element);
	}

	public void add(Object element) throws Exception {
		add(elements.size(), element);
	}

	public void addAll(ArrayList otherElements) throws Exception {
		checkRoom(otherElements.size());
		for (Object element : otherElements)
			validateObject(element);
		elements.addAll(otherElements);
	}

	public void set(ArrayList newElements) throws Exception {
		checkRoom(newElements.size() - elements.size());
		for (Object element : newElements)
			validateObject(element);
		elements = new ArrayList(newElements);
	}

	public void set(int index, Object element) throws Exception {
		checkIndex(index);
		validateObject(element);
		elements.set(index, element);
	}

	public Object get(int index) throws Exception {
		checkIndex(index);
		return elements.get(index);
	}

	public void remove(int index) throws Exception {
		checkIndex(index);
		elements.remove(index);
	}

	public void checkIndex(int index) throws Exception {
		if (index < 0 || index >= elements.size())
			throw error("INDEX_OUT_OF_BOUNDS", new Object[] {index, elements.size()});
	}

	public void setMaxSize(int maxSize) throws Exception {
		if (maxSize < elements.size())
			throw error("MAX_SIZE_BELOW_SIZE", new Object[] {maxSize, elements.size()});
		this.maxSize = maxSize;
	}

	/** An element must be an instance of getElementClass(), unless that is null. */
	public void validateObject(Object element) throws Exception {
		Class elementClass = getElementClass();
		if (elementClass != null && !elementClass.isInstance(element))
			throwInvalidObjectTypeException(elementClass.getName(),
					element == null ? "null" : element.getClass().getName());
	}

	public Program _program() {
		return program;
	}

	public void throwInvalidObjectTypeException(String expectedType, String receivedType) throws Exception {
		throw error("INVALID_OBJECT_TYPE", new Object[] {expectedType, receivedType});
	}

	public abstract Class getElementClass();

	public abstract Object loadItem(ByteStorage storage, int offset, Program pgm) throws JavartException;

	public abstract Object makeNewElement();

	public abstract void storeItem(Object item, ByteStorage storage, Program pgm) throws JavartException;

	private void checkRoom(int added) throws JavartException {
		if (elements.size() + added > maxSize)
			throw error("MAX_SIZE_EXCEEDED", new Object[] {elements.size() + added, maxSize});
	}

	private JavartException error(String id, Object[] inserts) {
		return new JavartException(JavartUtil.errorMessage(program, id, inserts));
	}
}

/*
 * Parses and builds a fixed 177-byte communication header that is followed by parameter data. One
 * constructor reads the header fields from a buffer at a given offset. The other stores a server
 * name and the parameter arrays, and getBytes writes every field in the target code page and byte
 * order, then appends each parameter. The parameter count and the length table are filled only
 * when getBytes is called.
 */
package com.ibm.vgj.cso;

public class CSOCommHeader 
{
	byte[][] parameters = null;

	byte aServerCommByte = 0x01;
	String aBlankSpace = " ";
	String aTransactionName = " ";
	String aServerName = " ";
	short aPSBParmNum = 0;
	short aRemoteAppType = 0;
	byte[] aErrorReturnedArea = new byte[12];
	short aRemoteStructureVer = 1;
	byte[] aReservedArea = new byte[15];
	int aTotalDataLength;
	short aParmCount;
	/**
	 * Thirty 4-byte lengths fill header bytes 57 through 176, so entry i sits at offset 57 + 4 *
	 * i.
	 */
	int[] aParmLengthArray = new int[30];
	byte[] parmArea;

	public static final int TCPPARMBLOCKSIZE = 32580;

	public CSOCommHeader (byte[] b, int offset)
	{
		String localEncoding = CSOUtil.getLocalEncoding();
		// Field offsets: 0 comm byte, 1 blank, 2 transaction name (8), 10 server name (8), 18 and
		// 20 two shorts, 22 error area (12), 34 structure version, 36 reserved (15), 51 total
		// length, 55 parameter count, 57 length table.
		aServerCommByte = b[offset + 0];
		aBlankSpace = CSOStrConverter.toString(b, offset + 1, 1, localEncoding);
		aTransactionName = CSOStrConverter.toString(b, offset + 2, 8, localEncoding);
		aServerName = CSOStrConverter.toString(b, offset + 10, 8, localEncoding);
		// Numeric fields are read with byte order 3 whatever the local encoding is.
		aPSBParmNum = CSOIntConverter.shortFrom2Bytes(b, offset + 18, 3);
		aRemoteAppType = CSOIntConverter.shortFrom2Bytes(b, offset + 20, 3);
		System.arraycopy(b, offset + 22, aErrorReturnedArea, 0, 12);
		aRemoteStructureVer = CSOIntConverter.shortFrom2Bytes(b, offset + 34, 3);
		System.arraycopy(b, offset + 36, aReservedArea, 0, 15);
		aTotalDataLength = CSOIntConverter.intFrom4Bytes(b, offset + 51, 3);
		aParmCount = CSOIntConverter.shortFrom2Bytes(b, offset + 55, 3);

		for (int i = 0; i < 30; i++)
		{
			// The last entry, i = 29, reads bytes 173 to 176, which ends the fixed header.
			aParmLengthArray[i] = CSOIntConverter.intFrom4Bytes(b, offset + 57 + (i * 4), 3);	
		}
	}


	/**
	 * Numeric fields keep their defaults here; the count and lengths are derived later in
	 * getBytes.
	 */
	public CSOCommHeader(String serverName, byte[][] parameters)
	{
		this.aServerName = serverName;
		this.parameters = parameters;
	}


	public byte[] getBytes(String encodingName) 
	{
		String targetEncoding = CSOUtil.getCodePage(encodingName);
		int byteOrder = CSOUtil.getByteOrder(encodingName);
		
		// Holds the same array references as parameters and sums their lengths to size the output
		// buffer.
		byte[][] params = new byte[parameters == null ? 0 : parameters.length][];
		int lengthOfParamsData = 0;
		
		// Determine the values of some fields in the header
		if(parameters != null) {
			aParmCount = (short) parameters.length;
			try{
				for (int i = 0;i < parameters.length ; i++) {
					params[i] = parameters[i];
					lengthOfParamsData = lengthOfParamsData + params[i].length;
				}
			}
			catch(Exception e){				
			}	
		}

		// Entries past the parameter count are set to zero, so stale lengths from a parsed header
		// are never written out.
		for (int i = 0; i < 30; i++)
		{
			//Populate the params length array.
			if (	(parameters != null) &&
						(i < parameters.length) )
				aParmLengthArray[i] = params[i].length;
			else
				aParmLengthArray[i] = 0;
				
		}

		// Now, actually build the array of bytes; the fixed header is 177 bytes
		byte[] byteBlob = new byte[177 + lengthOfParamsData];
		int dataIndex = 0;		
		int i = 0;
		
		byteBlob[dataIndex] = aServerCommByte;		
		dataIndex += 1;

		byte[] source = CSOStrConverter.toBytes(aBlankSpace, targetEncoding);
		byteBlob[dataIndex] = source[0];
		dataIndex += 1;

		source = CSOStrConverter.toBytes(aTransactionName, targetEncoding);
		// Copies at most 8 bytes, using the character count as the length; a shorter name leaves
		// the rest of its slot as zero bytes from the new array.
		System.arraycopy(	source,
							0,
							byteBlob,
							dataIndex, (aTransactionName.length() < 8 ? aTransactionName.length() : 8));
		dataIndex += 8;

		source = CSOStrConverter.toBytes(aServerName, targetEncoding);
		System.arraycopy(	source,
							0,
							byteBlob,
							dataIndex, (aServerName.length() < 8 ? aServerName.length() : 8));
		dataIndex += 8;		

		source = CSOIntConverter.get2Bytes(aPSBParmNum, byteOrder);
		System.arraycopy(	source,
							0,
							byteBlob,
							dataIndex, 2);  // This must be 2
		dataIndex = dataIndex + 2;
		
		source = CSOIntConverter.get2Bytes(aRemoteAppType, byteOrder);
		System.arraycopy(	source,
							0,
							byteBlob,
							dataIndex, 2);	// This must be 2
		dataIndex = dataIndex + 2;
		
		System.arraycopy(	aErrorReturnedArea,
							0,
							byteBlob,
							dataIndex,
							12);
		dataIndex = dataIndex + 12;		

		source = CSOIntConverter.get2Bytes(aRemoteStructureVer, byteOrder);
		System.arraycopy(	source,
							0,
							byteBlob,
							dataIndex, 2);
		dataIndex = dataIndex + 2;	
		
		System.arraycopy(	aReservedArea,
							0,
							byteBlob,
							dataIndex,
							15);
		dataIndex = dataIndex + 15;
		
		// Set the total length at the appropriate sub array of the byteBlob.
		source = CSOIntConverter.get4Bytes(lengthOfParamsData, byteOrder);
		// The total excludes the header: parameters of 10 and 20 bytes give 30 here and a 207-byte
		// result.
		System.arraycopy(	source,
							0,
							byteBlob,
							dataIndex, 4);
		dataIndex = dataIndex + 4;
		
		source = CSOIntConverter.get2Bytes(aParmCount, byteOrder);
		System.arraycopy(	source,
							0,
							byteBlob,
							dataIndex, 2); // This must be 2
		dataIndex = dataIndex + 2;
		
		for (i=0;i < 30;i++)
		{
			source = CSOIntConverter.get4Bytes(aParmLengthArray[i], byteOrder);
			System.arraycopy(	source,
								0,
								byteBlob,
								dataIndex, 4);
			dataIndex = dataIndex + 4;
		}
		
		// Now lets add the parameters at the end of the aParmLengthArray
		if(parameters != null) {
			// Parameters follow in order from offset 177, matching the order of their lengths in
			// the table.
			for(i = 0; i < parameters.length; i++) {
				System.arraycopy(	params[i],
									0,
									byteBlob,
									dataIndex, params[i].length);
				dataIndex = dataIndex + params[i].length;
			}
		}
		return byteBlob;
	}


    public short getParmCount()
    {
		return aParmCount;
    }


	public int[] getParmLengthArray()
	{
		// Returns the internal array itself, so a caller's changes alter this header.
		return aParmLengthArray;
	}
	
	
	public String getServerName()
	{
		return aServerName;	
	}
}

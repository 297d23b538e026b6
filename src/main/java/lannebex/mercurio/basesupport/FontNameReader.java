/*
 * Extracts a font's full name by walking the file's table directory in big-endian order.
 * readFontName opens the file into the shared field, checks the version, scans the directory
 * entries for the table with the matching tag, and searches that table's records. The finally
 * block closes and clears the field on every exit. A read failure, an unknown version or a missing
 * record yields null.
 */
package lannebex.mercurio.basesupport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class FontNameReader
{
	private RandomAccessFile file = null;
	
	public String readFontName(String path)
	{
		try
		{
			file = new RandomAccessFile(path, "r");
			
			int version = readInt();
			if (version != 0x74727565 
					&& version != 0x00010000)
			{
				return null;
			}
			
			int numTables = readUnsignedShort();
			
			readUnsignedShort(); // searchRange
			readUnsignedShort(); // entrySelector
			readUnsignedShort(); // rangeShift
			
			for (int i = 0;i < numTables;i++)
			{
				int tag = readInt();
				readInt(); //checkSum
				int offset = readInt();
				int length = readInt();
				
				if (tag == 0x6e616d65)
				{
					// The whole table is read from its offset. The saved pointer is then restored,
					// so the next directory entry is read from where this one ended.
					byte[] table = new byte[length];
					long position = file.getFilePointer();
					file.seek(offset);
					
					readFully(table);
					
					int numberOfRecords = readUnsignedShortAt(table, 2);
					int stringsOffset = readUnsignedShortAt(table, 4);
					
					for (int j = 0;j < numberOfRecords;++j)
					{
						// Records are 12 bytes each after a 6-byte header, so record 2 starts at
						// byte 30. A record's length sits at +8 and its offset, relative to
						// stringsOffset, at +10.
						int start = 6 + (12 * j);
						
						int platformID = readUnsignedShortAt(table, start);
						int nameID = readUnsignedShortAt(table, start + 6);
						
						//platform 1 (Macintosh) -> name ID 4 (full font name)
						if (nameID == 4 && platformID == 1)
						{
							int nameLength = readUnsignedShortAt(table, start + 8);
							
							// check bound
							int offset2 = readUnsignedShortAt(table, start + 10) + stringsOffset;
							// The name is returned only when it ends strictly inside the table. It
							// is decoded with the platform default charset.
							if (offset2 >= 0 && offset2 + nameLength < table.length)
							{
								return new String(table, offset2, nameLength);
							}
						}
					}
					file.seek(position);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			if (file != null)
			{
				try
				{
					file.close();
				}
				catch (IOException e)
				{
				}
				file = null;
			}
		}
		
		return null;
	}
	
	private int readByte() throws IOException
	{
		return file.read() & 0xff;
	}
	
	private int readUnsignedShort() throws IOException
	{
		return (readByte() << 8) | readByte();
	}
	
	private int readInt() throws IOException
	{
		return (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
	}
	
	private void readFully(byte[] buffer) throws IOException
	{
		int length = file.read(buffer);
		
		if (length != buffer.length)
		{
			throw new IOException();
		}
	}
	
	private int readUnsignedShortAt(byte[] buffer, int index)
	{
		return (buffer[index] & 0xff) << 8 | (buffer[index + 1] & 0xff);
	}
}

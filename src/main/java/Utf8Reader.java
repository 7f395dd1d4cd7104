/*
 * Decodes UTF-8 bytes from a stream one character at a time, handling one-, two- and three-byte
 * sequences and counting the bytes consumed. readChar returns the code point, or -1 at end of
 * stream.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * UTF-8编码的文件读取类，对编码为UTF-8的文件，使用此类，不会产生乱码
 */
public class Utf8Reader
{
	/**
	 * 输入流
	 */
	private InputStream input;
	
	/**
	 * 当前读取的是第几个字节
	 */
	private long m_bytePosition;

	/**
	 * 构造函数
	 */
	public Utf8Reader(InputStream inputStream)
	{
		input = inputStream;
		m_bytePosition = 0;
	}

	/**
	 * 关闭输入流、相关参数复位
	 */
	public void close() throws IOException
	{
		input.close();
		input = null;
		m_bytePosition = 0;
	}

	/**
	 * 读取当前位置的一个Unicode字符
	 * 
	 * @see #readUtf8Char
	 */
	public int readChar() throws IOException
	{
		return readUtf8Char();
	}

	/**
	 * 读取当前位置的一个Unicode字符
	 * 
	 * @return 成功返回字符，失败返回-1
	 */
	private int readUtf8Char() throws IOException
	{
		int ch = 0;
		int b1 = input.read();

		if (b1 == -1)
		{
			ch = -1;
		}
		else
		{
			// Counts every byte read, continuation bytes included.
			++m_bytePosition;

			if ((b1 & 0x80) == 0)
			{
				/* 0xxxxxxx */
				ch = b1;
			}
			else if ((b1 & 0xE0) == 0xC0)
			{
				/* 110xxxxx 10xxxxxx */
				int b2 = input.read();
				++m_bytePosition;

				ch = ((b1 & 0x1F) << 6) | (b2 & 0x3F);
			}
			else if ((b1 & 0xF0) == 0xE0)
			{
				/* 1110xxxx 10xxxxxx 10xxxxxx */
				int b2 = input.read();
				++m_bytePosition;

				int b3 = input.read();
				++m_bytePosition;

				// For example, bytes E4 B8 AD give (4<<12)|(0x38<<6)|0x2D = 0x4E2D.
				ch = ((b1 & 0x0F) << 12) | ((b2 & 0x3F) << 6) | (b3 & 0x3F);
			}
		}
		return ch;
	}
}

/*
 * Wraps a UTF-8 resource stream and hands it out one line at a time, dropping carriage returns so
 * LF and CRLF line ends give the same text.
 */
import java.io.IOException;

/**
 * 按行读取UTF-8编码的资源文件
 */
public class LineReader
{
	private Utf8Reader reader;
	
	/**
	 * @param resource 资源文件名，如"/events"
	 */
	public LineReader(String resource)
	{
		reader = new Utf8Reader(getClass().getResourceAsStream(resource));
	}
	
	/**
	 * 读取一行，不含行尾的回车换行
	 * @return 一行文字，文件结束时返回null
	 */
	public String readLine()
	{
		StringBuffer line = new StringBuffer();
		int c;
		try
		{
			while((c = reader.readChar()) != -1)
			{
				if(c == '\n')
				{
					return line.toString();
				}
				if(c != '\r')
				{
					line.append((char)c);
				}
			}
		}
		catch(IOException e)
		{
		}
		// A read error ends the line like end of file does. A last line without a newline is still
		// returned, but an empty tail gives null.
		return line.length() > 0 ? line.toString() : null;
	}
	
	public void close()
	{
		try
		{
			reader.close();
		}
		catch(IOException e)
		{
		}
	}
}

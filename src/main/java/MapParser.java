/*
 * Reads the whole "/maps" file on each call, rebuilding the list of map names and filling tiles
 * for the requested map only. The field helpers split lines on a separator character and serve map
 * headers, tile rows and the keys of kept tiles.
 */
import java.util.Vector;

/**
 * 地图文件"/maps"的读取，以及按分隔符取字段的工具函数
 */
public class MapParser
{
	/**
	 * 当前地图，tiles[行][列]
	 */
	public static int[][] tiles;
	
	/**
	 * 所有地图的名称，下标为地图编号
	 */
	public static Vector mapNames = new Vector(5, 5);
	
	/**
	 * 读取编号为id的地图到tiles中，同时记下所有地图的名称
	 * @return 该地图的首行：名称,行数,列数,起始行,起始列
	 */
	public static String loadMap(int id)
	{
		String line;
		String header = null;
		int row = -1;
		mapNames.removeAllElements();
		LineReader reader = new LineReader("/maps");
		while((line = reader.readLine()) != null)
		{
			line = line.trim();
			if(line.length() == 0 || line.startsWith("#"))
			{
				continue;
			}
			if(line.startsWith("@"))
			{
				// 地图首行
				line = line.substring(1);
				// A map's number is its position among the @ lines, so the header for id matches
				// when exactly id names are already listed. Rows under any other header are
				// skipped by setting row to -1.
				if(mapNames.size() == id)
				{
					header = line;
					tiles = new int[getInt(line, 2, ',')][getInt(line, 3, ',')];
					row = 0;
				}
				else
				{
					row = -1;
				}
				mapNames.addElement(getField(line, 1, ','));
			}
			else if(row >= 0 && row < tiles.length)
			{
				for(int c = 0; c < tiles[row].length; ++c)
				{
					// A row with fewer numbers than columns fills the rest with -1, and rows past
					// the map's height are ignored.
					tiles[row][c] = getNumber(line, c + 1);
				}
				row++;
			}
		}
		reader.close();
		return header;
	}
	
	/**
	 * 取第n个字段（从1开始计数）
	 * @return 字段内容，超过最后一个字段时返回null
	 */
	public static String getField(String s, int n, char sep)
	{
		int start = 0;
		for(int i = 1; i < n; ++i)
		{
			// For "a|b" with n = 3, the first bar is found at 1, no second bar exists, and null is
			// returned.
			start = s.indexOf(sep, start);
			if(start < 0)
			{
				return null;
			}
			start++;
		}
		int end = s.indexOf(sep, start);
		if(end < 0)
		{
			end = s.length();
		}
		return s.substring(start, end);
	}
	
	/**
	 * 取第n个字段的整数值
	 */
	public static int getInt(String s, int n, char sep)
	{
		// The field must exist, because a missing field gives null and calling trim on null
		// throws.
		return Integer.parseInt(getField(s, n, sep).trim());
	}
	
	/**
	 * 取以逗号分隔的第n个数（从1开始计数）
	 * @return 该数，超过最后一个时返回-1
	 */
	public static int getNumber(String s, int n)
	{
		String field = getField(s, n, ',');
		if(field == null || field.trim().length() == 0)
		{
			return -1;
		}
		return Integer.parseInt(field.trim());
	}
}

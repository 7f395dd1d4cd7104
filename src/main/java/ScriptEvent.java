/**
 * Parses one script line of '@'-separated fields into the event's id, numeric type and raw
 * parameter text.
 */
public class ScriptEvent
{
	public int id;
	public int type;
	public String param;

	public ScriptEvent(String lineCode)
	{
		//group[0]：事件的编号
		//group[1]：事件的类型
		//group[2]：所需参数

		id = MapParser.getInt(lineCode, 1, '@');
		type = MapParser.getInt(lineCode, 2, '@');
		param = MapParser.getField(lineCode, 3, '@');
	}
}
